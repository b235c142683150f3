/*
 * Supports only Keyset. The constructor rejects every other class, and both methods cast their
 * arguments to Keyset.
 */
package unnamed;

import java.util.Collections;

/**
 * Reads and writes the fields of one message class.
 */
public final class MessageSchema {
    public final Class messageClass;

    public MessageSchema(Class messageClass) {
        if (messageClass != Keyset.class) {
            throw new IllegalArgumentException("No schema for " + messageClass.getName());
        }
        this.messageClass = messageClass;
    }

    /**
     * Set fields of other overwrite those of message; repeated fields are appended.
     */
    public void mergeFrom(Object message, Object other) {
        Keyset to = (Keyset) message;
        Keyset from = (Keyset) other;
        // A primary key id of 0 counts as unset, so a source with id 0 keeps the target's id;
        // target 5 merged with source 0 stays 5.
        if (from.primaryKeyId != 0) {
            to.primaryKeyId = from.primaryKeyId;
        }
        // Keys are appended in order without removing duplicates; a target already passed to
        // makeImmutable throws UnsupportedOperationException here.
        to.keys.addAll(from.keys);
    }

    public void makeImmutable(Object message) {
        Keyset keyset = (Keyset) message;
        // Wraps the list in a read-only view, so any later add through keys throws.
        keyset.keys = Collections.unmodifiableList(keyset.keys);
    }
}
