// Stand-in for the cn.addapp pickers DatePicker (not served): hands on to Android's
// DatePickerDialog, within the range set, and reports the date as zero-padded strings.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private int[] start = {1970, 1, 1}, end = {2100, 12, 31}, selected;
    private OnYearMonthDayPickListener onPick;
    private OnWheelListener onWheel;
    private DatePickerDialog dialog;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar c = Calendar.getInstance();
        selected = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * This setter and the other empty ones do nothing in this stub, which shows Android's
     * DatePickerDialog, unlike the library's wheel picker, which uses them to set how its wheels
     * loop and look.
     */
    public void setCanLoop(boolean canLoop) {
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setTopPadding(int padding) {
    }

    public void setWeightEnable(boolean enable) {
    }

    public void setLineColor(int color) {
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onPick = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheel = listener;
    }

    public void setTitleText(CharSequence title) {
        if (dialog != null) dialog.setTitle(title);
    }

    public String getSelectedYear() {
        return String.valueOf(selected[0]);
    }

    public String getSelectedMonth() {
        return two(selected[1]);
    }

    public String getSelectedDay() {
        return two(selected[2]);
    }

    private static String two(int n) {
        return String.format(Locale.US, "%02d", n);
    }

    private static long millis(int[] d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(d[0], d[1] - 1, d[2]);
        return c.getTimeInMillis();
    }

    public void show() {
        dialog = new DatePickerDialog(activity, (view, y, m, d) -> {
            selected = new int[]{y, m + 1, d};
            if (onPick != null) onPick.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }, selected[0], selected[1] - 1, selected[2]) {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                super.onDateChanged(view, y, m, d);
                int[] was = selected;
                selected = new int[]{y, m + 1, d};
                if (onWheel == null) return;
                if (was[0] != y) onWheel.onYearWheeled(0, getSelectedYear());
                else if (was[1] != m + 1) onWheel.onMonthWheeled(m, getSelectedMonth());
                else onWheel.onDayWheeled(d - 1, getSelectedDay());
            }
        };
        dialog.getDatePicker().setMinDate(millis(start));
        dialog.getDatePicker().setMaxDate(millis(end) + 24 * 3600 * 1000L - 1);
        dialog.show();
    }
}
