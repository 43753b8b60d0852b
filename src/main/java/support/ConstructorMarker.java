package support;

/**
 * Marks a constructor kept for internal callers; it has no instances and is always passed as null.
 */
public final class ConstructorMarker {

  private ConstructorMarker() {
  }
}
