/*
 * Holds one static int array with a single fixed value, assigned in the static initializer.
 */
package attrs;

public final class AttrIds {
    public static final int[] ids;

    static {
    	ids = new int[] {2130903381};
    }
}
