/*
 * Runs a payment-terminal client on one worker thread. login, startTransaction and
 * getTerminalInformation each add a request to pendingItems and notify, and run() takes the
 * requests one at a time and passes each to processRequest. A login authenticates through a
 * NepsaSession, settles the merchant context from saved preferences or a user dialog, and stores
 * the login response, context parameters and EMV tables in PreferenceStore under keys that can
 * carry a store suffix. A transaction rebuilds the session from the stored login when none exists
 * and lets the user pick a store. processTransactionRequest then picks an entry path and reports
 * the result through uiCallback. Work shares the session, settings.aborted and static flags on
 * XpdeRequestFactory.
 */
package com.sylavex.standalone.controller;

import android.content.Context;
import android.os.Looper;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClient;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.ExtendedResult;
import com.sylavex.common.client.model.FetchRequest;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PrintOutput;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.AbstractCollection;
import unnamed.Assertions;
import unnamed.BaseNepClient;
import unnamed.CliCallback;
import unnamed.DeviceInfo;
import unnamed.EmvSettings;
import unnamed.ErrorLogger;
import unnamed.ErrorLogger2;
import unnamed.AppLogger;
import unnamed.BitUtil;
import unnamed.ChainedAppender;
import unnamed.Language;
import unnamed.MerchantAccount;
import unnamed.MessageKey;
import unnamed.NepsaSession;
import unnamed.PaymentFlag;
import unnamed.PaymentKind;
import unnamed.PaymentResponse;
import unnamed.PreferenceStore;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.TerminalInfoRequest;
import unnamed.TransactionFlow;
import unnamed.UiMessages;
import unnamed.XpdeRequestFactory;
import unnamed.XpdeResponseParser;
import unnamed.ExtendedResultUtil;
import unnamed.CardEntry;

/**
 * Producer/consumer client: the public request methods are synchronized and only enqueue, while
 * all network and dialog work runs on the thread that calls run().
 */
public class  StandAloneClient extends BaseNepClient{
	
	/**
	 * The base class gets the callback only when it is a CliCallback, otherwise null. The language
	 * is resolved from the default locale's language plus the country of the context's
	 * configuration locale.
	 */
	public StandAloneClient(UICallback uiCallback, Logger logger, boolean verbose, Context context) {
		super(new DeviceInfo(context), context,
				(uiCallback instanceof CliCallback) ? (CliCallback) uiCallback : null,
						UiMessages.resolveLanguage(
								Locale.getDefault().getLanguage(),
								context.getResources().getConfiguration().locale.getCountry()));
		
		// With verbose on, the supplied logger is installed and AppLogger.init runs again once the
		// verbose flag is set. Otherwise the logger is cleared before init.
		if(verbose) {
			AppLogger.logger = logger;
			AppLogger.init();
			AppLogger.verbose = true;
			AppLogger.init();
		}else {
			AppLogger.logger = null;
			AppLogger.init();
		}

		// Kept whatever its concrete type, because every dialog, login result and transaction
		// result in this class goes through uiCallback.
		this.uiCallback = uiCallback;

		if(AppLogger.isEnabled(Level.INFO)) {
			AppLogger.info("Sylavex StandAlone library: " + getVersion());
		}
	}

	/**
	 * Builds the per-store preference key, for example ("loginResponse", "S1") gives
	 * "loginResponse_S1". A null or empty suffix returns the key unchanged, so storeIdentifier ""
	 * maps to the base key.
	 */
	public static String suffixedKey(String key, String suffix) {
		String fullKey = key;

		if((suffix != null) && (!suffix.isEmpty())) {
			fullKey += "_" + suffix;
		}

		return fullKey;
	}

	/**
	 * Only raises the flag. processRequest clears it when a request starts, the transaction loop
	 * checks it on each pass, and the final response then gets extended result 30.
	 */
	@Override
	public synchronized void abort() {
		settings.aborted = true;
	}

	@Override
	public void fetchLocalTransactionList() { 
		fetchLocalTransactionList(new FetchRequest());
	}

