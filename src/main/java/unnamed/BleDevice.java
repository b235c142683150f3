package unnamed;

/**
 * A device a Bluetooth LE scan found.
 */
public class BleDevice {
    public final String name;
    public final String address;

    public BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
