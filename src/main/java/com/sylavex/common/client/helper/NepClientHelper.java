/*
 * Finds payment terminals the device can reach and stores manually entered IP terminals.
 * getConnectedTerminalList checks one USB device first: some models are reported directly as
 * ALLPOS, while any other is opened as a card reader after a blocking permission prompt and asked
 * for its serial number. It then adds bonded Bluetooth devices, sorted into types by name, and
 * finally the IP terminals read from the "ipPrefs" shared preferences, which setIpTerminalList
 * writes as two parallel semicolon-separated strings. The device, permission intent and receiver
 * are static fields shared between calls, so registerPermissionReceiver must run before
 * requestUsbPermission.
 */
package com.sylavex.common.client.helper;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.BluetoothScanner;
import unnamed.ErrorLogger2;
import unnamed.Frame;
import unnamed.ReceiverCompat;
import unnamed.UsbCardReader;
import unnamed.UsbDeviceFinder;
import unnamed.UsbPermissionReceiver;

public class NepClientHelper {

  /**
   * USB device found by the latest getConnectedTerminalList call; null when none was found.
   */
  public static UsbDevice usbDevice;

  /**
   * Broadcast sent when the user answers the USB permission prompt; created by
   * registerPermissionReceiver and used by requestUsbPermission.
   */
  public static PendingIntent permissionIntent;

  /**
   * Also the monitor that requestUsbPermission waits on; each registration replaces it with a new
   * instance.
   */
  public static UsbPermissionReceiver permissionReceiver;

  public static final AppLogger logger = AppLogger.INSTANCE;

