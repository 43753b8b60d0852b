package settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the check-out time ("HH:MM") the settings screen shows and saves.
 */
public class SettingViewModel extends ViewModel {
    public MutableLiveData<String> pulangTime = new MutableLiveData<>();
}
