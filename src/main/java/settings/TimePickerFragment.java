/*
 * Shows a 24-hour time picker preset from the shared view model's pulangTime. For type 1 it writes
 * the picked time back as zero-padded "HH:MM"; any other type opens the same dialog but changes
 * nothing.
 */
package settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * A 24-hour time picker that starts at the view model's current time and sets the picked one as
 * "HH:MM". Type 1 is the check-out time (pulangTime).
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public final SettingViewModel viewModel;
    public final int type;

    public TimePickerFragment(SettingViewModel viewModel, int type) {
        this.viewModel = viewModel;
        this.type = type;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = 0;
        int minute = 0;
        // The preset always comes from pulangTime, whatever the type. A null, colon-less or
        // unparsable value starts at 00:00, and with "7:xx" the hour 7 is kept while the minute
        // falls back to 0.
        String value = viewModel.pulangTime.getValue();
        if (value != null) {
            String[] parts = value.split(":");
            if (parts.length > 1) {
                try {
                    hour = Integer.parseInt(parts[0]);
                    minute = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (type == 1) {
            // Locale.US keeps the digits ASCII, and %02d pads each part, so hour 7 and minute 5
            // give "07:05".
            viewModel.pulangTime.setValue(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        }
    }
}
