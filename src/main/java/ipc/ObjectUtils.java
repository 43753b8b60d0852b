/*
 * Small object helpers. equal is an equality test that tolerates null. ToStringHelper collects
 * name=value pairs through chained addField calls and renders them as SimpleName{a=1, b=2}.
 */
package ipc;

import java.util.ArrayList;
import java.util.List;

import support.ConstructorMarker;

public final class ObjectUtils {

  public static boolean equal(final Object one, final Object two) {
    // Two nulls are equal, a null and a non-null are not, and otherwise the first object's equals
    // decides.
    return one == two || (one != null && one.equals(two));
  }

  public static final class ToStringHelper {

    public final List<String> fields;
    public final Object target;

    public ToStringHelper(Object target, ConstructorMarker unused) {
      if (target == null) {
        throw new NullPointerException("null reference");
      }
      this.target = target;
      this.fields = new ArrayList<String>();
    }

    public final ToStringHelper addField(String name, Object object) {
      fields.add(name + "=" + object);
      return this;
    }

    @Override public final String toString() {
      final StringBuilder stringBuilder = new StringBuilder(100);
      stringBuilder.append(target.getClass().getSimpleName()).append('{');
      int fieldListSize = fields.size();
      for (int i = 0; i < fieldListSize; i++) {
        stringBuilder.append(fields.get(i));
        // The separator goes only between entries: fields a=1 and b=2 give Foo{a=1, b=2}, and no
        // fields give Foo{}.
        if (i < (fieldListSize - 1)) {
          stringBuilder.append(", ");
        }
      }
      stringBuilder.append('}');
      return stringBuilder.toString();
    }
  }
}