  /**
   * Must come before requestUsbPermission, which unregisters this receiver on both of its paths,
   * so every permission request needs a fresh registration.
   */
  public static void registerPermissionReceiver(final Context context) {
    permissionReceiver = new UsbPermissionReceiver(3);
    IntentFilter filter = new IntentFilter("com.sylavex.mpos.USB_PERMISSION");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ReceiverCompat.registerReceiver(context, permissionReceiver, filter);
    } else {
      context.registerReceiver(permissionReceiver, filter);
    }
    // The intent's action matches the filter above, so the system's permission answer reaches
    // permissionReceiver.
    permissionIntent = PendingIntent.getBroadcast(context, 0,
        new Intent("com.sylavex.mpos.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Blocks the caller until the receiver is notified, then rechecks hasPermission rather than
   * reading the broadcast, so the result is whatever the manager reports afterwards.
   */
  public static boolean requestUsbPermission(final Context context,
  final UsbDevice device) {
    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    boolean permitted = false;

    if (usbManager.hasPermission(device)) {
      logger.info(
          "permission already granted for USB device: " + device);
      // Unregistered even when no prompt was shown, keeping the register-then-request pairing the
      // same on both paths.
      context.unregisterReceiver(permissionReceiver);
      permitted = true;
    } else {
      logger.info("requesting permission for USB device: " + device);
      // wait until the permission receiver notifies the user's answer
      synchronized (permissionReceiver) {
        // Requesting while holding the monitor means that a notify sent under the same monitor
        // cannot arrive before wait() releases it.
        usbManager.requestPermission(device, permissionIntent);
        try {
          // An interrupt ends the wait silently; the hasPermission check below still decides the
          // result.
          permissionReceiver.wait();
        } catch (InterruptedException ignored) {
        }
      }
      context.unregisterReceiver(permissionReceiver);
      permitted = usbManager.hasPermission(device);
    }
    return permitted;
  }

  /**
   * Returns null when the reader sends no ACK, sends nothing within 10 seconds, answers with
   * another message code or the serial number cannot be read; any other exception is printed and
   * also gives null.
   */
  public static ConnectedTerminal readConnectedTerminal(UsbCardReader cardReader) {
    ConnectedTerminal terminal = null;
    try {
      // ask the card reader for its information
      Byte ack = cardReader.sendFrame(new Frame(true, Frame.STX, 49, 53, 49, Frame.ETX, 0));
      // 6 is the ACK control byte
      if (ack != null && ack == 6) {
        Frame frame = cardReader.receiveFrame(10000L);
        if (frame == null) {
          return null;
        }
        String code = ErrorLogger2.getMessageCode(frame);
        // The reply's message code must equal "15", compared as text.
        if (code.equalsIgnoreCase(Integer.toString(15))) {
          String serialNumber = null;
          try {
            serialNumber = ErrorLogger2.getSerialNumber(frame);
            if (logger != null && AppLogger.isLoggable(Level.ALL)) {
              logger.info("Serial Number : " + serialNumber);
            }
            // A reader found this way is reported as an MPOS terminal over USB, identified by its
            // serial number.
            terminal = new ConnectedTerminal(Connectivity.USB, ClientType.MPOS, serialNumber);
          } catch (Exception e) {
            if (logger != null && AppLogger.isLoggable(Level.ALL)) {
              logger.warn("Unable to extract an information from GetInformation");
            }
          }
        } else {
          if (logger != null && AppLogger.isLoggable(Level.ALL)) {
            logger.warn("Unexpected message received from the card reader");
          }
        }
      } else {
        if (logger != null && AppLogger.isLoggable(Level.ALL)) {
          logger.warn("No acknowledge received from the card reader");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return terminal;
  }

  /**
   * Returns a non-null list ordered USB, then Bluetooth, then IP; failures in the USB and
   * Bluetooth lookups are caught so the later sources still run. It can block for a long time
   * because of the permission prompt and connection polling.
   */
  public static List<ConnectedTerminal> getConnectedTerminalList(Context context) {
    List<ConnectedTerminal> connectedTerminalList = new ArrayList<>();
    ConnectedTerminal usbTerminal = null;
    List<ConnectedTerminal> btTerminalList = null;
    if (logger != null && AppLogger.isLoggable(Level.INFO)) {
      logger.info("Init USB connection...");
    }
    try {
      UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
      usbDevice = UsbDeviceFinder.findUsbDevice(usbManager, logger);
      if (usbDevice != null) {
        // these devices are handled as ALLPOS terminals, the others are queried as card readers
        if (UsbDeviceFinder.isSupportedDevice(usbDevice) || (usbDevice.getVendorId() == 4660 && usbDevice
          .getProductId() == 257)) {
          // The product name is upper-cased when present; otherwise the terminal is created
          // without one.
          if (usbDevice.getProductName() != null) {
            usbTerminal =
                new ConnectedTerminal(Connectivity.USB, ClientType.ALLPOS, usbDevice.getProductName().toUpperCase());
          } else {
            usbTerminal =
                new ConnectedTerminal(Connectivity.USB, ClientType.ALLPOS, null);
          }
        } else {
          // Permission is only requested for devices that will be opened as card readers.
          registerPermissionReceiver(context);
          // On refusal the method pauses 1 s and adds no USB terminal.
          if (!requestUsbPermission(context, usbDevice)) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          } else {
            UsbCardReader cardReader = new UsbCardReader(usbDevice, usbManager, logger);
            cardReader.start();
            // Polls every 500 ms, with no time limit, until the reader thread sets connected or
            // connectionFailed.
            while (!(cardReader.connected || cardReader.connectionFailed)) {
              try {
                Thread.sleep(500);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            if (cardReader.connected) {
              usbTerminal = readConnectedTerminal(cardReader);
            } else {
              // On a failed connection it pauses 1 s and adds no USB terminal.
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (usbTerminal != null) {
      connectedTerminalList.add(usbTerminal);
    }
    if (logger != null && AppLogger.isLoggable(Level.ALL)) {
      logger.info("Get bounded Bluetooth device list...");
    }
    try {
      BluetoothAdapter mBluetoothAdapter = null;
      try {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      } catch (Exception e) {
        if (logger != null && AppLogger.isLoggable(Level.ALL)) {
          logger.warn("An exception occurred when trying to retrieve the Bluetooth adapter.");
        }
        e.printStackTrace();
        // Gives this thread a Looper and retries once; if the thread already has a Looper, prepare
        // throws and the outer catch skips Bluetooth entirely.
        Looper.prepare();
        try {
          mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e2) {
          if (logger != null && AppLogger.isLoggable(Level.ALL)) {
            logger.warn("An exception occurred when trying to retrieve the Bluetooth adapter.");
          }
          e2.printStackTrace();
        }
      }

      if (mBluetoothAdapter != null) {
        // With Bluetooth off no Bluetooth terminals are added, but IP terminals are still read
        // below.
        if (!mBluetoothAdapter.isEnabled()) {
          if (logger != null && AppLogger.isLoggable(Level.ALL)) {
            logger.warn("Bluetooth not activated...");
          }
        } else {
          if (logger != null && AppLogger.isLoggable(Level.ALL)) {
            logger.info("Bluetooth activated.");
          }
          ArrayList<String> bondedDeviceList = BluetoothScanner.getBondedDeviceNames(logger, mBluetoothAdapter);

          if (bondedDeviceList.size() >= 1) {
            for (String deviceName : bondedDeviceList) {
              // Names are upper-cased with the default locale: one containing "NEP-" is ALLPOS,
              // otherwise one containing "MOB85" or "MOB95" is MOBY, and anything else is MPOS;
              // e.g. "nep-12" gives ALLPOS.
              ConnectedTerminal terminal = deviceName.toUpperCase(Locale.getDefault()).contains("NEP-") ?
                  new ConnectedTerminal(Connectivity.BT, ClientType.ALLPOS, deviceName)
                  : (deviceName.toUpperCase(Locale.getDefault()).contains("MOB85") || deviceName.toUpperCase(Locale.getDefault()).contains("MOB95")) ? new ConnectedTerminal(Connectivity.BT, ClientType.MOBY, deviceName) :
                  new ConnectedTerminal(Connectivity.BT, ClientType.MPOS, deviceName);
              // Created lazily, so it stays null when no devices are bonded and the merge below is
              // skipped.
              if (btTerminalList == null) {
                btTerminalList = new ArrayList<>();
              }
              btTerminalList.add(terminal);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (btTerminalList != null) {
      for (ConnectedTerminal terminal : btTerminalList) {
        connectedTerminalList.add(terminal);
      }
    }

    // Appended last; a null result means no valid entries are stored or the two stored lists
    // differ in length.
    List<ConnectedTerminal> ipTerminalList = getIpTerminalList(context);
    if(ipTerminalList != null){
      for(ConnectedTerminal ipTerminal : ipTerminalList){
        connectedTerminalList.add(ipTerminal);
      }
    }

    return connectedTerminalList;
  }

  /**
   * Returns null rather than an empty list when either key is missing or no valid pair exists.
   */
  public static List<ConnectedTerminal> getIpTerminalList(Context context){
    List<ConnectedTerminal> ipTerminalList = null;

    String ipValuesString = context.getSharedPreferences("ipPrefs", Context.MODE_PRIVATE).getString("ipValues", null);
    String labelValuesString = context.getSharedPreferences("ipPrefs", Context.MODE_PRIVATE).getString("ipLabels", null);

    if(ipValuesString != null && labelValuesString != null){
      // String.split drops trailing empty strings but keeps inner ones, e.g. "a;;b" gives three
      // entries with an empty middle one, which is skipped below.
      String[] ipValuesSplit = ipValuesString.split(";");
      String[] labelValuesSplit = labelValuesString.split(";");

      // Entries are paired by index, so differing counts make the whole stored list unusable and
      // nothing is returned.
      if(ipValuesSplit.length == labelValuesSplit.length){
        for(int i = 0; i < ipValuesSplit.length; i++){
          // A pair with an empty ip or label is skipped while the other pairs are kept.
          if(ipValuesSplit[i] != null && labelValuesSplit[i] != null && !ipValuesSplit[i].isEmpty() && !labelValuesSplit[i].isEmpty()) {
            // The label is percent-decoded to undo the Uri.encode in setIpTerminalList; the ip is
            // used as stored.
            ConnectedTerminal connectedTerminal = new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, Uri.decode(labelValuesSplit[i]), ipValuesSplit[i]);
            if(ipTerminalList == null){
              ipTerminalList = new ArrayList<>(ipValuesSplit.length);
            }
            ipTerminalList.add(connectedTerminal);
          }
        }
      }
    }
    return ipTerminalList;
  }

  /**
   * Only entries with non-empty ip and label are joined with ";", so both keys keep the same
   * count; labels are percent-encoded, so a ";" in one stays in it. With none (or a null list),
   * nothing is written and the stored list stays as it was.
   */
  public static void setIpTerminalList(Context context, List<ConnectedTerminal> ipTerminalList){
    String ipValuesString = null, labelValuesString = null;

    if(ipTerminalList != null){
      for(ConnectedTerminal connectedTerminal : ipTerminalList){
        if(connectedTerminal.getIp() != null && connectedTerminal.getLabel() != null && !connectedTerminal.getIp().isEmpty() && !connectedTerminal.getLabel().isEmpty()){
          if(ipValuesString != null){
            ipValuesString += ";" + connectedTerminal.getIp();
            labelValuesString += ";" + Uri.encode(connectedTerminal.getLabel());
          } else {
            ipValuesString = connectedTerminal.getIp();
            labelValuesString = Uri.encode(connectedTerminal.getLabel());
          }
        }
      }
    }

    // Both strings are set together, so this only tests that at least one entry was valid.
    if(ipValuesString != null && labelValuesString != null){
      // Each key is written through its own editor with an asynchronous apply, so the two keys are
      // saved in two separate commits.
      SharedPreferences.Editor baseEditor = context.getSharedPreferences("ipPrefs", Context.MODE_PRIVATE).edit();
      baseEditor.putString("ipValues", ipValuesString);
      baseEditor.apply();

      SharedPreferences.Editor labelEditor = context.getSharedPreferences("ipPrefs", Context.MODE_PRIVATE).edit();
      labelEditor.putString("ipLabels", labelValuesString);
      labelEditor.apply();
    }

  }
}
