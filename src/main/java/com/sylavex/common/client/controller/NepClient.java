/*
 * Abstract base for a client that runs as a thread and declares terminal operations (login,
 * logoff, transactions, UI requests, fetching local transaction lists, terminal information,
 * abort) for subclasses to implement, with results going to the public uiCallback field. Static
 * helpers turn one or more error codes into a TransactionResponse whose status text is "Error",
 * with all remaining constructor arguments null, false or 0.
 */
package com.sylavex.common.client.controller;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.FetchRequest;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class NepClient extends Thread {

  public UICallback uiCallback;

  public abstract void startTransaction(TransactionRequest request);

  public abstract String startUIRequest(UIRequest request);

  public abstract void setContainer(final int containerId, final int[] tokens);

  public abstract void getTerminalInformation();

  public abstract void login(LoginRequest request);

  public abstract void logoff();

  public abstract void fetchLocalTransactionList();

  public abstract void fetchLocalTransactionList(FetchRequest fetchRequest);

  public abstract void abort();

  /**
   * Wraps one code in a single-element list, e.g. 5 gives [5], and hands it to buildErrorResponse.
   */
  public static TransactionResponse createErrorResponse(int code) {
    List<Integer> codeList = new ArrayList<>(1);
    codeList.add(code);
    return buildErrorResponse(codeList);
  }

  public static TransactionResponse buildErrorResponse(List<Integer> codeList) {
    return new TransactionResponse("Error", codeList, null, null,
        null, null, null, null, null, null, null, null, null, false, 0, null, null, null, null,
        null, null, null, null, null, null, null);
  }

  public String getVersion() {
    return "4.4.6";
  }
}
