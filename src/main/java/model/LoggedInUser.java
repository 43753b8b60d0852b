package model;

/**
 * The user the login reply names, with the auth token the server issued.
 */
public class LoggedInUser {
    public String username;
    public String fullName;
    public String token;

    public LoggedInUser(String username, String fullName, String token) {
        this.username = username;
        this.fullName = fullName;
        this.token = token;
    }
}
