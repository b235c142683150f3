package unnamed;

/**
 * A named, versioned API feature a call needs from the service.
 */
public class ApiFeature {
    public final String name;
    public final long version;

    public ApiFeature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
