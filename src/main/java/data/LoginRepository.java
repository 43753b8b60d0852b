package data;

/**
 * Shared by every LoginViewModel: LoginViewModelFactory creates the one instance.
 */
public class LoginRepository {

    public static LoginRepository instance;

    public LoginDataSource dataSource;

    public LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
