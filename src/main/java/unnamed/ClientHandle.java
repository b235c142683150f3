/*
 * Holds a registry and an id that is fixed at construction and can be read only through getId.
 */
package unnamed;

/**
 * The handle a client is registered under.
 */
public final class ClientHandle {
  public final ClientRegistry registry;
  private final long id;

  public ClientHandle(ClientRegistry registry, long id) {
    this.registry = registry;
    this.id = id;
  }

  public long getId() {
    return id;
  }
}
