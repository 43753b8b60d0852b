package data;

/**
 * Outcome of reading a login reply: Success with the user, or Error with the cause.
 */
public class LoginResult {

    public static final class Success<T> extends LoginResult {
        public T data;

        public Success(T data) {
            this.data = data;
        }
    }

    public static final class Error extends LoginResult {
        public Exception error;

        public Error(Exception error) {
            this.error = error;
        }
    }
}
