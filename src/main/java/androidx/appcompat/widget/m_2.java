package androidx.appcompat.widget;

/**
 * The logged-in user as the login screen shows and stores it: b is the display name, c the auth
 * key.
 */
public class m_2 {
    public Object b;
    public Object c;

    public m_2(Object displayName, Object authKey) {
        this.b = displayName;
        this.c = authKey;
    }
}
