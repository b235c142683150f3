/*
 * A process-wide cache that builds one MessageSchema per class by calling its constructor with
 * that class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One schema per message class, made on first use.
 */
public final class SchemaRegistry {
    public static final SchemaRegistry instance = new SchemaRegistry();

    public final ConcurrentHashMap<Class, MessageSchema> schemas = new ConcurrentHashMap<>();

    public MessageSchema schemaFor(Class messageClass) {
        // computeIfAbsent builds the schema atomically, so concurrent first lookups for a class
        // get the same schema.
        return schemas.computeIfAbsent(messageClass, MessageSchema::new);
    }
}
