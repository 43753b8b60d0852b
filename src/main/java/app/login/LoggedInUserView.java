package app.login;

/**
 * The logged-in user as the login screen shows and stores it: the display name and the auth key.
 */
public class LoggedInUserView {
    public String displayName;
    public String authKey;

    public LoggedInUserView(String displayName, String authKey) {
        this.displayName = displayName;
        this.authKey = authKey;
    }
}
