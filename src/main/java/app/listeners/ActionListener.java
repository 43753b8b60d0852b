/*
 * Callback contract that hands an action name and its Bundle of extras to the implementer.
 */
package app.listeners;

import android.os.Bundle;

public interface ActionListener {
    void onAction(String action, Bundle bundle);
}
