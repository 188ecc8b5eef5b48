// Stand-in for Android-PickerView (not served by the registry): a dialog of NumberPicker wheels (year … second, as the type enables) kept within the range; returnData() hands over the date shown.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder options;
    private final Calendar current;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Dialog dialog;
    private OnDismissListener onDismissListener;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        current = (Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone();
        // Always inflates options.layoutRes. Android-PickerView falls back to its own layout when
        // no CustomListener is set, but here a layoutRes left at 0 makes inflation fail.
        View root = LayoutInflater.from(context).inflate(options.layoutRes, null);
        int holderId = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
        View holder = holderId == 0 ? null : root.findViewById(holderId);
        ViewGroup box = holder instanceof ViewGroup ? (ViewGroup) holder : (ViewGroup) root;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(options.dividerColor);
        divider.setSize(1, 1);
        row.setDividerDrawable(divider);
        row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            int index = i;
            String label = options.labels[i] == null ? "" : options.labels[i];
            NumberPicker wheel = new NumberPicker(context);
            wheel.setTextSize(options.textSizeContent * density);
            wheel.setTextColor(options.textColorCenter);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (!options.centerLabel) wheel.setFormatter(value -> value + label);
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> set(index, newValue - (index == 1 ? 1 : 0)));
            wheels[i] = wheel;
            LinearLayout cell = new LinearLayout(context);
            cell.setGravity(Gravity.CENTER);
            cell.addView(wheel);
            if (options.centerLabel) {
                TextView text = new TextView(context);
                text.setText(label);
                text.setTextColor(options.textColorCenter);
                cell.addView(text);
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        box.addView(row);
        if (options.customListener != null) options.customListener.customLayout(root);
        set(0, current.get(Calendar.YEAR));
        // Always shows in a Dialog; Android-PickerView by default adds its view to the activity's
        // decor view and uses a dialog only when asked.
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) onDismissListener.onDismiss(this);
        });
    }

    /** Sets one field, keeps the day within its month and the date within the range, then refits the wheels. */
    private void set(int index, int value) {
        if (index == 2) {
            current.set(Calendar.DAY_OF_MONTH, value);
        } else {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[index], value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        Calendar start = options.startDate, end = options.endDate;
        if (start != null && current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (end != null && current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
        boolean atStart = start != null, atEnd = end != null;
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i], now = current.get(field);
            int min = i == 0 ? 1900 : current.getActualMinimum(field);
            int max = i == 0 ? 2100 : current.getActualMaximum(field);
            if (atStart) min = start.get(field);
            if (atEnd) max = end.get(field);
            atStart &= now == min;
            atEnd &= now == max;
            NumberPicker wheel = wheels[i];
            if (wheel == null) continue;
            int offset = i == 1 ? 1 : 0;
            wheel.setMinValue(min + offset);
            wheel.setMaxValue(max + offset);
            wheel.setValue(now + offset);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        options.timeSelectListener.onTimeSelect(current.getTime(), null);
    }

    public TimePickerView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
