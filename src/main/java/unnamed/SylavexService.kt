/*
 * Bridges channel calls to the one payment client kept in client: login builds it, and every other
 * call uses it. All client work is queued on the single worker thread, so it keeps call order and
 * client is only read or replaced there. login has to come first, because work queued before it
 * reads the uninitialized lateinit property; the resulting exception is caught and logged like any
 * other failure. No call returns a result to its caller.
 */
package unnamed

import com.sylavex.allpos.controller.AllPosClient
import com.sylavex.common.client.controller.NepClient
import com.sylavex.common.client.helper.NepClientHelper
import com.sylavex.common.client.model.ClientType
import com.sylavex.common.client.model.Currency
import com.sylavex.common.client.model.LoadBalancingAlgorithm
import com.sylavex.common.client.model.LoginRequest
import com.sylavex.common.client.model.TransactionRequest
import com.sylavex.common.client.model.TransactionType
import com.sylavex.standalone.controller.StandAloneClient
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.sentry.Sentry
import java.util.concurrent.Executors
import java.util.logging.Logger

/**
 * Runs the "sylavex" channel's calls one after another on a thread of its own, against the payment
 * client that login picks: AllPosClient when an AllPos terminal is connected (USB, Bluetooth or a
 * saved IP terminal), StandAloneClient through NepWEB otherwise. Outcomes reach Dart through the
 * client's callback, AuthState.
 */
class SylavexService(channel: MethodChannel, activity: FlutterActivity) {
    /** The activity that dialogs show on; the plugin hands on a new one after a configuration change. */
    @Volatile
    var activity = activity
        set(value) {
            field = value
            // Keeps AuthState on the same activity. The setter does not run for the initial value,
            // which reaches AuthState through its constructor below.
            callback.activity = value
        }
    private val callback = AuthState(channel, activity)
    /**
     * One thread runs tasks in submission order, so a transaction queued right after login starts
     * only once login has built the client.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var client: NepClient

    fun login(terminalType: Int, merchantId: String, sylavexServer: String, isTest: Boolean) {
        worker.execute {
            try {
                // Takes the first connected terminal of type ALLPOS. It is null when there is
                // none, and null selects StandAloneClient below.
                val terminal = NepClientHelper.getConnectedTerminalList(activity)
                    .firstOrNull { it.clientType == ClientType.ALLPOS }
                val request = LoginRequest(merchantId, null, arrayOf(nepwebUrl(sylavexServer)),
                    LoadBalancingAlgorithm.FIRST_ALIVE, terminal)
                request.terminalIp = terminal?.ip
                request.setTerminalType(terminalType)
                LoggingInterceptor.i(TAG, "Login through ${terminal?.toHumanReadableString() ?: "NepWEB"}")
                // Reading an uninitialized lateinit property throws, so this check guards the
                // first login. Later logins interrupt the client they replace.
                if (this::client.isInitialized) {
                    client.interrupt()
                }
                client = if (terminal != null) {
                    // isTest is passed negated here but as-is to StandAloneClient; keep both calls
                    // in step if the flag changes.
                    AllPosClient(callback, LOGGER, activity.applicationContext, !isTest)
                } else {
                    // Only this client gets start(), and it gets it before login is called on it.
                    StandAloneClient(callback, LOGGER, isTest, activity.applicationContext).apply { start() }
                }
                client.login(request)
            } catch (e: Exception) {
                LoggingInterceptor.e(TAG, "Login failed", e)
            }
        }
    }

    fun logoff() = report(0) { client.logoff() }

    /**
     * The amount is in hundredths of euro; type names a TransactionType. For a cancelling type the
     * transactionId also names the transaction to cancel.
     */
    fun initTransaction(type: Any, centimes: Long, transactionId: String?, adviceId: String?) {
        // The request is built on the calling thread. An unknown type name makes valueOf throw
        // IllegalArgumentException here, before anything is queued.
        val request = TransactionRequest()
        request.setType(TransactionType.valueOf(type.toString()))
        // Example: 12.50 EUR is passed as 1250.
        request.setAmount(centimes)
        request.currency = Currency("EUR", 2, 978)
        request.merchantTransactionId = transactionId
        // Example: type VOID with transactionId T1 sets both the merchant id and the reference id
        // to T1. A type outside CANCELLING_TYPES sets only the merchant id.
        if (request.type in CANCELLING_TYPES) request.refMerchantTransactionId = transactionId
        request.adviceId = adviceId
        worker.execute {
            try {
                client.startTransaction(request)
            } catch (e: Exception) {
                LoggingInterceptor.e(TAG, "Transaction failed", e)
            }
        }
    }

    /** Also ends a UI request that waits, so that the client sees the abort. */
    fun abortCurrentTransaction() = report(1) {
        // The client gets the abort before AuthState cancels its waiting request.
        client.abort()
        callback.cancel()
    }

    fun fetchLocalTransactions() = report(2) { client.fetchLocalTransactionList() }

    /** Runs the work in turn; a failure goes to Sentry tagged with ErrorScopeCallback's operation. */
    private fun report(operation: Int, work: () -> Unit) {
        // Operation ids in use are 0 for logoff, 1 for abort and 2 for the local list fetch. They
        // only tag the log line and the Sentry scope.
        worker.execute {
            try {
                work()
            } catch (e: Exception) {
                LoggingInterceptor.e(TAG, "Operation $operation failed", e)
                Sentry.withScope(ErrorScopeCallback(operation, e))
            }
        }
    }

    /** The named NepWEB server, unless the local server setting points elsewhere (SoapChannel). */
    private fun nepwebUrl(sylavexServer: String): String =
        System.getProperty(SoapChannel.LOCAL_SERVER_PROPERTY) ?: "https://$sylavexServer/nepweb/xpde"

    private companion object {
        const val TAG = "SylavexService"
        val LOGGER: Logger = Logger.getLogger("Sylavex")
        val CANCELLING_TYPES = setOf(TransactionType.VOID, TransactionType.VAD_VOID, TransactionType.VOID_VAD,
            TransactionType.REVERSAL, TransactionType.REVERSAL_VAD, TransactionType.REVERSAL_MOTO,
            TransactionType.REVERSAL_WALLET_WIZEO)
    }
}
