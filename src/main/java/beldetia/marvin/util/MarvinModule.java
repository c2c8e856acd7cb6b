package beldetia.marvin.util;

/**
 * Loads modules by class name.
 */
public class MarvinModule {

    /**
     * Creates an instance of the named class with its no-argument
     * constructor.
     *
     * @throws IllegalArgumentException if the class cannot be loaded
     */
    public static Object load(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(
                    "Cannot load module " + className, e);
        }
    }
}
