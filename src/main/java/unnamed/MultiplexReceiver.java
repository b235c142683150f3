/*
 * Each broadcast goes to one of ten branches picked by type, and that branch casts target to the
 * class it drives. The branches wrap another receiver for a single forward, report connectivity
 * either as connect and error callbacks or as a status number, and handle USB printer permission
 * and detach. Others track Bluetooth scan, bond and adapter events, forward push activation
 * results over a Flutter MethodChannel, parse an intent for a callback, call an event hook, and
 * finish a pending background-message broadcast. Branches write flags, devices and states into the
 * target and message its Handler. Only the type 5 constructor registers the receiver itself.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.kiosk.R;

import io.ably.flutter.plugin.push.FirebaseMessagingReceiver;
import io.ably.lib.types.ErrorInfo;
import io.flutter.plugin.common.MethodChannel;

/**
 * Receiver shared by several features; {@link #type} selects how a broadcast is handled.
 */
final public class MultiplexReceiver extends BroadcastReceiver {
    /**
     * Type 0 selects the branch that unregisters this receiver from the local broadcast manager
     * and forwards the broadcast to a wrapped receiver.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Fixed at construction, it picks the branch in onReceive and so the class that target is cast
     * to there; a target of another class makes that cast throw ClassCastException.
     */
    public final int type;
    /**
     * Not final, so it can be set after construction; the no-argument constructor leaves it null.
     */
    public Object target;

    /**
     * Type 7 with a null target: branch 7 still parses the error info but skips all forwarding
     * because the push handler is null.
     */
    public MultiplexReceiver() {
        type = 7;
    }

