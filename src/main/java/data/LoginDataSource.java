package data;

/**
 * Source of login data for LoginRepository. The login request itself is sent by LoginViewModel.
 */
public class LoginDataSource {
}
