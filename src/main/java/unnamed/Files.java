package unnamed;

/**
 * Kotlin's null checks of parameters and of values from Java.
 */
public final class Files {
  private Files() {
  }

  public static void checkParameterNotNull(Object value, String name) {
    if (value == null) {
      throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
    }
  }

  public static void checkValueNotNull(Object value, String expression) {
    if (value == null) {
      throw new NullPointerException(expression + " must not be null");
    }
  }
}