    /**
     * The caller must pair type with a target of the class its branch casts to; any type outside 0
     * to 8 reaches the default Bluetooth branch.
     */
    public MultiplexReceiver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Registers right away with the local broadcast manager for the background-message completion
     * action, so branch 5 runs when that action is sent locally.
     */
    public MultiplexReceiver(FirebaseMessagingReceiver receiver, Context context) {
        this.type = 5;
        this.target = receiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("io.ably.ably_flutter.PUSH_ON_BACKGROUND_MESSAGE_COMPLETE");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 3: {
                // Branch 3 ignores the sticky broadcast replayed at registration; for later ones
                // it parses the intent with the callback's sourceType and sourceId and passes the
                // result to onResult.
                if (!isInitialStickyBroadcast()) {
                    ReceiverCallback callback = (ReceiverCallback) this.target;
                    callback.onResult(IntentParser.parse(context, intent, callback.sourceType,
                            callback.sourceId));
                }
                break;
            }
            case 0: {
                // Unregister first, then forward the broadcast to the wrapped receiver.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
                ((BroadcastReceiver) this.target).onReceive(context, intent);
                break;
            }
            case 8: {
                // Branch 8 serves a USB printer handler: permission results update its device and
                // state, detach closes the connection, and attach is ignored.
                String action = intent.getAction();

                if ("com.flutter_pos_printer.USB_PERMISSION".equals(action)) {
                    UsbPrinterHandler usbPrinterHandler = (UsbPrinterHandler) this.target;

                    // The lock on this receiver keeps two permission results handled here from
                    // interleaving their writes to the handler's device and state.
                    synchronized (this) {
                        UsbDevice device;
                        // From Android 13 the device extra is read through UsbIntentCompat; older
                        // versions use the untyped getParcelableExtra with the key device.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            device = (UsbDevice) UsbIntentCompat.getDevice(intent);
                        } else {
                            device = (UsbDevice) intent.getParcelableExtra("device");
                        }
                        if (intent.getBooleanExtra("permission", false)) {
                            if (device != null) {
                                device.getDeviceId();
                            }
                            if (device != null) {
                                device.getVendorId();
                            }
                            if (device != null) {
                                device.getProductId();
                            }
                            // On grant the handler keeps the device and moves to state 3, and the
                            // same number is sent as the message code, so its Handler sees 3.
                            usbPrinterHandler.device = device;
                            usbPrinterHandler.state = 3;
                            Handler handler = usbPrinterHandler.handler;
                            // Without a Handler the state still changes but no message is sent;
                            // the same holds on the refusal and detach paths.
                            if (handler != null) {
                                Message message = handler.obtainMessage(3);
                                if (message != null) {
                                    message.sendToTarget();
                                }
                            }
                        } else {
                            Context handlerContext = usbPrinterHandler.context;
                            // On refusal a long toast shows the handler's refusal text and the
                            // device name, then state 0 is stored and sent as message 0.
                            String refusedText = handlerContext != null
                                    ? handlerContext.getString(R.string.user_refuse_perm)
                                    : null;
                            Toast.makeText(context, refusedText + ": " + device.getDeviceName(),
                                    Toast.LENGTH_LONG).show();
                            usbPrinterHandler.state = 0;
                            Handler handler = usbPrinterHandler.handler;
                            if (handler != null) {
                                Message message = handler.obtainMessage(0);
                                if (message != null) {
                                    message.sendToTarget();
                                }
                            }
                        }
                    }
                } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                    UsbPrinterHandler usbPrinterHandler = (UsbPrinterHandler) this.target;

                    // Detach acts only when a device was stored earlier; it shows the device_off
                    // text, closes the connection, then stores and sends state 0 as a refusal
                    // does.
                    if (usbPrinterHandler.device != null) {
                        Context handlerContext = usbPrinterHandler.context;
                        Toast.makeText(context,
                                handlerContext != null ? handlerContext.getString(R.string.device_off) : null,
                                Toast.LENGTH_LONG).show();
                        ((UsbPrinterHandler) this.target).closeConnection();
                        UsbPrinterHandler currentHandler = (UsbPrinterHandler) this.target;
                        currentHandler.state = 0;
                        Handler handler = currentHandler.handler;
                        if (handler != null) {
                            Message message = handler.obtainMessage(0);
                            if (message != null) {
                                message.sendToTarget();
                            }
                        }
                    }
                } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                    // Nothing to do when a device is attached.
                }
                break;
            }
            case 7: {
                String action1 = intent.getAction();
                // Branch 7 reads the error info before checking the target, then forwards push
                // events to Dart through the method channel of the handler's activation callbacks.
                ErrorInfo errorInfo = ErrorInfoExtras.parseErrorInfo(intent);
                // Pass these events to the Dart side.
                PushHandler pushHandler = (PushHandler) this.target;
                if (pushHandler != null) {
                    PushActivationCallbacks callbacks =
                            pushHandler.activationCallbacks;
                    MethodChannel channel = callbacks.methodChannel;
                    switch (action1) {
                        case "io.ably.broadcast.PUSH_DEACTIVATE":
                            // Activation and deactivation both notify Dart first and then settle
                            // any pending result: an error info with code 40000 becomes
                            // error("40000", its message, itself), and no error info becomes
                            // success(null).
                            channel.invokeMethod("pushOnDeactivate", errorInfo);
                            if (callbacks.resultForDeactivate != null) {
                                BitUtil.logDebug("vI", "resultForDeactivate received on PUSH_DEACTIVATE_ACTION.");
                                MethodChannel.Result result = callbacks.resultForDeactivate;
                                if (errorInfo != null) {
                                    result.error(String.valueOf(errorInfo.code), errorInfo.message, errorInfo);
                                    // This break leaves only the inner action switch; the outer
                                    // break below ends the branch.
                                    break;
                                }
                                result.success(null);
                                break;
                            }
                            // A missing pending result is only logged, after Dart has already been
                            // notified.
                            BitUtil.logWarning("vI", "resultForDeactivate is null on PUSH_DEACTIVATE_ACTION.");
                            break;
                        case "io.ably.broadcast.PUSH_ACTIVATE":
                            channel.invokeMethod("pushOnActivate", errorInfo);
                            if (callbacks.resultForActivate != null) {
                                BitUtil.logDebug("vI", "resultForActivate received on PUSH_ACTIVATE_ACTION.");
                                MethodChannel.Result result = callbacks.resultForActivate;
                                if (errorInfo != null) {
                                    result.error(String.valueOf(errorInfo.code), errorInfo.message, errorInfo);
                                    break;
                                }
                                result.success(null);
                                break;
                            }
                            BitUtil.logWarning("vI", "resultForActivate is null on PUSH_ACTIVATE_ACTION.");
                            break;
                        case "io.ably.broadcast.PUSH_UPDATE_FAILED":
                            // Update failures have no pending result and are only forwarded.
                            channel.invokeMethod("pushOnUpdateFailed", errorInfo);
                            break;
                        default:
                            BitUtil.logWarning("vI", "Received unknown intent action from receiver: " + action1);
                            break;
                    }
                }
                break;
            }
            case 6: {
                // Branch 6 turns the active network into a status number: 0 when it cannot be
                // read, 1 when nothing is connected, then by type and mobile subtype as in the
                // switch below.
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = null;
                boolean networkInfoRead = false;
                if (connectivityManager != null) {
                    try {
                        activeNetwork = connectivityManager.getActiveNetworkInfo();
                        networkInfoRead = true;
                    } catch (SecurityException ignored) {
                        // Handled like a missing connectivity service.
                    }
                }
                int connectionStatus;
                // networkInfoRead separates not being able to ask (0) from asking and finding no
                // connected network (1).
                if (!networkInfoRead) {
                    connectionStatus = 0;
                } else if (activeNetwork == null || !activeNetwork.isConnected()) {
                    connectionStatus = 1;
                } else {
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            connectionStatus = 2;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                            // Mobile connections are graded by subtype: GPRS and EDGE give 3, the
                            // listed middle group 4, LTE 5, IWLAN 2 as Wi-Fi does, NR 9 or 0, and
                            // any other subtype 6.
                            switch (activeNetwork.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                    connectionStatus = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    connectionStatus = 4;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    connectionStatus = 5;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IWLAN:
                                    connectionStatus = 2;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    // NR is reported as 9 only when AndroidVersion.sdkInt is at
                                    // least Q, and as 0 below it.
                                    if (AndroidVersion.sdkInt >= Build.VERSION_CODES.Q) {
                                        connectionStatus = 9;
                                    } else {
                                        connectionStatus = 0;
                                    }
                                    break;
                                default:
                                    connectionStatus = 6;
                            }
                            break;
                        // WiMAX shares status 5 with LTE, so on Android 12 and higher it also
                        // takes the telephony callback path.
                        case ConnectivityManager.TYPE_WIMAX:
                            connectionStatus = 5;
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            connectionStatus = 7;
                            break;
                        default:
                            connectionStatus = 8;
                    }
                }
                // On Android 12 or higher, an LTE status is re-checked through a telephony callback.
                TelephonyListener telephonyListener = (TelephonyListener) this.target;
                // In this path notifyState is called here only when the try block throws a
                // RuntimeException, and then with 5; otherwise the listener is handed to the
                // NetworkTypeCallback.
                if (AndroidVersion.sdkInt >= Build.VERSION_CODES.S && connectionStatus == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        NetworkTypeCallback telephonyCallback = new NetworkTypeCallback(telephonyListener);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (RuntimeException e) {
                        TelephonyListener.notifyState(telephonyListener, 5);
                    }
                } else {
                    // All other statuses, and every status below Android 12, go straight to the
                    // listener.
                    TelephonyListener.notifyState(telephonyListener, connectionStatus);
                }
                break;
            }
            case 2: {
                // Branch 2 calls handleEvent for every broadcast, whatever its action or extras.
                ServiceHandler callback = (ServiceHandler) this.target;
                callback.handleEvent();
                break;
            }
            case 1: {
                // Branch 1 ignores intents without extras, reports onConnected when the active
                // network is CONNECTED, and otherwise reports an error only if the no-connectivity
                // extra is true.
                if (intent != null && intent.getExtras() != null) {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                    ConnectionCallback listener = (ConnectionListener) this.target;
                    if (activeNetworkInfo != null
                            && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        listener.onConnected();
                    } else {
                        boolean noConnectivity = intent.getBooleanExtra(
                                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                        if (noConnectivity) {
                            // The error carries status 503 and code 80003 as the second and third
                            // constructor arguments; a non-connected state without the extra
                            // reports nothing.
                            ErrorInfo reason = new ErrorInfo(
                                    "No network connection available",
                                    503,
                                    80003);
                            listener.onConnectionError(reason);
                        }
                    }
                }
                break;
            }
            case 4: {
                // Branch 4 compares the action and reads extras by names produced at runtime by
                // StringDecoder.decode from the shared table; the first action records a match,
                // the second ends the scan, the third records bond state.
                String action = intent.getAction();
                String[] table = StringDecoder.table;
                BluetoothScanner bluetoothScanner = (BluetoothScanner) this.target;

                if (StringDecoder.decode(-61711440163269L, table).equals(action)) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(
                            StringDecoder.decode(-61891828789701L, table));
                    if (device != null) {
                        // With a target address the device must match it ignoring case; without
                        // one, BluetoothScanner.matchesName decides by the device name. A match
                        // sets deviceMatched and matchedDevice.
                        if (bluetoothScanner.targetAddress != null) {
                            if (device.getAddress().equalsIgnoreCase(bluetoothScanner.targetAddress)) {
                                bluetoothScanner.deviceMatched = true;
                                bluetoothScanner.matchedDevice = device;
                            }
                        } else if (BluetoothScanner.matchesName(device.getName())) {
                            bluetoothScanner.deviceMatched = true;
                            bluetoothScanner.matchedDevice = device;
                        }
                    }
                } else if (StringDecoder.decode(-62072217416133L, table).equals(action)) {
                    // This branch only sets scanner flags to true and never clears them.
                    bluetoothScanner.scanFinished = true;
                } else if (StringDecoder.decode(-43569498304965L, table).equals(action)) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(
                            StringDecoder.decode(-43840081244613L, table));
                    // Only BOND_NONE and BOND_BONDED set a flag; BOND_BONDING and other states
                    // leave the scanner unchanged.
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            bluetoothScanner.bondNone = true;
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            bluetoothScanner.bonded = true;
                            break;
                    }
                }
                break;
            }
            case 5: {

                FirebaseMessagingReceiver receiver = (FirebaseMessagingReceiver) this.target;

                // Unregister the pending receiver, if any, before handling the intent.
                if (receiver.completeReceiver != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver.completeReceiver);
                    // receiver.completeReceiver is cleared for every action, including unknown ones.
                    receiver.completeReceiver = null;
                }

                String action = intent.getAction();

                // Only the completion action finishes the pending broadcast, and pendingResult is
                // cleared so a repeated completion does not call finish again; any other action is
                // logged.
                if (action.equals("io.ably.ably_flutter.PUSH_ON_BACKGROUND_MESSAGE_COMPLETE")) {
                    BroadcastReceiver.PendingResult pendingResult = receiver.pendingResult;
                    if (pendingResult != null) {
                        // Finish the pending asynchronous broadcast.
                        pendingResult.finish();
                        receiver.pendingResult = null;
                    }
                } else {
                    BitUtil.logWarning("io.ably.flutter.plugin.push.FirebaseMessagingReceiver",
                            "Received unknown intent action: " + action);
                }
                break;
            }
            default: {
                // Any type not listed above, including values outside 0 to 8, lands here and
                // treats target as a BlePlugin.
                BlePlugin blePlugin = (BlePlugin) this.target;
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    Handler handler = blePlugin.handler;
                    if (handler != null) {
                        // An adapter state change posts a JobDispatcher with code 19 to the
                        // plugin's Handler and is dropped when the Handler is null.
                        handler.post(new JobDispatcher(blePlugin, 19));
                    }
                } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {
                    BluetoothDevice device;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From Android 13 the device comes from BluetoothIntentCompat; earlier
                        // versions read the untyped extra.
                        device = (BluetoothDevice) BluetoothIntentCompat.getDevice(intent);
                    } else {
                        device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    }
                    if (device == null) {
                        Log.e("UniversalBlePlugin", "No device found in ACTION_BOND_STATE_CHANGED intent");
                    } else {
                        int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE",
                                Integer.MIN_VALUE);
                        // Integer.MIN_VALUE marks a missing bond-state extra, which is reported as
                        // a failed pairing with the message Failed to Pair.
                        if (bondState != Integer.MIN_VALUE) {
                            // BOND_NONE is logged and reported as unbonded, BOND_BONDED as bonded;
                            // BOND_BONDING and unknown values report nothing.
                            switch (bondState) {
                                case BluetoothDevice.BOND_NONE:
                                    Log.e("UniversalBlePlugin", device.getAddress() + " BOND_NONE");
                                    blePlugin.onBondStateChanged(device.getAddress(), false, null);
                                    break;
                                case BluetoothDevice.BOND_BONDING:
                                    device.getAddress();
                                    break;
                                case BluetoothDevice.BOND_BONDED:
                                    blePlugin.onBondStateChanged(device.getAddress(), true, null);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            blePlugin.onBondStateChanged(device.getAddress(), false, "Failed to Pair");
                        }
                    }
                }
                break;
            }
        }
    }
}
