/*
 * Shows a bottom popup with three wheels (day, hour, minute in steps of 10) and turns the wheels
 * back into a "yyyy-MM-dd HH:mm" string. show works out the day range and the starting selection
 * from the optional strings, and the confirm handler rebuilds a Calendar from the same starting
 * instant the day labels were counted from. A choice that is not after the current moment shows a
 * toast and leaves the popup open.
 */
package cn.bralavia.usercarnations.widget.custompick;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.bralavia.usercarnations.R;

/**
 * Bottom picker for an appointment time: a day from today to the last day, an hour and a minute
 * in steps of 10. Confirming a time later than now hands it to GetSubmitTime as
 * "yyyy-MM-dd HH:mm" and closes the picker.
 */
public class TimeSelectUtils {
    /**
     * Counts today, so 7 offers today and the six days after it.
     */
    private static final int DEFAULT_DAYS = 7;
    /**
     * Used both to read selectTime and totalTime and to write the result, so a returned string can
     * be passed back in as selectTime.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final String title;
    private final String selectTime;
    private final String totalTime;
    private final GetSubmitTime getSubmitTime;

    /**
     * @param title      picker title; null shows "预约时间"
     * @param selectTime time selected at first, "yyyy-MM-dd HH:mm"; null selects the next hour
     * @param totalTime  latest time offered, "yyyy-MM-dd HH:mm"; null offers DEFAULT_DAYS days
     */
    public TimeSelectUtils(Context context, String title, String selectTime, String totalTime, GetSubmitTime getSubmitTime) {
        this.context = context;
        this.title = title;
        this.selectTime = selectTime;
        this.totalTime = totalTime;
        this.getSubmitTime = getSubmitTime;
    }

    public void show(View parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_time_select, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Day index 0 of the day wheel and the confirm step both start from this one instant.
        final Calendar today = Calendar.getInstance();
        Calendar first = Calendar.getInstance();
        // Default first selection is the next whole hour: 14:35 becomes 15:00, and 23:20 becomes
        // 00:00 of the next day because add rolls the date.
        first.add(Calendar.HOUR_OF_DAY, 1);
        first.set(Calendar.MINUTE, 0);
        Date initial = parse(selectTime, first.getTime());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_YEAR, DEFAULT_DAYS - 1);
        // A totalTime that parses replaces the six-days-ahead default.
        last.setTime(parse(totalTime, last.getTime()));
        // From today to six days later gives 6 + 1 = 7 entries; a totalTime already in the past
        // still leaves one entry, today.
        int days = Math.max(1, dayIndex(today, last) + 1);
        String[] dayNames = new String[days];
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
        for (int i = 0; i < days; i++) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DAY_OF_YEAR, i);
            dayNames[i] = i == 0 ? "今天" : i == 1 ? "明天" : dayFormat.format(day.getTime());
        }
        String[] minutes = {"00", "10", "20", "30", "40", "50"};
        Calendar init = Calendar.getInstance();
        init.setTime(initial);
        // The starting day is clamped into 0..days-1: a selectTime before today selects today, one
        // past the last day selects the last day.
        final NumberPicker npDay = picker(view, R.id.npDay, dayNames, Math.min(days - 1, Math.max(0, dayIndex(today, init))));
        final NumberPicker npHour = picker(view, R.id.npHour, null, init.get(Calendar.HOUR_OF_DAY));
        // Integer division rounds down to the step: a minute of 37 selects index 3, shown as "30".
        final NumberPicker npMinute = picker(view, R.id.npMinute, minutes, init.get(Calendar.MINUTE) / 10);
        ((TextView) view.findViewById(R.id.tvTimeTitle)).setText(title == null ? "预约时间" : title);
        view.findViewById(R.id.tvTimeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        view.findViewById(R.id.tvTimeConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = (Calendar) today.clone();
                // The seconds and milliseconds of today stay in chosen, so the comparison with now
                // is made to the second.
                chosen.add(Calendar.DAY_OF_YEAR, npDay.getValue());
                chosen.set(Calendar.HOUR_OF_DAY, npHour.getValue());
                chosen.set(Calendar.MINUTE, npMinute.getValue() * 10);
                // Picking today at an hour that has passed, or the current minute slot, lands
                // here.
                if (!chosen.after(Calendar.getInstance())) {
                    ToastUtils.showShort("请选择当前时间之后的时间");
                    return;
                }
                // The popup closes before the callback runs.
                window.dismiss();
                getSubmitTime.selectTime(format.format(chosen.getTime()));
            }
        });
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private NumberPicker picker(View view, int id, String[] names, int value) {
        NumberPicker picker = view.findViewById(id);
        picker.setMinValue(0);
        if (names != null) {
            // The maximum is set to the label count before the labels are given, so each wheel
            // position has exactly one label; without labels the wheel shows the numbers 0 to 23.
            picker.setMaxValue(names.length - 1);
            picker.setDisplayedValues(names);
        } else {
            picker.setMaxValue(23);
        }
        picker.setValue(value);
        // Blocks focus for the wheel's inner views, so tapping the wheel does not turn it into a
        // text field and raise a keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private Date parse(String time, Date fallback) {
        // A null or unparseable string gives the fallback, so show always has a date to start
        // from.
        if (time == null) {
            return fallback;
        }
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return fallback;
        }
    }

    /** Days from the start's date to the end's date, ignoring the time of day. */
    private static int dayIndex(Calendar start, Calendar end) {
        Calendar a = (Calendar) start.clone();
        Calendar b = (Calendar) end.clone();
        // Both ends are moved to noon and the difference rounded, so a day that is 23 or 25 hours
        // long across a clock change still counts as one.
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
        }
        return Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000f);
    }

    public interface GetSubmitTime {
        void selectTime(String startDate);
    }
}
