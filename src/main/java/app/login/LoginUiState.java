/*
 * Carries one login outcome to the UI. Each constructor fills exactly one of the three nullable
 * fields (a user view on success, or a string resource id or server message on failure) and leaves
 * the other two null.
 */
package app.login;

import androidx.annotation.Nullable;

public class LoginUiState
{
    @Nullable
    public Integer errorRes;
    @Nullable public String errorMessage;
    @Nullable
    public LoggedInUserView userView;

    public LoginUiState(@Nullable LoggedInUserView userView)
    {
        this.userView = userView;
    }

    public LoginUiState(@Nullable Integer errorRes)
    {
        this.errorRes = errorRes;
    }

    public LoginUiState(@Nullable String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
}
