/*
 * Bridges the Flutter method channel "sylavex" to a SylavexService. When the plugin attaches to
 * the engine, it sets up Sentry once per process through the shared SentryManager.initialized flag
 * and creates the channel. When an activity attaches, the service is built around that channel and
 * the call handler is registered. Calls are therefore only handled while an activity is attached,
 * and the engine attach must come first because activity attach reads the channel. onMethodCall
 * dispatches by method name, reads the arguments, tags the Sentry scope and forwards the call to
 * the service. It replies null on success, and any exception is reported to Sentry and returned to
 * Dart as SYLAVEX_ERROR.
 */
package unnamed

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid

/**
 * Routes calls on the "sylavex" channel to a SylavexService bound to the current activity.
 */
class SylavexPaymentPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Set in onAttachedToEngine; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channel: MethodChannel
    /**
     * Created on each full activity attach; a config-change reattach reuses it and only swaps its
     * activity.
     */
    lateinit var sylavexService: SylavexService

    // ActivityAware override methods
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        LoggingInterceptor.i("SylavexPaymentPlugin", "Plugin attached to activity")
        // The cast requires the host activity to be a FlutterActivity; any other type throws
        // ClassCastException here.
        sylavexService = SylavexService(channel, binding.activity as FlutterActivity)
        channel.setMethodCallHandler(this)
        LoggingInterceptor.d("SylavexPaymentPlugin", "SylavexService initialized and method handler set")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        LoggingInterceptor.d("SylavexPaymentPlugin", "Plugin detached from activity for config changes")
    }

    override fun onDetachedFromActivity() {
        LoggingInterceptor.i("SylavexPaymentPlugin", "Plugin detached from activity")
        // Calls are handled again once an activity attaches.
        channel.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        LoggingInterceptor.d("SylavexPaymentPlugin", "Plugin reattached to activity for config changes")
        // The service keeps its client; its dialogs show on the new activity.
        sylavexService.activity = binding.activity as FlutterActivity
    }

    // FlutterPlugin override methods
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        LoggingInterceptor.i("SylavexPaymentPlugin", "Plugin attached to engine")
        
        // Initialize Sentry only once
        val applicationContext = flutterPluginBinding.applicationContext
        // getAndSet(true) returns the previous value, so only the first engine attach sees false
        // and initializes, while later attaches skip.
        val sentryInitialized = if (SentryManager.initialized.getAndSet(true)) {
            LoggingInterceptor.d("SentryManager", "Sentry already initialized, skipping")
            false
        } else {
            try {
                LoggingInterceptor.i("SentryManager", "Initializing Sentry")
                SentryAndroid.init(applicationContext) { options ->
                    options.dsn = "<SENTRY_DSN>"
                }
                LoggingInterceptor.i("SentryManager", "Sentry initialized successfully")
                // Logger setup has its own try so that a failure there still counts Sentry as
                // initialized.
                try {
                    LoggingInterceptor.i("SentryManager", "LoggingInterceptor initialization ${if (LoggingInterceptor.initialize()) "successful" else "skipped"}")
                    LoggingInterceptor.i("SentryManager", "To capture all logs in Sentry, use LoggingInterceptor.d/i/w/e/v instead of Log.d/i/w/e/v")
                } catch (e: Exception) {
                    LoggingInterceptor.e("SentryManager", "Failed to initialize LoggingInterceptor", e)
                }
                true
            } catch (e: Exception) {
                LoggingInterceptor.e("SentryManager", "Failed to initialize Sentry", e)
                // Clearing the flag after a failed init lets a later engine attach try again.
                SentryManager.initialized.set(false)
                false
            }
        }
        LoggingInterceptor.i("SylavexPaymentPlugin", "Sentry initialization ${if (sentryInitialized) "successful" else "skipped"}")
        
        // The channel exists from here on, but calls reach onMethodCall only after an activity
        // attach sets the handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sylavex")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        LoggingInterceptor.i("SylavexPaymentPlugin", "Plugin detached from engine")
        channel.setMethodCallHandler(null)
    }

    // MethodCallHandler override
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        LoggingInterceptor.d("SylavexPaymentPlugin", "Method called: ${call.method}")
        
        try {
            when (call.method) {
                "login" -> {
                    // Required arguments use !!; a missing one throws, and the catch below returns
                    // SYLAVEX_ERROR.
                    val merchantId = call.argument<String>("merchantId")!!
                    // Only the last four characters are kept for logging, so "ABCDEF12" becomes
                    // "****EF12". An ID of four or fewer characters is fully hidden as "****".
                    val maskedMerchantId = if (merchantId.length > 4) {
                        "*".repeat(merchantId.length - 4) + merchantId.substring(merchantId.length - 4)
                    } else {
                        "****"
                    }
                    // Read as Number, so either an Integer or a Long from Dart converts.
                    val terminalType = call.argument<Number>("terminalType")!!.toInt()
                    val isTest = call.argument<Boolean>("isTest")!!
                    // Falls back to "nepsa1" when the argument is absent or null.
                    val sylavexServer = call.argument<String>("sylavexServer") ?: "nepsa1"
                    
                    LoggingInterceptor.i("SylavexPaymentPlugin", "Login request: merchantId=$maskedMerchantId, terminalType=$terminalType, isTest=$isTest, sylavexServer=$sylavexServer")
                    // These tags attach to Sentry events captured after this point.
                    Sentry.configureScope { scope ->
                        scope.setTag("terminalType", terminalType.toString())
                        scope.setTag("isTest", isTest.toString())
                        scope.setTag("sylavexServer", sylavexServer)
                    }
                    sylavexService.login(terminalType, merchantId, sylavexServer, isTest)
                    // The reply is sent as soon as the service call returns, so it carries no
                    // login outcome.
                    result.success(null)
                    LoggingInterceptor.d("SylavexPaymentPlugin", "Login request sent")
                }
                "logoff" -> {
                    LoggingInterceptor.i("SylavexPaymentPlugin", "Logging off")
                    sylavexService.logoff()
                    result.success(null)
                    LoggingInterceptor.d("SylavexPaymentPlugin", "Logoff request sent")
                }
                "initTransaction" -> {
                    val type = call.argument<Any>("type")!!
                    // The amount is in hundredths, so 1250 is logged as 12.5€.
                    val centimes = call.argument<Number>("centimes")!!.toLong()
                    val transactionId = call.argument<String>("transactionId")
                    val adviceId = call.argument<String>("adviceId")
                    LoggingInterceptor.i("SylavexPaymentPlugin", "Init transaction: type=$type, amount=${centimes/100.0}€, transactionId=${transactionId ?: "N/A"}, adviceId=${adviceId ?: "N/A"}")
                    Sentry.configureScope { scope ->
                        scope.setTag("transactionType", type.toString())
                        scope.setExtra("centimes", centimes.toString())
                        // The transactionId tag is set only when an ID is supplied.
                        transactionId?.let { scope.setTag("transactionId", it) }
                    }
                    sylavexService.initTransaction(type, centimes, transactionId, adviceId)
                    result.success(null)
                    LoggingInterceptor.d("SylavexPaymentPlugin", "Transaction initialization request sent")
                }
                "abortCurrentTransaction" -> {
                    LoggingInterceptor.i("SylavexPaymentPlugin", "Aborting current transaction")
                    sylavexService.abortCurrentTransaction()
                    result.success(null)
                    LoggingInterceptor.d("SylavexPaymentPlugin", "Transaction abort request sent")
                }
                "fetchLocalTransactions" -> {
                    LoggingInterceptor.i("SylavexPaymentPlugin", "Fetching local transactions")
                    sylavexService.fetchLocalTransactions()
                    result.success(null)
                    LoggingInterceptor.d("SylavexPaymentPlugin", "Local transactions fetch request sent")
                }
                "authenticationResponse" -> {
                    val success = call.argument<Boolean>("success")!!
                    LoggingInterceptor.i("SylavexPaymentPlugin", "Authentication response: success=$success")
                    // The Dart side's answer is stored in the shared AuthenticationState rather
                    // than passed to the service.
                    AuthenticationState.response = success
                    result.success(null)
                    LoggingInterceptor.d("SylavexPaymentPlugin", "Authentication response processed")
                }
                else -> {
                    LoggingInterceptor.w("SylavexPaymentPlugin", "Method not implemented: ${call.method}")
                    // Unknown method names get notImplemented instead of an error.
                    result.notImplemented()
                }
            }
        } catch (e: Exception) {
            LoggingInterceptor.e("SylavexPaymentPlugin", "Error processing method call: ${call.method}", e)
            
            // Capture exception in Sentry
            Sentry.captureException(e)
            
            // An exception with no message is still reported, using a fixed fallback text.
            result.error("SYLAVEX_ERROR", e.message ?: "Unknown error occurred", null)
        }
    }
}
