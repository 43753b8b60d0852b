package app.login;

import a1.n_2;
import a1.p_2;

import data.LoginDataSource;
import data.LoginRepository;

public class LoginViewModelFactory implements p_2
{

    @Override
    public <T extends n_2> T a(Class<T> modelClass)
    {
        // Only LoginViewModel or one of its supertypes is accepted. Any other class throws.
        if (modelClass.isAssignableFrom(LoginViewModel.class))
        {
            LoginDataSource loginDataSource = new LoginDataSource();
            // The repository is created once and shared. When an instance already exists, the new
            // data source is dropped.
            if (LoginRepository.instance==null)
                LoginRepository.instance = new LoginRepository(loginDataSource);
            LoginRepository loginRepository = LoginRepository.instance;
            return (T) new LoginViewModel(loginRepository);
        }
        else
            throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
