package unnamed;

import java.util.UUID;

/**
 * The Bluetooth service UUIDs the receipt printer plugin connects with.
 */
public final class BluetoothUuids {

    /** The Serial Port Profile, which Bluetooth ESC/POS printers offer. */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothUuids() {
    }
}
