// Stand-in for the cn.addapp pickers TimePicker (not served): hands on to Android's 24-hour
// TimePickerDialog, kept within the range set, and reports the time as zero-padded strings.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class TimePicker {
    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity activity;
    private int startMinutes = 0, endMinutes = 23 * 60 + 59;
    private OnTimePickListener onPick;

    /** mode: the library's hour mode; this one always shows 24 hours. */
    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRangeStart(int hour, int minute) {
        startMinutes = hour * 60 + minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endMinutes = hour * 60 + minute;
    }

    public void setTopLineVisible(boolean visible) {
    }

    public void setLineVisible(boolean visible) {
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        onPick = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(activity, (view, h, m) -> {
            int t = Math.max(startMinutes, Math.min(endMinutes, h * 60 + m));
            if (onPick != null) onPick.onTimePicked(String.format(Locale.US, "%02d", t / 60), String.format(Locale.US, "%02d", t % 60));
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
