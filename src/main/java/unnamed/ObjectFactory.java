/*
 * Shared singleton that wraps keyset data in a PrimitiveSetCipher and reports Aead as both the
 * target class and the value class of that wrapping.
 */
package unnamed;

import java.util.logging.Logger;

public final class ObjectFactory implements SetWrapper {
    public static final ObjectFactory INSTANCE = new ObjectFactory();
    public static final Logger logger = Logger.getLogger(ObjectFactory.class.getName());

    @Override
    public final Object getPrimitive(KeysetData keyData) {
        return new PrimitiveSetCipher(keyData);
    }

    @Override
    public final Class getTargetClass() {
        return Aead.class;
    }

    @Override
    public final Class getValueClass() {
        return Aead.class;
    }
}
