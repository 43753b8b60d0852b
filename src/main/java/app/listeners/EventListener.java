/*
 * Callback contract that hands an event name and its Bundle of parameters to the implementer.
 */
package app.listeners;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle bundle);
}
