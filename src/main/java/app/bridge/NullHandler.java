/*
 * Holds one shared EventHandler in INSTANCE; its handle method accepts any Event and never returns
 * normally.
 */
package app.bridge;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

public final class NullHandler implements EventHandler {
    public static final EventHandler INSTANCE = new NullHandler();

    @Override
    public final void handle(Event msg) {
        // Always fails with a NullPointerException
        throw null;
    }
}
