/*
 * Lazily creates one shared FontLoader that owns a FontRegistry. getInstance uses double-checked
 * locking, and the volatile field lets the unlocked check see a fully built instance.
 */
package unnamed;

public final class FontLoader extends FontLoaderBase {

    public static volatile FontLoader instance;
    
    public final FontRegistry registry = new FontRegistry();

    public FontLoader() {
        super(0);
    }

    /**
     *  Get reference to FontLoader instance
     * @return FontLoader instance
     */
    public static FontLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (FontLoader.class) {
            if (instance == null) {
                instance = new FontLoader();
            }
        }
        return instance;
    }

}
