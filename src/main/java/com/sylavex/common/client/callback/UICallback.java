package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.FetchResponse;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionResponse;

/**
 * receives the results of the client's operations and supplies user input when the client asks for
 * it
 */
public interface UICallback {

  // called at the end of the login step
  void loginEnded(LoginResponse result);

  // called to request an input through the user interface
  String postUIRequest(UIRequest request);

  // called at the end of a transaction
  void transactionEnded(TransactionResponse result);

  // called at the end of the local transaction list fetch
  void fetchLocalTransactionListEnded(FetchResponse result);

 /**
  * called at the end of a terminal information request, with its result
  */
 void getTerminalInformationEnded(TerminalInformation result);
}
