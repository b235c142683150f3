/*
 * validateKeyset checks keyset data and returns one primitive or throws, and the two getters name
 * the primitive and key classes.
 */
package unnamed;

import java.security.GeneralSecurityException;

/**
 * Checks a keyset and wraps its primitives into one primitive.
 */
public interface KeyTypeManager {
    Object validateKeyset(KeysetData keyset) throws GeneralSecurityException;

    Class getPrimitiveClass();

    Class getKeyClass();
}