	/**
	 * A request that is already waiting only causes an error log; the new request is still
	 * appended and the worker woken.
	 */
	@Override
	public synchronized void getTerminalInformation() {
		if(!pendingItems.isEmpty()) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				AppLogger.error("[StandAloneClient] - getTerminalInformation() there is already a request in the list!!!");
			}
		}
		TerminalInfoRequest request = new TerminalInfoRequest();
		pendingItems.add(request);
		notify();
	}

	@Override
	public String getVersion() {
		return super.getVersion();
	}

	/**
	 * 
	 * @param pNepsa
	 * @param loginRequest
	 * @return 1: Success
	 * @return -1: an Error occurred
	 */
	public final int checkContext(NepsaSession pNepsa, LoginRequest loginRequest) {
		String loginMerchantID = null;
		try {
			if(loginRequest != null) {
				loginMerchantID = loginRequest.getMerchantId();

				//reset context (merchant ID, Emv Settings) if a new merchant has been loaded via LoginRequest 
				if((loginMerchantID != null) && (!loginMerchantID.isEmpty())) {	
					String sMerchantIdentifier = PreferenceStore.getString(context, "merchantID", "");
					// The default is "" when nothing was saved, so the first login with any
					// merchant ID also clears the stored keys.
					if(!loginMerchantID.contentEquals(sMerchantIdentifier)) {
						PreferenceStore.putString(context, "userName", "").apply();
						PreferenceStore.putString(context, "merchantID", "").apply();
						PreferenceStore.putString(context, "merchantIdentifier", "").apply();
						PreferenceStore.putString(context, "nlpa", "").apply();
						PreferenceStore.putString(context, "EmvSettings.dat", "").apply();
					}
					//Need to check the username if no merchant id is set
				} else {
					// This path returns 1 without loading the context or querying the merchant;
					// differing usernames replace the stored one and clear the merchant data.
					String sUsername = loginRequest.getUsername();
					if ((sUsername != null) && (!sUsername.isEmpty())) {	
						String sPrefUsername = PreferenceStore.getString(context, "userName", "");
						if(!sUsername.contentEquals(sPrefUsername)) {
							PreferenceStore.putString(context, "userName", sUsername).apply();
							PreferenceStore.putString(context, "merchantID", "").apply();
							PreferenceStore.putString(context, "merchantIdentifier", "").apply();
							PreferenceStore.putString(context, "nlpa", "").apply();
							PreferenceStore.putString(context, "EmvSettings.dat", "").apply();
						}
						return 1;
					}
				}
			}

			//load context from local settings
			loadContextParameter(pNepsa.responseParser);
		} catch (Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger2.logException("checkContext() ", e);
			}
			e.printStackTrace();
			return -1;
		}

		//check if merchantIdentifier is set
		if((pNepsa.responseParser.merchantIdentifier != null) && (!pNepsa.responseParser.merchantIdentifier.isEmpty())) {
			return 1;
		}

		try {
			int iRet;
			// askMerchantId returns 0 only when a merchant ID typed by the user found no rows, so
			// the dialog repeats. With a login-supplied ID it returns 1 or -1 and the loop runs
			// once.
			do {
				//Need to set merchantID through a dialog
				iRet = askMerchantId(loginMerchantID);
				
			} while(iRet == 0);

			return iRet; 
		} catch (Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger.logException("checkContext() ", e, AppLogger.instance);
			}
			e.printStackTrace();		
			return -1;
		}
	}

	/**
	 * @return 1: merchant confirmed, 0: nothing found for an entered merchant ID, ask again, -1: error
	 */
	public final int askMerchantId(String sMerchantID) {
		XPDERequest req;
		XPDEResponse result;
		List<Row> resultRows;
		String sResMerchantIdentifier = null;
		String sResBrandLabel = null;
		String sResMerchantLabel = null;
		String sResMerchantID = null;
		String resultKeyEntry;

		try {
			// The saved merchantID is cleared up front, and only the two success paths write it
			// back, so every failure leaves it empty.
			PreferenceStore.putString(context, "merchantID", "").apply();

			if((sMerchantID != null) && (!sMerchantID.isEmpty())) {
				sResMerchantID = sMerchantID;
				//get Merchant ID
			} else {
				// Key entry with a 5*60*1000 = 300000 ms timeout.
				UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY, MessageKey.MERCHANT_ID_ENTRY.text(UiMessages.resolveLanguage(
						Locale.getDefault().getLanguage(),
						context.getResources().getConfiguration().locale.getCountry())), 5L*60L*1000L, false, 
						UiMessages.getLabelPair(UiMessages.resolveLanguage(
								Locale.getDefault().getLanguage(),
								context.getResources().getConfiguration().locale.getCountry())), MessageCode.UNKNOWN);
				resultKeyEntry = uiCallback.postUIRequest(uiRequest);

				if((resultKeyEntry == null) || (resultKeyEntry.isEmpty())) {
					if(AppLogger.isEnabled(Level.SEVERE)) {
						AppLogger.error("askMerchantID() key entry: is null or empty");
					}
					return -1;
				}

				if(AppLogger.isEnabled(Level.INFO)) {
					AppLogger.info("key entry: " + resultKeyEntry);
				}

				// The reply has the form "<button label>;<typed text>", so "<validate
				// label>;12345" yields merchant ID "12345". A reply without a ';' part fails with
				// -1.
				String[] sRes = resultKeyEntry.split(";");
				if(sRes.length < 2) {
					if(AppLogger.isEnabled(Level.SEVERE)) {
						AppLogger.error("askMerchantID() key entry bad result" + resultKeyEntry);
					}
					return -1;
				}

				// The button must equal the localized VALIDATE text exactly; any other button
				// counts as a refusal.
				if(sRes[0].contentEquals(MessageKey.VALIDATE.text(UiMessages.resolveLanguage(
						Locale.getDefault().getLanguage(),
						context.getResources().getConfiguration().locale.getCountry())))) {
					sResMerchantID = sRes[1];
				}else {
					if(AppLogger.isEnabled(Level.WARNING)) {
						AppLogger.warn("askMerchantID() key entry refused");
					}
					return -1;
				}
			}

			//query merchants list and ask user to confirm his merchant id
			req = XpdeRequestFactory.buildFilterRequest(sResMerchantID);

			result = session.send(channel, req);

			ResponseBody res = result.getResponseBody();
			if(!res.getGlobalStatus().getResult().contentEquals(ResultEnumeration.SUCCESS.xmlValue())){			
				session.responseParser.lastError = XpdeRequestFactory.extendedResultCodes(result);
				return -1;

			}else {
				resultRows = result.getResponseBody().getGetDataResponse().getBody().getRowList();
			}

			// No matching merchant: a 30 s notice is shown. The return value then separates a
			// login-supplied ID (-1, no retry) from a typed one (0, the caller asks again).
			if(resultRows.isEmpty()) {
				//an error occurred
				UIRequest uiRequest = new UIRequest(ActionType.QUESTION, MessageKey.MERCHANT_NOT_FOUND.text(UiMessages.resolveLanguage(
						Locale.getDefault().getLanguage(),
						context.getResources().getConfiguration().locale.getCountry())), 30L*1000L, false, 
						UiMessages.getSingleLabel(UiMessages.resolveLanguage(
								Locale.getDefault().getLanguage(),
								context.getResources().getConfiguration().locale.getCountry())), MessageCode.UNKNOWN);
				uiCallback.postUIRequest(uiRequest);

				if((sMerchantID != null) && (!sMerchantID.isEmpty())) {
					//no merchant identifier found recover last result
					return -1;
				} else {
					//no merchant identifier found new request
					return 0;
				}
			}

			// Only the first returned row is read, and fields are picked by id; unknown ids are
			// ignored.
			for (RowField currField : resultRows.get(0).getFieldList()) {
				switch(currField.getId()) {
				case "merchantIdentifier":
					sResMerchantIdentifier = currField.getVal();
					break;
				case "brandLabel":
					sResBrandLabel = currField.getVal();
					break;
				case "merchantLabel":
					sResMerchantLabel = currField.getVal();
					break;
				}
			}

			// All three fields are required, and the identifier value "KERNEL" is rejected as a
			// merchant.
			if((sResMerchantIdentifier == null) || (sResMerchantIdentifier.contentEquals("KERNEL"))
					|| (sResBrandLabel == null) || (sResMerchantLabel == null)) {	
				return -1;
			}

			// An ID from the LoginRequest is confirmed automatically: the identifier is stored and
			// the context saved without asking.
			if((sMerchantID != null) && (!sMerchantID.isEmpty())) {
				//auto confirmation with merchant identifier set from LoginRequest
				session.responseParser.merchantIdentifier = sResMerchantIdentifier;
				PreferenceStore.putString(context, "merchantID", sResMerchantID).apply();
				saveContextParameter(session.responseParser);
				return 1;
			} else {
				// Shows brand and merchant label on two lines for 30 s. Here the whole reply must
				// equal the VALIDATE text, with no ';' splitting as in the ID entry above.
				UIRequest uiRequest = new UIRequest(ActionType.QUESTION, sResBrandLabel + "\n" + sResMerchantLabel, 30L*1000L, false, 
						UiMessages.getLabelPair(UiMessages.resolveLanguage(
								Locale.getDefault().getLanguage(),
								context.getResources().getConfiguration().locale.getCountry())), MessageCode.UNKNOWN);
				resultKeyEntry = uiCallback.postUIRequest(uiRequest);
				if((resultKeyEntry != null) && (!resultKeyEntry.isEmpty())){
					if(AppLogger.isEnabled(Level.INFO)) {
						AppLogger.info("key entry: " + resultKeyEntry);
					}

					if(resultKeyEntry.contentEquals(MessageKey.VALIDATE.text(UiMessages.resolveLanguage(
							Locale.getDefault().getLanguage(),
							context.getResources().getConfiguration().locale.getCountry())))) {
						session.responseParser.merchantIdentifier = sResMerchantIdentifier;
						PreferenceStore.putString(context, "merchantID", sResMerchantID).apply();
						saveContextParameter(session.responseParser);
					}else {
						return -1;
					}
				} else {
					if(AppLogger.isEnabled(Level.SEVERE)) {
						AppLogger.error("askMerchantID() Merchant validation : result is null or empty");
					}
					return -1;
				}
				return 1;
			}

		} catch(Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger2.logException("askMerchantID() ", e);
			}
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Runs on the worker thread for each dequeued request and dispatches by its runtime type:
	 * login, terminal info or transaction. Anything else is only logged.
	 */
	public final void processRequest(SylavexRequest request) {
		// Clears an abort left over from a previous request so it cannot cancel this one.
		settings.aborted = false;
		// Looper.prepare throws if the thread already has a Looper, so it is called only on the
		// first request this thread handles.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		// A failing toString is swallowed so that logging can never stop the request.
		try {
			if(AppLogger.isEnabled(Level.INFO)) {
				AppLogger.info(request.toString());
			}
		}catch(Exception e) {
		}

		//--------------------------------------------------------------------------------------
		if(request instanceof LoginRequest) {
			LoginRequest loginRequest = (LoginRequest) request;

			// A password equal to a fixed marker value skips the normal login and goes to
			// loginWithCredentials with the device key and application id.
			if((loginRequest.getPassword() != null) 
					&& (loginRequest.getPassword().contentEquals("__R3S3T_P@SSW0RD__"))){

				String sDeviceKey = settings.getDeviceKey();
				loginWithCredentials(loginRequest, sDeviceKey, null, DeviceInfo.getAppId());
				return;
			}

			//Process change password
			//--------------------------------------------------------------------------------------
			if((loginRequest.getToken() != null) 
					&& (loginRequest.getToken().startsWith("__CH@NG3_P@SSW0RD__")))	{

				String sDeviceKey = settings.getDeviceKey();
				loginWithToken(loginRequest, sDeviceKey, null, DeviceInfo.getAppId());
				return;
			}

			//--------------------------------------------------------------------------------------
			//Process standard login request
			if(AppLogger.isEnabled(Level.INFO)) {
				AppLogger.info("Processing login request...");
			}

			// The session is dropped before each standard login, so a failed login leaves none.
			// The transaction path then falls back to loadStoredLogin.
			session = null;
			// Without a context no preference access is possible, and the login ends with a bare
			// ERROR response.
			if (context == null) {
				String resultCode = ResultEnumeration.ERROR.xmlValue();
				LoginResponse resp = new LoginResponse(resultCode, null, 
						null, null, null, -1, null, null, null, -1, null);
				uiCallback.loginEnded(resp);

			} else {
				String sTitle;
				
				UIRequest uiRequest = new UIRequest(ActionType.MESSAGE,
						MessageKey.LOGIN_IN_PROGRESS.text(UiMessages.resolveLanguage(
								Locale.getDefault().getLanguage(),
								context.getResources().getConfiguration().locale.getCountry())), MessageCode.UNKNOWN);
				uiCallback.postUIRequest(uiRequest);

				String[] urlList = loginRequest.getNepwebUrlList();
				LoadBalancingAlgorithm balancingAlgo = loginRequest.getLoadBalancingAlgorithm();

				LoginResponse loginResponse;
				EmvSettings emvSettings;
				String resultCode;

				int iRet;
				// An empty URL list leaves session null with iRet 0, and an exception sets iRet 1.
				// Both end in the branch further down that reports extended result 108.
				if(urlList.length > 0) {
					// The session uses every URL with the requested load-balancing code. The
					// parser gets the username, device key and current language.
					session = new NepsaSession(urlList, balancingAlgo.getCode(), context, true);
					session.responseParser = new XpdeResponseParser(loginRequest.getUsername(), settings.getDeviceKey(), 
							language, null, null);

					try{
						//Initial settings
						if(checkContext(session, loginRequest) <= 0) {
							loginResponse = new LoginResponse(ResultEnumeration.ERROR.xmlValue(), session.responseParser.getExtendedResults(), 
									null, null, null, -1, null, null, null, -1, null);
							uiCallback.loginEnded(loginResponse);
							return;
						}

						// The base-key EMV settings (null store suffix) are loaded before
						// authentication so that saveEmvSettings can merge the server's tables
						// into them afterwards.
						emvSettings = loadEmvSettings(null);

						sTitle = MessageKey.SERVER_AUTHENTICATION.text(UiMessages.resolveLanguage(
								Locale.getDefault().getLanguage(),
								context.getResources().getConfiguration().locale.getCountry()));
						uiRequest = new UIRequest(ActionType.MESSAGE, sTitle, MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
						uiCallback.postUIRequest(uiRequest);

						//Merchant authentication
						XPDERequest reqRes = XpdeRequestFactory.buildCrcRequest(session.responseParser, loginRequest.getUsername(),
								loginRequest.getPassword(), Locale.getDefault().getLanguage(), loginRequest.getToken(),
								settings.getDeviceKey(), DeviceInfo.getAppId(), getVersion(), loginRequest.getPosVersion()); 

						XPDEResponse resultRes = session.send(channel, reqRes);
						session.responseParser.parseResponse(resultRes);

						if(AppLogger.isEnabled(Level.INFO)) {
							AppLogger.info(session.responseParser.describe());
						}

						// A REFUSED answer with a merchant account list means a login per store.
						// Each account gets its own login request, and its response and EMV tables
						// are stored under keys with that store's suffix. Afterwards
						// storeIdentifier is reset to "" and the result is forced to SUCCESS, so
						// the base response below is stored as well.
						if(ResultEnumeration.REFUSED.xmlValue().contentEquals(session.responseParser.resultCode)
								&& !session.responseParser.merchantAccounts.isEmpty())	{
							for (MerchantAccount entry : (ArrayList<MerchantAccount>) session.responseParser.merchantAccounts) {
								session.responseParser.storeIdentifier = entry.identifier; 
								EmvSettings storeEmvSettings = loadEmvSettings(session.responseParser.storeIdentifier);

								//perform Merchant login
								XPDERequest storeReq = XpdeRequestFactory.buildLoginRequest(session.responseParser, loginRequest.getUsername(),
										loginRequest.getPassword(),
										loginRequest.getToken(), settings.getDeviceKey(),
										DeviceInfo.getAppId()); 
								XPDEResponse storeRes = session.send(channel, storeReq);									
								session.responseParser.parseResponse(storeRes);

								// saveEmvSettings reads the store response just parsed and uses
								// the current storeIdentifier for the preference key.
								saveEmvSettings(storeEmvSettings);
								PreferenceStore.putString(context, suffixedKey("loginResponse", session.responseParser.storeIdentifier),
										NepsaSession.serialize(storeRes)).apply();
							}

							session.responseParser.storeIdentifier = "";
							session.responseParser.resultCode = ResultEnumeration.SUCCESS.xmlValue();
						}


						// On success the response is stored under the current store suffix, which
						// is the base key after the per-store loop. The first URL is stored as
						// lastURL and the server time offset as timeGAP.
						if((session.responseParser.resultCode != null) 
								&& (session.responseParser.resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue()))) {
							PreferenceStore.putString(context, suffixedKey("loginResponse", session.responseParser.storeIdentifier),
									NepsaSession.serialize(resultRes)).apply();
							PreferenceStore.putString(context, "lastURL", urlList[0]).apply();
							PreferenceStore.putString(context, "timeGAP", Long.toString(session.responseParser.timeOffset)).apply();
							List<Integer> extendedList = session.responseParser.getExtendedResults();
							if (extendedList != null)
							{
								for (Integer code : extendedList)
								{
									// Extended code 7 in a successful response turns it into
									// ERROR, blanks the merchant identity and clears the base
									// stored login. saveContextParameter then writes the empty
									// identifier, and skips posNumber because it is null.
									if (code == 7)
									{
										session.responseParser.resultCode = ResultEnumeration.ERROR.xmlValue();
										session.responseParser.merchantIdentifier = "";
										session.responseParser.posNumber = null;
										session.responseParser.storeIdentifier = "";
										PreferenceStore.putString(context, "loginResponse", "").apply();
									}
								}
							}
							saveContextParameter(session.responseParser);

							// Without an endpoint the user token is blanked, so the LoginResponse
							// carries an empty token.
							if((session.responseParser.endpoint == null) || (session.responseParser.endpoint.isEmpty())) {
								session.responseParser.userToken = "";
							}
						}
						saveEmvSettings(emvSettings);
						iRet = 0;

					} catch (Exception e) {
						if(AppLogger.isEnabled(Level.SEVERE)) {
							ErrorLogger2.logException("processLoginRequest(): Exception ", e);
						}
						e.printStackTrace();
						iRet = 1;

					}
				} else {
					iRet = 0;
				}

				// Reached only with a session and no exception. A non-success result is reported
				// as ERROR after showing a dialog for each known extended code.
				if((session != null) && (iRet == 0)) {
					if(session.responseParser != null) {
						resultCode = session.responseParser.resultCode;
						if((resultCode == null) || !(resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue()))) {
							resultCode = ResultEnumeration.ERROR.xmlValue();

							List<Integer> extendedList = session.responseParser.getExtendedResults();
							if ((extendedList != null) && (!extendedList.isEmpty())) {

								for(Integer code : extendedList) {
									// Each recognised code gets a 30 s one-button dialog. 60 and
									// 64 share one text, 63 and 65 show the generic login error
									// text with the code appended, and 91 uses the MAC error
									// message code. Other codes show nothing.
									switch(code) {
									case 60:
									case 64:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_60.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())),
												MessageCode.UNKNOWN));	

										break;

									case 61:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_61.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())),
												MessageCode.UNKNOWN));	

										break;
									case 63:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_CODE.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry()))
														+ " 63", 30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())),
												MessageCode.UNKNOWN));	
										break;

									case 65:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_CODE.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry()))
														+ " 65", 30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())),
												MessageCode.UNKNOWN));	
										break;

									case 71:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_71.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())),
												MessageCode.UNKNOWN));	

										break;

									case 70:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_70.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												MessageCode.UNKNOWN));	

										break;	

									case 80:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_80.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												MessageCode.UNKNOWN));							
										break;	

									case 81:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_81.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												MessageCode.UNKNOWN));							
										break;	

									case 72:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.LOGIN_ERROR_72.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												MessageCode.UNKNOWN));							
										break;									

									case 91:
										uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, 
												MessageKey.MAC_ERROR.text(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												30L*1000L, false,
												UiMessages.getSingleLabel(UiMessages.resolveLanguage(
														Locale.getDefault().getLanguage(),
														context.getResources().getConfiguration().locale.getCountry())), 
												MessageCode.MAC_ERROR));							
										break;

									default:
										break;
									}
								}
							}

							synchronized(this) {
							}
						}

						// Parses the currency text, whose entries read "ALPHA:fraction:numeric;".
						// For example "EUR:2:978;USD:2:840" yields Currency("EUR",2,978) and
						// Currency("USD",2,840); split drops the trailing empty entry. A malformed
						// entry throws and is logged, keeping the currencies parsed before it.
						String currencyText;

						ArrayList<Currency> listCurrency = new ArrayList<Currency>();
						try {
							currencyText = session.responseParser.currencyText;
							if(AppLogger.isEnabled(Level.INFO)) {
								AppLogger.info("Currency list: " + currencyText);
							}

							if(currencyText !=null && !currencyText.isEmpty())
							{
								//"EUR:2:978;"
								String [] listC = currencyText.split(";");
								String [] tlistC;
								for(String currencyStr : listC)
								{
									tlistC = currencyStr.split(":");
									listCurrency.add(new Currency(tlistC[0], Integer.parseInt(tlistC[1]), Integer.parseInt(tlistC[2])));
								}
							}
						} catch (Exception e) {
							if(AppLogger.isEnabled(Level.SEVERE)) {
								ErrorLogger2.logException("An exception occurred when parsing the currency text list: ", e);
							}
							e.printStackTrace();
						}

						// With nothing parsed, a single EUR currency with 2 fraction digits and
						// numeric code 978 is reported.
						if (listCurrency.isEmpty()) {
							listCurrency.add(new Currency("EUR", 2, 978));

							if(AppLogger.isEnabled(Level.INFO)) {
								AppLogger.info("Set default EUR currency.");
							}
						}

						// Built for both SUCCESS and ERROR. It carries the token, card descriptor,
						// currencies, retry count, tag map and customer name from the parser.
						loginResponse = new LoginResponse(resultCode, session.responseParser.getExtendedResults(), 
								session.responseParser.userToken, session.responseParser.cardDescriptor, listCurrency,
								session.responseParser.retryCount, session.responseParser.tagMap, null, session.responseParser.customerName, -1, null);
						uiCallback.loginEnded(loginResponse);
					}

				} else {
					// Extended result 108 stands for both a missing session and an exception
					// during login; the request's own token is echoed back.
					List<Integer> logList = new ArrayList<Integer>(1);
					logList.add(108);

					synchronized(this) {
					}

					resultCode = ResultEnumeration.ERROR.xmlValue();
					loginResponse = new LoginResponse(resultCode, logList, 
							loginRequest.getToken(), null, null, -1, 
							null, null, null, -1, null);
					uiCallback.loginEnded(loginResponse);
				}
			}
		} else if(request instanceof TerminalInfoRequest) {
			// No terminal is queried; every text field holds the same fixed placeholder and the
			// number is 0.
			TerminalInformation terminalInfo = new TerminalInformation("Non disponible", "Non disponible", "Non disponible", 
					"Non disponible", "Non disponible", 0);

			uiCallback.getTerminalInformationEnded(terminalInfo);
		} else if(request instanceof TransactionRequest) {			
			// Without a live session the base stored login is loaded. If that fails, the stored
			// login response is wiped and session stays null, which processTransactionRequest
			// reports as a fatal error.
			if ((session == null) && !loadStoredLogin()) {
				PreferenceStore.putString(context, "loginResponse", "").apply();
				session = null;
			}

			// Several merchant accounts need a store choice from a 30 s menu of account names. An
			// empty or cancelled choice ends the transaction with error response 31. The first
			// account whose name matches the choice sets storeIdentifier; no match leaves it
			// unchanged.
			if ((session != null) && !session.responseParser.merchantAccounts.isEmpty()) {
				if(session.responseParser.merchantAccounts.size() != 1) {
					int size = session.responseParser.merchantAccounts.size();
					String [] list = new String [size];
					for (int i = 0; i < size; i++) {
						list[i] = ((MerchantAccount) session.responseParser.merchantAccounts.get(i)).name;
					}

					UIRequest uiRequest = new UIRequest(ActionType.MENU, MessageKey.STORE_SELECTION.text(UiMessages.resolveLanguage(
							Locale.getDefault().getLanguage(),
							context.getResources().getConfiguration().locale.getCountry())), 30L*1000L, 
							false, list, MessageCode.UNKNOWN);
					String resultMenu = uiCallback.postUIRequest(uiRequest);
					if((resultMenu == null) || (resultMenu.isEmpty())) {
						uiCallback.transactionEnded(NepClient.createErrorResponse(31));
						return;
					}
					for (int i = 0; i < size; i++) {
						MerchantAccount entry = (MerchantAccount) session.responseParser.merchantAccounts.get(i);
						if(entry.name.contentEquals(resultMenu)) {
							session.responseParser.storeIdentifier = entry.identifier;
							break;
						}
					}
				} else {
					//context found, auto select
					session.responseParser.storeIdentifier = ((MerchantAccount) session.responseParser.merchantAccounts.get(0)).identifier;
				}

				// With a store selected, the store-suffixed login is reloaded into the existing
				// session. If that fails the session is dropped and the transaction ends as a
				// fatal error.
				if(!session.responseParser.storeIdentifier.isEmpty() && !loadStoredLogin()) {
					session = null;
				}
			}

			processTransactionRequest((TransactionRequest) request);
		} else {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				AppLogger.error("processRequest() Unknown request !!!");
			}
		}
	}

	/**
	 * Merges the tables received by the session parser with the saved settings. For the AID, key,
	 * contactless and forbidden-products tables, new data with a header is copied into
	 * pEmvSettings and marks the result for saving. When no data arrived, the saved header is
	 * copied back into the parser instead. Currency text is handled the same way, and the record
	 * is written only when at least one table changed.
	 */
	public final void saveEmvSettings(EmvSettings pEmvSettings) {
		Boolean bEpreBackUp = false;
		//------------------------------------------EMV AID table ----------------------------------------/
		if(this.session.responseParser.aidBytes != null) {
			if(this.session.responseParser.aidHeader != null) {
				bEpreBackUp = true;
				pEmvSettings.aidHeader = this.session.responseParser.aidHeader;
				pEmvSettings.aidData = new String(this.session.responseParser.aidBytes);
			}
		} else {
			this.session.responseParser.aidHeader = pEmvSettings.aidHeader;
		}

		//------------------------------------------EMV key table ----------------------------------------/
		if(this.session.responseParser.keyBytes != null) {
			if(this.session.responseParser.keyHeader != null) {
				bEpreBackUp = true;
				pEmvSettings.keyHeader = this.session.responseParser.keyHeader;
				pEmvSettings.keyData = new String(this.session.responseParser.keyBytes);
			}
		} else {
			this.session.responseParser.keyHeader = pEmvSettings.keyHeader;
		}

		//------------------------------------------Contactless parameters ----------------------------------------/
		if(this.session.responseParser.contactlessBytes != null) {
			if(this.session.responseParser.contactlessHeader != null) {
				bEpreBackUp = true;
				pEmvSettings.contactlessHeader = this.session.responseParser.contactlessHeader;
				pEmvSettings.contactlessData = new String(this.session.responseParser.contactlessBytes);
			}
		} else {
			this.session.responseParser.contactlessHeader = pEmvSettings.contactlessHeader;
		}

		//------------------------------------------EMV currency ----------------------------------------/
		String currencyText = this.session.responseParser.currencyText;
		// The currency-loading message is shown whenever currency text is present, even if no
		// header came with it and nothing is copied.
		if((currencyText != null) && (!currencyText.isEmpty())) {
			UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, MessageKey.CURRENCY_LOADING.text(UiMessages.resolveLanguage(
					Locale.getDefault().getLanguage(),
					context.getResources().getConfiguration().locale.getCountry())), MessageCode.CURRENCY_LOADING);
			uiCallback.postUIRequest(uiRequest);

			if(this.session.responseParser.currencyHeader != null) {
				bEpreBackUp = true;
				pEmvSettings.currencyHeader = this.session.responseParser.currencyHeader;		
				pEmvSettings.currencyList = currencyText;
			}
		} else {
			this.session.responseParser.currencyHeader = pEmvSettings.currencyHeader;	
			this.session.responseParser.currencyText = pEmvSettings.currencyList;
		}

		//------------------------------------------Forbidden products ----------------------------------------/
		if(this.session.responseParser.forbiddenText != null) {
			if(this.session.responseParser.forbiddenHeader != null) {
				bEpreBackUp = true;
				pEmvSettings.forbiddenHeader = this.session.responseParser.forbiddenHeader;
				pEmvSettings.forbiddenData = this.session.responseParser.forbiddenText;
			}
		} else {
			this.session.responseParser.forbiddenHeader = pEmvSettings.forbiddenHeader;
		}

		//write file
		if(bEpreBackUp) {
			UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, MessageKey.EMV_SETTINGS_SAVING.text(UiMessages.resolveLanguage(
					Locale.getDefault().getLanguage(),
					context.getResources().getConfiguration().locale.getCountry())), MessageCode.EMV_SETTINGS_PERSISTENCE);
			uiCallback.postUIRequest(uiRequest);

			String sStoreIdentifier = this.session.responseParser.storeIdentifier;
			if (AppLogger.isEnabled(Level.INFO)) { 
				AppLogger.info("Save terminal EMV settings to file " + "EmvSettings.dat");
			}

			// One record per table, each ending with ";\n". loadEmvSettings splits each record on
			// ';' into table name, timestamp, checksum and data in that order. The currency
			// checksum is followed by ";\nCurrency list: ", which puts the list in a record of its
			// own that loadEmvSettings recognises by that prefix.
			StringBuilder sb = new StringBuilder();
			if(pEmvSettings.aidHeader != null) {
				Assertions.appendTableName(pEmvSettings.aidHeader, sb);
				AbstractCollection.appendTimestamp(pEmvSettings.aidHeader, sb);
				BitUtil.appendChecksum(pEmvSettings.aidHeader, sb, ";");
				sb.append(pEmvSettings.aidData);
				sb.append(";\n");
			}
			if(pEmvSettings.keyHeader != null) {
				Assertions.appendTableName(pEmvSettings.keyHeader, sb);
				AbstractCollection.appendTimestamp(pEmvSettings.keyHeader, sb);
				BitUtil.appendChecksum(pEmvSettings.keyHeader, sb, ";");
				sb.append(pEmvSettings.keyData);
				sb.append(";\n");
			}
			if(pEmvSettings.contactlessHeader != null) {
				Assertions.appendTableName(pEmvSettings.contactlessHeader, sb);
				AbstractCollection.appendTimestamp(pEmvSettings.contactlessHeader, sb);
				BitUtil.appendChecksum(pEmvSettings.contactlessHeader, sb, ";");
				sb.append(pEmvSettings.contactlessData);
				sb.append(";\n");
			}
			if(pEmvSettings.forbiddenHeader != null) {
				Assertions.appendTableName(pEmvSettings.forbiddenHeader, sb);
				AbstractCollection.appendTimestamp(pEmvSettings.forbiddenHeader, sb);
				BitUtil.appendChecksum(pEmvSettings.forbiddenHeader, sb, ";");
				sb.append(pEmvSettings.forbiddenData);
				sb.append(";\n");
			}
			if(pEmvSettings.currencyHeader != null) {
				Assertions.appendTableName(pEmvSettings.currencyHeader, sb);
				AbstractCollection.appendTimestamp(pEmvSettings.currencyHeader, sb);
				BitUtil.appendChecksum(pEmvSettings.currencyHeader, sb, ";\nCurrency list: ");
				sb.append(pEmvSettings.currencyList.trim());
				sb.append(";\n");
			}

			// Stored under the current store's key, so each store keeps its own EMV tables.
			PreferenceStore.putString(context, suffixedKey("EmvSettings.dat", sStoreIdentifier), sb.toString()).apply();
		}
	}

	@Override
	public synchronized void login(LoginRequest loginRequest) {
		if(!pendingItems.isEmpty()) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				AppLogger.error("[StandAloneClient] - login() there is already a request in the list!!!");
			}
		}

		pendingItems.add(loginRequest);
		notify();		
	}

	@Override
	public void logoff() {
	}

	/**
	 * Fills merchantIdentifier and posNumber from preferences. A context or parser that is null
	 * throws. A never-saved identifier becomes null, and an empty nlpa leaves posNumber untouched.
	 * A BigDecimal parse failure is logged and swallowed, keeping the identifier already read.
	 */
	public final void loadContextParameter(XpdeResponseParser pSession) throws Exception
	{
		if(AppLogger.isEnabled(Level.INFO)) {
			AppLogger.info("loadContextParameter()");
		}
		if(context == null){
			throw new Exception("The application context given to the library is null.");
		}

		if(pSession == null){
			throw new Exception("The appContext is null.");
		}

		try {
			pSession.merchantIdentifier = PreferenceStore.getString(context, "merchantIdentifier", null);

			String nlpaStr = PreferenceStore.getString(context, "nlpa", null);
			if((nlpaStr != null) && (!nlpaStr.isEmpty())) {
				pSession.posNumber = new BigDecimal(nlpaStr);
			}

		}  catch (Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				AppLogger.error("Unable to retreive context parameters");
			}
		}		
	}

	/**
	 * Rebuilds EmvSettings from the record saveEmvSettings wrote under the store-suffixed key. The
	 * four data fields first get decoded defaults, which the parsed values replace unless parsing
	 * throws. A missing key reads as "", whose single empty entry matches nothing, so all headers
	 * become null and the data fields "".
	 */
	public final EmvSettings loadEmvSettings(String sStoreIdentifier) throws Exception {
		if (AppLogger.isEnabled(Level.INFO)) { 
			AppLogger.info("Load terminal EMV settings from file for " + "EmvSettings.dat");
		}

		if(this.context == null){
			throw new Exception("The application context given to the library is null.");
		}

		EmvSettings emvSettings = new EmvSettings();
		String[] keyTable = ChainedAppender.keyTable;
		emvSettings.aidData = StringDecoder.decode(-7917339958269845417L, keyTable);
		emvSettings.keyData = StringDecoder.decode(-7917339962564812713L, keyTable);
		emvSettings.contactlessData = StringDecoder.decode(-7917339966859780009L, keyTable);
		emvSettings.forbiddenData = StringDecoder.decode(-7917339971154747305L, keyTable);

		try {
			String data =  PreferenceStore.getString(context, suffixedKey("EmvSettings.dat", sStoreIdentifier), "");
			// Example: "T1;ts;cs;data;\nCurrency list: EUR:2:978" splits into "T1;ts;cs;data" and
			// "Currency list: EUR:2:978".
			String [] entries = data.split(";\n");

			String aidData = "", keyData = "", contactlessData = "", forbiddenData = "";
			String currencyList = null;
			HeaderParameterFile aidHeader = null, keyHeader = null, contactlessHeader = null, currencyHeader = null, forbiddenHeader = null;
			for(String entry : entries) {
				// Records are matched by a substring of the table name. The "Currency list: "
				// prefix must be tested before the generic "Currency" match, or the list line
				// would be read as a header.
				if(entry.contains("EMV_ICC_AID_PosMate")) {
					aidHeader = new HeaderParameterFile();
					// The limit -1 keeps trailing empty fields, so a record with empty data still
					// yields tmp[3] = "".
					String [] tmp = entry.split(";", -1);
					aidHeader.setTableName(tmp[0]);
					aidHeader.setCreationTimestamp(tmp[1]);
					aidHeader.setChecksum(tmp[2]);
					aidData = tmp[3];

				} else if(entry.contains("EMV_ICC_Key_PosMate")) {
					keyHeader = new HeaderParameterFile();
					String [] tmp = entry.split(";", -1);
					keyHeader.setTableName(tmp[0]);
					keyHeader.setCreationTimestamp(tmp[1]);
					keyHeader.setChecksum(tmp[2]);
					keyData = tmp[3];

				} else if(entry.contains("CTCL_SPm2x_Parameters")) {
					contactlessHeader = new HeaderParameterFile();
					String [] tmp = entry.split(";", -1);
					contactlessHeader.setTableName(tmp[0]);
					contactlessHeader.setCreationTimestamp(tmp[1]);
					contactlessHeader.setChecksum(tmp[2]);
					contactlessData = tmp[3];
				} else if(entry.contains("ForbiddenProducts")) {
					forbiddenHeader = new HeaderParameterFile();
					String [] tmp = entry.split(";", -1);
					forbiddenHeader.setTableName(tmp[0]);
					forbiddenHeader.setCreationTimestamp(tmp[1]);
					forbiddenHeader.setChecksum(tmp[2]);
					forbiddenData = tmp[3];
				} else if(entry.startsWith("Currency list: ")) {
					// Drops the 15-character "Currency list: " prefix.
					currencyList = entry.substring(15);					
				} else if(entry.contains("Currency")) {
					// A currency header record has no data field; the list comes from its separate
					// "Currency list: " record.
					currencyHeader = new HeaderParameterFile();
					String [] tmp = entry.split(";", -1);
					currencyHeader.setTableName(tmp[0]);
					currencyHeader.setCreationTimestamp(tmp[1]);
					currencyHeader.setChecksum(tmp[2]);
				} 
			}

			settings.getDeviceKey();

			emvSettings.aidHeader = aidHeader;
			emvSettings.aidData = aidData;
			emvSettings.keyHeader = keyHeader;
			emvSettings.keyData = keyData;
			emvSettings.contactlessHeader = contactlessHeader;
			emvSettings.contactlessData = contactlessData;
			emvSettings.currencyHeader = currencyHeader;
			emvSettings.currencyList = currencyList;
			emvSettings.forbiddenHeader = forbiddenHeader;
			emvSettings.forbiddenData = forbiddenData;

		} catch (Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				AppLogger.error("The file does not exist " + "EmvSettings.dat");
			}
		}
		return emvSettings;
	}

	/**
	 * Replays the outcome of an earlier transaction. It optionally asks for a STAN, sends a status
	 * request, parses the advice and reports a response built from it. The amount comes from the
	 * digits of the returned amount text.
	 */
	public final void processDuplicateRequest(TransactionRequest request) {
		if(AppLogger.isEnabled(Level.INFO)) {
			AppLogger.info("Duplicate request...");
		}
		UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, MessageKey.DUPLICATE_IN_PROGRESS.text(UiMessages.resolveLanguage(
				Locale.getDefault().getLanguage(),
				context.getResources().getConfiguration().locale.getCountry())), MessageCode.REPRINT_CALL);
		uiCallback.postUIRequest(uiRequest);

		XPDEResponse resultRes;

		PaymentResponse payment = new PaymentResponse();

		// A STAN is asked for only when the login allows retries; otherwise the status request
		// goes without it.
		if(session.responseParser.retryAllowed) {

			uiRequest = new UIRequest(ActionType.KEYS_ENTRY, 
					MessageKey.STAN_ENTRY.text(UiMessages.resolveLanguage(
							Locale.getDefault().getLanguage(),
							context.getResources().getConfiguration().locale.getCountry())),  30L*1000L, false, 
					UiMessages.getLabelPair(UiMessages.resolveLanguage(
							Locale.getDefault().getLanguage(),
							context.getResources().getConfiguration().locale.getCountry())), MessageCode.STAN_KEY_ENTRY);
			String result = uiCallback.postUIRequest(uiRequest);
			if((result != null) && (!result.isEmpty())) {
				if(AppLogger.isEnabled(Level.INFO)) {
					AppLogger.info("STAN key entry: " + result);
				}

				// The reply has the form "<button>;<STAN>". Unlike elsewhere the button is
				// compared ignoring case, and the STAN stays unset if it was not validated.
				String[] res = result.split(";");
				if(res.length > 1) {
					if(res[0].equalsIgnoreCase(MessageKey.VALIDATE.text(UiMessages.resolveLanguage(
							Locale.getDefault().getLanguage(),
							context.getResources().getConfiguration().locale.getCountry())))) {
						payment.stan = res[1];
					}
				}

			} else {
				if(AppLogger.isEnabled(Level.INFO)) {
					AppLogger.info("STAN key entry: is null or empty");
				}
			}
		}

		try {
			XPDERequest reqRes = XpdeRequestFactory.buildStatusRequest(session.responseParser, payment);
			resultRes = session.send(channel, reqRes);
			payment.parseAdvice(resultRes);

		}catch(Exception e) {	
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger2.logException("processDuplicateRequest(): Exception ", e);
			}
			e.printStackTrace();
			// A failed status request ends the transaction with error response 4.
			uiCallback.transactionEnded(NepClient.createErrorResponse(4));
			return;
		}

		TransactionResponse tsresp = buildTransactionResponse(payment, request);

		// keep only the digits of the amount text returned by the server
		try {
			// Keeps only the digits, for example "12,50 EUR" gives 1250, which is set on both the
			// response and the request. Text without digits makes parseLong("") throw, which is
			// logged and leaves both amounts unchanged.
			if((payment.amountText!=null) && (!payment.amountText.isEmpty())) {

				StringBuilder amountBuilder = new StringBuilder();
				char s;
				for(int i=0; i<payment.amountText.length(); i++) {
					s = payment.amountText.charAt(i);
					if(Character.isDigit(s)) {
						amountBuilder.append(s);
					}
				}         
				tsresp.setAmount(Long.parseLong(amountBuilder.toString()));
				request.setAmount(Long.parseLong(amountBuilder.toString()));
			}   
		}catch(Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger2.logException("processDuplicateRequest(): Exception ", e);
			}   
		}   
		uiCallback.transactionEnded(tsresp);
	}

	/**
	 * Writes merchantIdentifier and posNumber to preferences, skipping either when null. A context
	 * or parser that is null throws.
	 */
	public final void saveContextParameter(XpdeResponseParser pSession) throws Exception {
		if(AppLogger.isEnabled(Level.INFO)) {
			AppLogger.info("saveContextParameter()");
		}
		if(context == null){
			throw new Exception("The application context given to the library is null.");
		}

		if(pSession == null){
			throw new Exception("The appContext is null.");
		}

		if(pSession.merchantIdentifier != null) {
			// An identifier with more than two '_' parts keeps the first two: "A_B_C" is saved as
			// "A_B", while "A_B" and "A" are saved as they are.
			String[] tabMidSplit = pSession.merchantIdentifier.split("_");
			if(tabMidSplit.length > 2) {
				// keep only the first two parts of the merchant identifier
				PreferenceStore.saveString(context, "merchantIdentifier", (tabMidSplit[0] + "_" + tabMidSplit[1]));		        	
			} else {
				PreferenceStore.saveString(context, "merchantIdentifier", pSession.merchantIdentifier);
			}
		}	        

		if (pSession.posNumber != null) {
			PreferenceStore.saveString(context, "nlpa", pSession.posNumber.toString());
		}
	}

	/**
	 * Sends a sub-message request and reports the raw response. The type comes from the request:
	 * HARDWARE_REPORT gives "HardwareReport", SUMMARY_REPORT "SummaryReport" and
	 * RECONCILIATION_REPORT "ReconciliationReport". REPORT and CLOSURE use getSubMessageType when
	 * it is non-empty, else "HardwareReport".
	 */
	public final void processReportRequest(TransactionRequest request) {
		if(AppLogger.isEnabled(Level.INFO)) {
			AppLogger.info("Report request...");
		}
		String reportType = "HardwareReport";
		if (request.getType() != TransactionType.HARDWARE_REPORT)
		{
			if (request.getType() == TransactionType.SUMMARY_REPORT)
			{
				reportType = "SummaryReport";
			} else if (request.getType() == TransactionType.RECONCILIATION_REPORT)
			{
				reportType = "ReconciliationReport";
			} else if ((request.getSubMessageType() != null) && (!request.getSubMessageType().isEmpty()))
			{
				reportType = request.getSubMessageType();
			}
		}
		UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, 
				MessageKey.REPORT_IN_PROGRESS.text(UiMessages.resolveLanguage(
						Locale.getDefault().getLanguage(),
						context.getResources().getConfiguration().locale.getCountry())), MessageCode.HARDWARE_REPORT_CALL);
		uiCallback.postUIRequest(uiRequest);

		PaymentResponse payment = new PaymentResponse();
		try {

			XPDERequest reqRes = XpdeRequestFactory.buildSubmessageRequest(session.responseParser, reportType);
			XPDEResponse resultRes = session.send(channel, reqRes);
			// The raw response is kept on the payment. Global status, extended results and ticket
			// are copied only where present.
			payment.reportResponse = resultRes;
			//Parsing of the response body if needed
			ResponseBody response = payment.reportResponse.getResponseBody();
			if (response != null)
			{
				if (response.getGlobalStatus() != null)
				{
					payment.result = response.getGlobalStatus().getResult();
					payment.setExtendedResults(response.getGlobalStatus().getExtendedResultList());
				}
				PrintOutput print = response.getPrintOutput();
				if (print != null)
				{
					payment.ticket = new String(print.getTicket());
				}
			}

		}catch(Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger2.logException("processReportRequest(): Exception ", e);
			}
			e.printStackTrace();
			uiCallback.transactionEnded(NepClient.createErrorResponse(4));
			return;
		}

		TransactionResponse tsresp = buildTransactionResponse(payment, request);
		uiCallback.transactionEnded(tsresp);
	}

	/**
	 * Runs one transaction end to end. It validates the request and session, maps the type to a
	 * payment type, runs a loop that picks an entry path and executes it, then derives the global
	 * status from payment.resultCode. Every path ends with one transactionEnded call, either here
	 * or in the delegated duplicate and report methods.
	 */
	public final void processTransactionRequest(TransactionRequest request) {
		settings.beginTransaction();

		AppLogger.info("Processing transaction request...");
		boolean fatalError = false;

		// take care of all default values and some global flags
		if(request == null) {
			AppLogger.error("The transaction request is null!");
			fatalError = true;
		}else if(request.getType() == null) {
			AppLogger.error("The transaction type is null!");
			fatalError = true;
		}

		// A missing session is fatal. Otherwise checkContext with a null request reloads merchant
		// identifier and POS number from preferences, and asks for a merchant if none is saved.
		if(session == null) {
			AppLogger.error("The nepsa is null login needed ???");
			fatalError = true;
		}else {
			checkContext(session, null);
		}

		if (request != null)
		{
			// These flags are static on the request factory, so they apply to every request built
			// afterwards. The alternate language gives code 3 and the default gives 2, and the
			// extra flag is on when either request flag is true.
			if (request.useAlternateLanguage != null && request.useAlternateLanguage)
			{
				XpdeRequestFactory.languageCode = 3;
			}
			else
			{
				XpdeRequestFactory.languageCode = 2;
			}

			if (request.forceExtraFlag != null && request.forceExtraFlag)
			{
				XpdeRequestFactory.extraFlagEnabled = true;
			}
			else if (request.requestExtraFlag != null && request.requestExtraFlag)
			{
				XpdeRequestFactory.extraFlagEnabled = true;
			}
			else
			{
				XpdeRequestFactory.extraFlagEnabled = false;
			}
		}
		// Stays null on a fatal error, which leads to error response 62 at the end.
		PaymentResponse payment = null;
		if(!fatalError) {
			try {

				int paymentType = 0;

				// what is the basic type: debit, credit or void?
				switch (request.getType()) {
				case DEBIT:
					AppLogger.info("Transaction type: " + TransactionType.DEBIT);
					paymentType = 1;
					break;
				case CREDIT:
					AppLogger.info("Transaction type: " + TransactionType.CREDIT);
					paymentType = 2;
					break;
				case VOID:
					AppLogger.info("Transaction type: " + TransactionType.VOID);
					paymentType = 3;
					break;
				case CAPTURE:
					AppLogger.info("Transaction type: " + TransactionType.CAPTURE);
					paymentType = 5;
					break;
				case CAPTURE_MANUAL:
					AppLogger.info("Transaction type: " + TransactionType.CAPTURE_MANUAL);
					paymentType = 5;
					break;
				case VAD_DEBIT:
					AppLogger.info("Transaction type: " + TransactionType.VAD_DEBIT);
					paymentType = 1;
					break;
				case VAD_CREDIT:
					AppLogger.info("Transaction type: " + TransactionType.VAD_CREDIT);
					paymentType = 2;
					break;
				case VAD_VOID:
					AppLogger.info("Transaction type: " + TransactionType.VAD_VOID);
					paymentType = 3;
					break;
				case DUPLICATE:
					processDuplicateRequest(request);
					return;

				case REPORT:
				case HARDWARE_REPORT:
				case SUMMARY_REPORT:
				case RECONCILIATION_REPORT:	
					processReportRequest(request);
					return;					
				case CLOSURE:
					processReportRequest(request);
					return;
				default:
					AppLogger.error("processTransactionRequest() Unknow transaction type :" + request.getType());
					uiCallback.transactionEnded(NepClient.createErrorResponse(7));
					return;

				}		
				// Built from the request's amount, currency fraction and codes, merchant
				// transaction ids, enrolment flag, private data and last due date; resultCode and
				// entryMode start from the constructor's values.
				payment = new PaymentResponse(language, paymentType, request.getAmount(), request.getCurrency().getFraction(),
						request.getCurrency().getAlphaCode(), request.getCurrency().getNumericalCode(), request.getMerchantTransactionId(),
						request.getRefMerchantTransactionId(), request.isEnrolCard(), request.getPrivateData(), request.getLastDueDate());

				PaymentKind paymentKind = payment.paymentKind;
				Language paymentLanguage = payment.language;

				payment.forceCall = request.isForceCall();

				payment.merchantSession = session.responseParser;
				// "Code" selects QR code generation and "Scan" selects scanning; any other value
				// keeps the constructor's entry mode.
				if(request.getMeanOfPayment() != null) {
					if(request.getMeanOfPayment().contentEquals("Code")) {
						payment.entryMode = EntryModeEnumeration.ENTRY_MODE_QR_CODE_GENERATION;
					}else if(request.getMeanOfPayment().contentEquals("Scan")) {
						payment.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED; 
					}
				}

				if(session.responseParser.freeOfChargeSettings != null) {
					if((request.getCurrency().getNumericalCode() == session.responseParser.freeOfChargeCurrency) 
							&& (session.responseParser.freeOfChargeThreshold <= request.getAmount()))
					{
						long lFreeOfChargeQuota = session.responseParser.freeOfChargeQuota;
						request.getAmount();
					}
				}

				// Each pass first checks for abort, then takes one path and breaks. Only a VAD
				// menu choice loops with continue, after rewriting the request type to a VAD type
				// or CAPTURE_MANUAL, so the next pass skips the menu and goes to manual entry.
				transactionLoop:
				while (true) {
					// check user abortion
					if(settings.aborted) {
						break;
					}

					// The last TransactionFlow argument as used in this loop is 1 for QR
					// generation, 2 for scanning or wallet data, and 0 for manual card entry.
					if (payment.entryMode == EntryModeEnumeration.ENTRY_MODE_QR_CODE_GENERATION) {
						TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 1);
						flow.executeTransaction();
						break;
					} else if (payment.entryMode == EntryModeEnumeration.ENTRY_MODE_SCANNED) {
						TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 2);
						flow.executeTransaction();
						break;
					} else if ((request.getType() != TransactionType.CAPTURE_MANUAL) && (request.getType() != TransactionType.VAD_DEBIT)
							&& (request.getType() != TransactionType.VAD_CREDIT) && (request.getType() != TransactionType.VAD_VOID)) {
						if((request.getWalletData() != null) && (!request.getWalletData().isEmpty())) {
							payment.walletData = request.getWalletData();
							TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 2);
							flow.executeTransaction();
							break;
						}

						// no card entry is available without VAD or QR code
						if (!payment.merchantSession.vadEnabled && !payment.merchantSession.qrCodeEnabled) {
							break;
						}

						// QR enabled without VAD goes straight to scanning, without a menu.
						if (!payment.merchantSession.vadEnabled) {
							//enable only QR functionality
							payment.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
							TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 2);
							flow.executeTransaction();
							break;
						}

						HashMap lTagMap;

						// Builds a ';'-joined menu. Scan and code come first when QR is on, then
						// the VAD item. DEBIT adds NO SHOW and the option item when enabled, and
						// VOID adds RRN when the tag map holds "NXS". The end-choices text comes
						// last; for example VAD only with no-show gives "<VAD> - VAD;<VAD> - NO
						// SHOW;<end>".
						String choiceList = "";
						String sScanChoice = MessageKey.SCAN_CHOICE.text(language);
						String sCodeChoice = MessageKey.CODE_CHOICE.text(language);
						String sVAD =  MessageKey.VAD_CHOICE.text(language);
						String sVadOption =  MessageKey.VAD_OPTION.text(language);

						if (payment.merchantSession.qrCodeEnabled) {
							choiceList += sScanChoice + ";";
							choiceList += sCodeChoice + ";";
						}

						//activate or not VAD functionality					
						if (payment.merchantSession.vadEnabled) {
							choiceList += sVAD + " - VAD;";
							switch (request.getType()) {
							case DEBIT:
								if (payment.merchantSession.noShowEnabled) {
									choiceList += sVAD + " - NO SHOW;";
								}
								if (payment.merchantSession.vadOptionEnabled) {
									choiceList += sVAD + " - " + sVadOption + ";";
								}
								break;
							case VOID:
								//clef NXS indique si le RRN est à saisir ou non
								lTagMap = payment.merchantSession.tagMap;
								if (lTagMap.containsKey("NXS")) {
									choiceList += sVAD + " - RRN;";
								}
								break;
							default:
								break;
							}
						}

						choiceList += MessageKey.MENU_END_CHOICES.text(paymentLanguage);

						String sStrings[] = choiceList.split(";");
						UIRequest uiRequest = new UIRequest(ActionType.MENU, MessageKey.PAYMENT_MEANS_TITLE.text(paymentLanguage), 30L*1000L, 
								false, sStrings, MessageCode.UNKNOWN);

						// Scan and code choices must match exactly, while any item starting with
						// the VAD label counts as VAD. A null or other answer leaves the loop.
						String sResultMenu = uiCallback.postUIRequest(uiRequest);
						if ((sResultMenu != null) && sResultMenu.contentEquals(sScanChoice)) {
							payment.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
							TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 2);
							flow.executeTransaction();
							break;
						} else if ((sResultMenu != null) && sResultMenu.contentEquals(sCodeChoice)) {
							payment.entryMode = EntryModeEnumeration.ENTRY_MODE_QR_CODE_GENERATION;
							TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 1);
							flow.executeTransaction();
							break;
						} else if ((sResultMenu != null) && sResultMenu.startsWith(sVAD)) {
							// Sets vadMode for the next pass. DEBIT gives 2 for NO SHOW, 3 for the
							// option and 1 otherwise; VOID gives 0 for RRN and 1 otherwise. CREDIT
							// and CAPTURE only change the type, and any other type leaves the loop
							// entirely.
							switch (request.getType()) {
							case DEBIT:
								request.setType(TransactionType.VAD_DEBIT);
								if (sResultMenu.contentEquals(sVAD + " - NO SHOW")) {
									payment.vadMode = 2;
								} else if (sResultMenu.contentEquals(sVAD + " - " + sVadOption)) {
									payment.vadMode = 3;
								} else {
									payment.vadMode = 1;
								}
								break;
							case CREDIT:
								request.setType(TransactionType.VAD_CREDIT);
								break;
							case VOID:
								request.setType(TransactionType.VAD_VOID);
								if (sResultMenu.contentEquals(sVAD + " - RRN")) {
									payment.vadMode = 0;
								} else {
									payment.vadMode = 1;
								}
								break;
							case CAPTURE:
								request.setType(TransactionType.CAPTURE_MANUAL);
								break;
							default:
								break transactionLoop;
							}
							continue;
						}
						// menu cancelled or no usable choice
						break;
					}

					//Card entry
					//MANUAL ENTRY
					TransactionFlow flow = new TransactionFlow(uiCallback, payment, settings, session, channel, 0);
					if(AppLogger.isEnabled(Level.INFO)) {
						AppLogger.info(ChainedAppender.decode(-7917349265463975849L));
					}

					String resultKeyEntry;
					String cardNumber = null;
					String cardExpirationDate = null;
					String autorisationNumber = null;
					// Card type code passed to CardEntry for manually keyed cards.
					int cardTypeManual = 12;
					boolean entryAborted = false;

					// Reservations in any vadMode other than 1 ask for a reference, not card
					// number and expiry. Up to 3 tries with a 10-minute timeout each.
					if ((paymentKind == PaymentKind.RESERVATION) && (payment.vadMode != 1)) {
						String sTitle =  MessageKey.RESERVATION_REFERENCE_ENTRY.text(paymentLanguage);
						for (int iNbTrial = 3; iNbTrial > 0; iNbTrial--) {
							UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY, sTitle, 10L*60L*1000L, false, 
									UiMessages.getLabelPair(paymentLanguage), 5, 32, MessageCode.RESERVATION_REFERENCE);
							resultKeyEntry = uiCallback.postUIRequest(uiRequest);
							// A null reply or a first part equal to the CANCEL text aborts entry
							// without further tries.
							if((resultKeyEntry == null) || ((resultKeyEntry.split(ChainedAppender.decode(-7917349420082798505L)))[0].equals(MessageKey.CANCEL.text(paymentLanguage)))) {
								entryAborted = true;
								break;
							}

							// A reply with a second part is taken as the reference. Setting
							// iNbTrial to 0 makes the decrement end the loop.
							if(((resultKeyEntry.split(ChainedAppender.decode(-7917349428672733097L))).length)>1) {
								autorisationNumber = (resultKeyEntry.split(ChainedAppender.decode(-7917349437262667689L)))[1];
								iNbTrial = 0;
							} else {
								uiRequest = new UIRequest(ActionType.QUESTION, 
										MessageKey.INVALID_RESERVATION_REFERENCE.text(paymentLanguage), 10L*60L*1000L, false,
										UiMessages.getSingleLabel(paymentLanguage), MessageCode.UNKNOWN);
								uiCallback.postUIRequest(uiRequest);
								// A third invalid entry (iNbTrial at 1) aborts after showing the
								// notice.
								if(iNbTrial <= 1) {
									entryAborted = true;
									break;
								}
							}
						}
					} else {
						String sTitle =  MessageKey.CARD_NUMBER_ENTRY.text(paymentLanguage);
						// Card number entry with up to 3 tries; only a number that passes the Luhn
						// check is kept.
						for (int iNbTrial = 3; iNbTrial > 0; iNbTrial--) {
							UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY, sTitle, 600L*1000L, false, 
									UiMessages.getLabelPair(paymentLanguage), MessageCode.UNKNOWN);

							resultKeyEntry = uiCallback.postUIRequest(uiRequest);
							if((resultKeyEntry == null) || ((resultKeyEntry.split(ChainedAppender.decode(-7917349445852602281L)))[0].equals(MessageKey.CANCEL.text(paymentLanguage))))
							{
								entryAborted = true;
								break;
							}

							//Check Luhn algorithm
							if(((resultKeyEntry.split(ChainedAppender.decode(-7917349454442536873L))).length)>1) {
								String enteredNumber = (resultKeyEntry.split(ChainedAppender.decode(-7917349463032471465L)))[1];

								// Luhn check. The digits whose index parity matches the length's
								// parity are doubled, which is every second digit counting from
								// the right with the rightmost undoubled, and doubled values above
								// 9 lose 9. For "79927398713" (length 11, odd indices doubled) the
								// sum is 70, so the number is valid.
								int length = enteredNumber.length();
								int parity = length & 1;
								int sum = 0;
								for (int i = length - 1; i >= 0; i--) {
									int digit = enteredNumber.charAt(i) - '0';
									if ((i & 1) == parity) {
										digit *= 2;
									}
									if (digit > 9) {
										digit -= 9;
									}
									sum += digit;
								}

								if((sum % 10) == 0) {
									cardNumber = (resultKeyEntry.split(ChainedAppender.decode(-7917349471622406057L)))[1];
									// iNbTrial = 0 plus continue skips the invalid-number notice,
									// and the decrement then ends the loop.
									iNbTrial = 0;
									continue;
								}
							}

							uiRequest = new UIRequest(ActionType.QUESTION, MessageKey.INVALID_CARD_NUMBER.text(paymentLanguage), 
									10L*60L*1000L, false, UiMessages.getSingleLabel(paymentLanguage), MessageCode.UNKNOWN);
							uiCallback.postUIRequest(uiRequest);
							if(iNbTrial <= 1) {
								entryAborted = true;
								break;
							}
						}

						if(!entryAborted) {
							// Expiry date entry, up to 3 tries, only after a valid card number.
							sTitle =  MessageKey.EXPIRY_DATE_ENTRY.text(paymentLanguage);
							String resultCardExpDate = null;
							for (int iNbTrial = 3; iNbTrial > 0; iNbTrial--) {
								UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY, sTitle, 600L*1000L, false, 
										UiMessages.getLabelPair(paymentLanguage), MessageCode.UNKNOWN);	

								resultKeyEntry = uiCallback.postUIRequest(uiRequest);
								if((resultKeyEntry == null) || ((resultKeyEntry.split(ChainedAppender.decode(-7917349480212340649L)))[0].equals(MessageKey.CANCEL.text(paymentLanguage))))
								{
									entryAborted = true;
									break;
								}

								if(((resultKeyEntry.split(ChainedAppender.decode(-7917349488802275241L))).length)>1) {
									resultCardExpDate = (resultKeyEntry.split(ChainedAppender.decode(-7917349497392209833L)))[1];
								}

								// MMYY
								if((resultCardExpDate != null) && 
										(resultCardExpDate.length() == 4) &&
										(Integer.parseInt(resultCardExpDate) >= 101) && (Integer.parseInt(resultCardExpDate) <=1299))
								{
									iNbTrial = 0;
								} else {
									uiRequest = new UIRequest(ActionType.QUESTION, 
											MessageKey.INVALID_EXPIRY_DATE.text(paymentLanguage), 10L*60L*1000L, false,
											UiMessages.getSingleLabel(paymentLanguage), MessageCode.UNKNOWN);
									uiCallback.postUIRequest(uiRequest);
									if(iNbTrial <= 1) {
										entryAborted = true;
										break;
									}
								}
							}
							cardExpirationDate = resultCardExpDate;
						}
					}

					if (!entryAborted) {
						// The entry is recorded, but the server is called only with card number
						// and expiry, or with a reservation reference.
						payment.cardEntry = new CardEntry(cardNumber, cardExpirationDate, autorisationNumber, cardTypeManual);
						if (((cardNumber != null) && (cardExpirationDate != null)) || (autorisationNumber != null)) {
							UiMessages.postMessage(flow.callback, MessageKey.TRANSACTION_IN_PROGRESS, MessageKey.TRANSACTION_IN_PROGRESS,
									flow.transaction, 0, MessageCode.UNKNOWN);

							int status;
							try {
								XPDERequest reqRes = XpdeRequestFactory.buildTransactionRequest(session.responseParser, payment);
								XPDEResponse resultRes = flow.sendRequest(reqRes);
								payment.parseResponse(resultRes);
								payment.parseSecondaryResponse(resultRes);

								if(AppLogger.isEnabled(Level.INFO)) {
									AppLogger.info(ChainedAppender.decode(-7917349505982144425L) + payment.result);
								}

								// Statuses other than 1, 21, 22 and 23 mean refused, with no
								// cancellation. For those four, a non-deferred, non-reservation
								// payment or one already refused is treated as status 1. Deferred
								// and reservation payments otherwise let handleReversalOrCredit
								// decide the status.
								status = flow.handleResultCode();
								if ((status != 1) && (status != 22) && (status != 23) && (status != 21)) {
									payment.cancellationRequired = false;
									payment.resultCode = 1;
								} else if (((paymentKind != PaymentKind.DEFERRED) && (paymentKind != PaymentKind.RESERVATION))
										|| (payment.resultCode == 1)) {
									status = 1;
								} else {
									status = flow.handleReversalOrCredit();
								}

							}catch(Exception e) {
								if(AppLogger.isEnabled(Level.SEVERE)) {
									AppLogger.error(ChainedAppender.decode(-7917349656305999785L) + e);
								}
								status = -1;
							}

							// A negative status is a server error: ERROR, resultCode 1, and the
							// loop ends before the final request. Status 0 skips the authorized
							// block but still sends the final request.
							if (status < 0) {
								// server error
								payment.result = ResultEnumeration.ERROR.xmlValue();
								payment.resultCode = 1;
								break;
							} else if (status > 0) {
								// transaction authorized
								try {

									// When a cancellation is needed, menu choice 1 switches to
									// forced mode (flag, mode 2, status 2, reason); otherwise an
									// authorization message is shown. The follow-up request is
									// sent either way, and processAuthorizationStatus 1 means
									// success (0) while anything else means refused (1).
									if(payment.cancellationRequired) {
										if(flow.handleMenuChoice() == 1) {
											payment.getFlags().setFlag(PaymentFlag.FORCED_BEFORE_CALL);
											//activate force mode
											payment.forcedMode = 2;
											payment.forcedStatus = 2;
											payment.forcedReason = ChainedAppender.decode(-7917356240490864553L);
										}else {
											UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, 
													MessageKey.AUTHORIZATION_IN_PROGRESS.text(paymentLanguage), 
													MessageCode.AUTOR_IN_PROGRESS);
											uiCallback.postUIRequest(uiRequest);
										}

										//Request cancellation to the server
										XPDERequest reqRes = XpdeRequestFactory.buildFollowUpRequest(session.responseParser, payment);
										XPDEResponse resultRes = flow.sendRequest(reqRes);
										payment.parseReversal(resultRes);

										if (flow.processAuthorizationStatus() != 1) {
											payment.resultCode = 1;
										} else {
											payment.resultCode = 0;
										}
									}else if(payment.resultCode == -1) {
										if((payment.result != null) && (payment.result.contentEquals(ResultEnumeration.SUCCESS.xmlValue())))
										{
											payment.resultCode = 0;
										}
									}
								}catch(Exception e) {
									if(AppLogger.isEnabled(Level.SEVERE)) {
										AppLogger.error(ChainedAppender.decode(-7917356253375766441L) + e);
										AppLogger.error(ChainedAppender.decode(-7917349072190447529L));
									}

									// server error
									payment.result = ResultEnumeration.ERROR.xmlValue();
									payment.resultCode = 1;
									break;
								}
							}

							try {
								// Any resultCode still -1 is settled before the final request:
								// SUCCESS result text gives 0, anything else 1.
								if (payment.resultCode == -1) {
									if(AppLogger.isEnabled(Level.SEVERE)) {
										AppLogger.error(ChainedAppender.decode(-7917360307824893865L));
									}
									if((payment.result != null) && (payment.result.contentEquals(ResultEnumeration.SUCCESS.xmlValue())))
									{
										payment.resultCode = 0;
									} else {
										payment.resultCode = 1;
									}
								}

								// The final request carries the payment and its confirmation data.
								// If it fails the payment ends as ERROR with resultCode 1.
								XPDERequest reqRes = XpdeRequestFactory.buildReservationRequest(session.responseParser, payment, payment.confirmationData);
								XPDEResponse resultRes = flow.sendRequest(reqRes);
								payment.parseErrorResponse(resultRes);

								if(AppLogger.isEnabled(Level.INFO)) {
									AppLogger.info(ChainedAppender.decode(-7917360406609141673L) + payment.result);
								}
							}catch(Exception e) {
								if(AppLogger.isEnabled(Level.SEVERE)) {
									AppLogger.error(ChainedAppender.decode(-7917360556932997033L) + e);
								}
								payment.resultCode = 1;
								payment.result = ResultEnumeration.ERROR.xmlValue();
								payment.resultCode = 1;
							}
							// transaction done
							break;
						}
					}

					//Abort transaction
					//Key in a valid Reference
					payment.result = ResultEnumeration.ERROR.xmlValue();
					// Reached when entry was cancelled or gave no usable data. Only the result
					// text is set to ERROR, and resultCode keeps its current value.
					break;
				}
			}catch(Exception  e) {
				// Any unexpected exception marks an existing payment as ERROR and failed. The
				// response is still built below from its resultCode.
				if(payment != null) {
					payment.result = ResultEnumeration.ERROR.xmlValue();
					payment.markFailed();
				}
				if(e.getMessage() != null) {
					AppLogger.error(e.getMessage());
				}
				e.printStackTrace();
			}
		}

		// The global status comes only from resultCode: 0 gives SUCCESS, 1 gives REFUSED, any
		// other value ERROR. payment.result is not consulted here.
		if(payment != null)
		{
			String sGlobalStatus;
			if (payment.resultCode == 0) {
				sGlobalStatus = ResultEnumeration.SUCCESS.xmlValue();
			}else if(payment.resultCode == 1) {
				sGlobalStatus = ResultEnumeration.REFUSED.xmlValue();
			} else {
				sGlobalStatus = ResultEnumeration.ERROR.xmlValue();
			}
			// Among the account and session codes checked here, only MAC_ERROR shows a dialog. Its
			// text uses the parser's language when set, else the device language.
			List<Integer> extendedList = payment.getExtendedResults();
			if((extendedList != null) && (!extendedList.isEmpty())) {
				for(Integer code : extendedList) {

					if((ExtendedResultUtil.matches(ExtendedResult.SYS_UPDATE_NEEDED, code))
							||(ExtendedResultUtil.matches(ExtendedResult.INCORRECT_PASSWORD, code))
							||(ExtendedResultUtil.matches(ExtendedResult.LOCKED_ACCOUNT, code))
							||(ExtendedResultUtil.matches(ExtendedResult.SESSION_TIMEOUT, code))
							||(ExtendedResultUtil.matches(ExtendedResult.AUTHENTICATION_ERROR, code))
							||(ExtendedResultUtil.matches(ExtendedResult.UNKNOWN_ACCOUNT, code))
							||(ExtendedResultUtil.matches(ExtendedResult.NO_ACCESS, code))
							||(ExtendedResultUtil.matches(ExtendedResult.EXPIRED_PASSWORD, code))
							||(ExtendedResultUtil.matches(ExtendedResult.MAC_ERROR, code)))
					{
						if(ExtendedResultUtil.matches(ExtendedResult.MAC_ERROR, code)) {
							UIRequest uiRequest = new UIRequest(ActionType.QUESTION,
									(session.getResponseParser().language == null ? MessageKey.MAC_ERROR.text(UiMessages.resolveLanguage(
											Locale.getDefault().getLanguage(),
											context.getResources().getConfiguration().locale.getCountry()))
											: MessageKey.MAC_ERROR.text(session.getResponseParser().language)), 30L*1000L, false,
									UiMessages.getSingleLabel(UiMessages.resolveLanguage(
											Locale.getDefault().getLanguage(),
											context.getResources().getConfiguration().locale.getCountry())),
									MessageCode.MAC_ERROR);
							uiCallback.postUIRequest(uiRequest);
						}
					}
				}
			}else if(payment.getExtendedResults() == null){
				payment.setExtendedResults(new ArrayList<Integer>());
			}

			// Extended result 30 is added whenever abort was requested during this request.
			if(settings.aborted)
			{
				if(AppLogger.isEnabled(Level.INFO)) {
					AppLogger.info("Add USER_ABORT extended result in the list.");
				}
				payment.addExtendedResult(30);
			}

			// The accepted screen gets a flag telling whether the entry mode was magstripe; any
			// other status shows the declined screen.
			if (sGlobalStatus.contentEquals(ResultEnumeration.SUCCESS.xmlValue()))
			{
				UiMessages.postAccepted(uiCallback, payment, request.getType(),
						payment.entryMode == EntryModeEnumeration.ENTRY_MODE_MAGSTRIPE, false);
			}
			else
			{
				UiMessages.postDeclined(uiCallback, payment, request.getType());
			}

			if(AppLogger.isEnabled(Level.INFO)) {
				AppLogger.info("Final global transaction status: " + sGlobalStatus);
			}

			// The global status computed here overrides whatever buildTransactionResponse set.
			// finalizeResponse runs before the result is delivered.
			TransactionResponse tsresp = buildTransactionResponse(payment, request);
			tsresp.setGlobalStatus(sGlobalStatus);
			StringTable.finalizeResponse(request, tsresp, settings, context, uiCallback);	
			uiCallback.transactionEnded(tsresp);	
		}else {
			// Error response 62 is reported when no payment was created, that is after a fatal
			// validation error.
			uiCallback.transactionEnded(NepClient.createErrorResponse(62));
		}
	}

	@Override
	public void run() {
		try {
			while(true) {
				if(pendingItems.isEmpty()) {
					synchronized(this) {
						// Checked again under the lock, so that a request queued since the
						// check above is not missed.
						if(pendingItems.isEmpty()) {
							wait();
						}
					}
				}else {
					// Runs outside the lock, so the synchronized enqueue methods and abort() stay
					// callable while a long flow or dialog is in progress.
					SylavexRequest request = (SylavexRequest) pendingItems.remove(0);
					processRequest(request);
					if(!pendingItems.isEmpty()) {
						if(AppLogger.isEnabled(Level.SEVERE)) {
							AppLogger.error("[StandAloneClient] - run() there is already a waiting request !!!");
						}
					}
				}
			}
		} catch (InterruptedException e) {
			if(AppLogger.isEnabled(Level.INFO)) {
				AppLogger.info("[StandAloneClient] - Stopped");
			}
		}
	}

	/**
	 * Restores a session from the stored login response for the current store suffix. Without a
	 * session it builds one from lastURL with FIRST_ALIVE balancing. It re-parses the stored
	 * response, restores the time offset and copies the saved EMV headers and currency text into
	 * the parser. Returns true only when a stored response was found and deserialized.
	 */
	public final boolean loadStoredLogin() {
		String loginResponseStr;
		Context loadingContext = context;
		try {
			// An existing session's store identifier picks the store-specific key; without one the
			// base "loginResponse" key is read.
			String sStoreIdentifier = (session != null && session.responseParser != null) ? session.responseParser.storeIdentifier : null;
			loginResponseStr = PreferenceStore.getString(loadingContext, suffixedKey("loginResponse", sStoreIdentifier), null);

			if((loginResponseStr == null) || (loginResponseStr.isEmpty())) {
				return false;
			}

			XPDEResponse resultRes;
			EmvSettings emvSettings;

			if(session == null){
				String[] urlList = new String[]{PreferenceStore.getString(loadingContext, "lastURL", null)};
				session = new NepsaSession(urlList, LoadBalancingAlgorithm.FIRST_ALIVE.getCode(), loadingContext, true);
				session.responseParser = new XpdeResponseParser(null, settings.getDeviceKey(), 
						language, null, null);
			}

			StringReader sr = new StringReader(loginResponseStr); 
			try {
				// Deserialization failure is logged and leads to false, leaving any session
				// created above in place.
				resultRes = NepsaSession.persister.read(XPDEResponse.class, sr);					
			} catch (Exception e) {
				StringDecoder.logDecodedError(-235543697927309L, new StringBuilder(), e, AppLogger.instance);
				resultRes = null;
			}
			if(resultRes != null) {
				session.responseParser.parseResponse(resultRes);
				// A bad timeGAP value is logged but does not make the load fail.
				String loginTimeStr = PreferenceStore.getString(loadingContext, "timeGAP", null);
				if((loginTimeStr != null) && (!loginTimeStr.isEmpty())) {
					try {
						session.responseParser.timeOffset = Long.parseLong(loginTimeStr);
					}catch(Exception e) {
						AppLogger.error("loadStoredLogin() time GAP " + e);
					}
				}					

				//loading last stored files versions for EMV
				emvSettings = loadEmvSettings(sStoreIdentifier);
				session.responseParser.aidHeader = emvSettings.aidHeader;
				session.responseParser.keyHeader = emvSettings.keyHeader;
				session.responseParser.contactlessHeader = emvSettings.contactlessHeader;
				session.responseParser.currencyHeader = emvSettings.currencyHeader;
				session.responseParser.currencyText = emvSettings.currencyList;
				session.responseParser.forbiddenHeader = emvSettings.forbiddenHeader;
				return true;
			} 
			return false;
		} catch (Exception e) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				ErrorLogger2.logException("loadStoredLogin() ", e);
			}
		}
		return false;
	}

	@Override
	public synchronized void startTransaction(TransactionRequest request) {
		if(!pendingItems.isEmpty()) {
			if(AppLogger.isEnabled(Level.SEVERE)) {
				AppLogger.error("[StandAloneClient] - startTransaction() there is already a request in the list!!!");
			}
		}
		pendingItems.add(request);
		notify();
	}

	/**
	 * Always answers with an empty string; UI requests are handled through uiCallback instead.
	 */
	@Override
	public synchronized String startUIRequest(UIRequest uiRequest) {
		return "";
	}

	/**
	 * Only logs at SEVERE; no list is fetched and no callback is invoked.
	 */
	@Override
	public void fetchLocalTransactionList(FetchRequest request) {
		if(AppLogger.isEnabled(Level.SEVERE)) {
			AppLogger.error("fetchLocalTransactionList() not done");
		}
	}

	@Override
	public void setContainer(int container, int[] values) {
		//nothing to do in standalone 
	}

}
