package app.bridge;

import u5.a_2;
import u5.b_2;

public final class NullHandler implements b_2 {
    /**
     * Stateless, so this single shared instance can serve every caller.
     */
    public static final b_2 INSTANCE = new NullHandler();

    @Override
    public final void a(a_2 msg) {
        // Always fails with a NullPointerException
        throw null;
    }
}
