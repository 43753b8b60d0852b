/*
 * Creates LoginViewModel instances for ViewModelProvider. All of them share one LoginRepository
 * held in the static LoginRepository.instance, which is built on first use with a new
 * LoginDataSource. Any class that is not LoginViewModel or one of its supertypes raises
 * IllegalArgumentException.
 */
package app.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import data.LoginDataSource;
import data.LoginRepository;

public class LoginViewModelFactory implements ViewModelProvider.Factory
{

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass)
    {
        if (modelClass.isAssignableFrom(LoginViewModel.class))
        {
            LoginDataSource loginDataSource = new LoginDataSource();
            if (LoginRepository.instance==null)
                LoginRepository.instance = new LoginRepository(loginDataSource);
            LoginRepository loginRepository = LoginRepository.instance;
            return (T) new LoginViewModel(loginRepository);
        }
        else
            throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
