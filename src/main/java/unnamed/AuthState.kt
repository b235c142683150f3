/*
 * Handles one waiting request at a time. postUIRequest clears the shared answer and installs a
 * fresh latch. It then either polls for the authentication response, or posts an ActionRunnable
 * with a new DialogHolder and waits on the latch. Button and item handlers call choose, which sets
 * the answer before releasing the latch, while cancel releases it with no answer. Outcome
 * callbacks convert their result with Assertions.toMap on the calling thread and post it to the UI
 * thread. Login and transaction outcomes also clear the abort flag.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.widget.EditText
import com.sylavex.common.client.callback.ActionType
import com.sylavex.common.client.callback.UICallback
import com.sylavex.common.client.callback.UIRequest
import com.sylavex.common.client.model.FetchResponse
import com.sylavex.common.client.model.LoginResponse
import com.sylavex.common.client.model.TerminalInformation
import com.sylavex.common.client.model.TransactionResponse
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The payment clients' UICallback. Their outcomes go to Dart on the "sylavex" channel, under the
 * name of the callback method. A UI request runs on the client's thread and waits for its answer:
 * Dart answers an authentication request, a message is only posted, and a question, menu or key
 * entry is asked in a native dialog. A key entry answers "label;typed text".
 */
class AuthState(@JvmField val channel: MethodChannel, @Volatile var activity: Activity) : UICallback {
    @Volatile
    private var answered = CountDownLatch(0)

    @Volatile
    private var answer: String? = null

    @Volatile
    private var dialogHolder: DialogHolder? = null

    /** Set by an abort during a prompt: the prompts that follow, up to the outcome, answer nothing. */
    @Volatile
    private var aborted = false

    override fun loginEnded(result: LoginResponse) {
        aborted = false
        send("loginEnded", result)
    }

    override fun transactionEnded(result: TransactionResponse) {
        aborted = false
        send("transactionEnded", result)
    }

    override fun fetchLocalTransactionListEnded(result: FetchResponse) = send("fetchLocalTransactionListEnded", result)

    override fun getTerminalInformationEnded(result: TerminalInformation) = send("getTerminalInformationEnded", result)

    private fun send(method: String, result: Any) {
        LoggingInterceptor.i(TAG, "$method: $result")
        val map = Assertions.toMap(result)
        activity.runOnUiThread { channel.invokeMethod(method, map) }
    }

    override fun postUIRequest(request: UIRequest): String? {
        LoggingInterceptor.d(TAG, "UI request: ${request.actionType}")
        if (!request.authNeeded && request.actionType == ActionType.MESSAGE) {
            // A plain message is posted and answered at once with an empty string, even while
            // aborted.
            activity.runOnUiThread(UiRequestDispatcher(request, this, 1))
            return ""
        }
        if (aborted) {
            return null
        }
        val latch = CountDownLatch(1)
        answer = null
        answered = latch
        // A request that gives no timeout waits until it is answered or cancelled.
        val deadline = if (request.timeoutMs > 0) System.currentTimeMillis() + request.timeoutMs else Long.MAX_VALUE
        if (request.authNeeded) {
            AuthenticationState.response = null
            activity.runOnUiThread(UiRequestDispatcher(request, this, 0))
            // Checks every 10 ms. The loop ends on a response, at the deadline, or when cancel
            // counts the latch down.
            while (AuthenticationState.response == null && System.currentTimeMillis() < deadline
                && !latch.await(10, TimeUnit.MILLISECONDS)) {
                // Polls for Dart's authenticationResponse.
            }
            // An accepted authentication takes the first choice; a refused one, a cancel or a
            // timeout answers nothing.
            return if (AuthenticationState.response == true && latch.count > 0) request.labelList?.firstOrNull() ?: "" else null
        }
        // The holder is kept so that cancel can close the dialog from another thread.
        val holder = DialogHolder()
        dialogHolder = holder
        activity.runOnUiThread(ActionRunnable(holder, this, request, 8))
        // A deadline already passed gives a negative wait, which returns at once. On timeout the
        // dialog closes, and the answer cleared above stays null unless a choice landed first.
        if (!latch.await(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
            dismiss(holder)
        }
        return answer
    }

    /** Ends the UI request that waits, as if it had timed out, and closes its dialog. */
    fun cancel() {
        // The abort is recorded only when a request was waiting, so a cancel between requests
        // leaves later prompts working.
        aborted = answered.count > 0
        answer = null
        answered.countDown()
        dialogHolder?.let { dismiss(it) }
    }

    private fun dismiss(holder: DialogHolder) {
        activity.runOnUiThread { holder.dialog?.dismiss() }
    }

    private fun choose(choice: String?) {
        // The answer is written before the count-down, so the waiting thread reads it after await
        // returns.
        answer = choice
        answered.countDown()
    }

    /**
     * The dialog of a question (its choices as buttons), a menu (its choices as items) or a key
     * entry (an input field, answered "label;text").
     */
    fun buildDialog(request: UIRequest): Dialog {
        val labels = request.labelList ?: emptyArray()
        val positive = labels.getOrNull(0) ?: activity.getString(android.R.string.ok)
        val negative = labels.getOrNull(1)
        // The dialog is not cancelable, so only a button or item ends it, apart from cancel or a
        // timeout dismissing it.
        val builder = AlertDialog.Builder(activity).setCancelable(false)
        // Any action type other than menu or key entry is a question. The first label, or the
        // system OK, answers with that label. The second label, or the system cancel, answers with
        // that label or null.
        when (request.actionType) {
            ActionType.MENU -> builder.setTitle(request.message)
                .setItems(labels) { _, which -> choose(labels[which]) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> choose(null) }
            // For example, labels ["OK", "Clear"] with "1234" typed answer "OK;1234" or
            // "Clear;1234". With no second label, the system cancel button answers null.
            ActionType.KEYS_ENTRY -> {
                val input = EditText(activity)
                builder.setMessage(request.message).setView(input)
                    .setPositiveButton(positive) { _, _ -> choose("$positive;${input.text}") }
                    .setNegativeButton(negative ?: activity.getString(android.R.string.cancel)) { _, _ ->
                        choose(negative?.let { "$it;${input.text}" })
                    }
            }
            else -> builder.setMessage(request.message)
                .setPositiveButton(positive) { _, _ -> choose(positive) }
                .setNegativeButton(negative ?: activity.getString(android.R.string.cancel)) { _, _ -> choose(negative) }
        }
        return builder.create()
    }

    private companion object {
        const val TAG = "SylavexCallback"
    }
}
