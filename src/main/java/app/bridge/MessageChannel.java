/*
 * Declares a channel keyed by name: send returns a Response, while both notify methods return
 * nothing.
 */
package app.bridge;

import android.os.Bundle;

public interface MessageChannel {

    Response send(String name, Request request);
    void notify(String name, String what, Object obj);
    void notifyWithBundle(String name, String type, Bundle bundle);

    interface Request {}
    interface Response {}
}
