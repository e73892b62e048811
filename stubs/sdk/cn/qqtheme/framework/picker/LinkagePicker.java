// Stand-in for AndroidPicker's LinkagePicker (cn.qqtheme.framework.picker): a bottom dialog with linked wheel columns.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class LinkagePicker {
    private final Activity activity;
    private final DataProvider provider;
    private OnStringPickListener listener;
    private boolean cycleDisable, useWeight;
    private int textColor = 0xFF0288CE, dividerColor = 0xFFDDDDDD, cancelTextColor = 0xFF333333;
    private int submitTextColor = 0xFF0288CE, pressedTextColor = 0xFF999999, topLineColor = 0xFFDDDDDD;
    private int paddingHorizontal, paddingVertical;
    private final int[] selected = new int[3];
    private NumberPicker[] wheels;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setCycleDisable(boolean cycleDisable) { this.cycleDisable = cycleDisable; }

    public void setUseWeight(boolean useWeight) { this.useWeight = useWeight; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }

    public void setDividerColor(int color) { dividerColor = color; }

    public int getCancelTextColor() { return cancelTextColor; }

    public void setCancelTextColor(int color) { cancelTextColor = color; }

    public void setPressedTextColor(int color) { pressedTextColor = color; }

    public int getSubmitTextColor() { return submitTextColor; }

    public void setSubmitTextColor(int color) { submitTextColor = color; }

    public void setTopLineColor(int color) { topLineColor = color; }

    public void setSelectedIndex(int first, int second) {
        selected[0] = first;
        selected[1] = second;
    }

    /** Padding of the wheel area in dp: left/right and top/bottom. */
    public void setContentPadding(int horizontal, int vertical) {
        paddingHorizontal = horizontal;
        paddingVertical = vertical;
    }

    public void setOnStringPickListener(OnStringPickListener listener) { this.listener = listener; }

    /**
     * Builds a plain Dialog with platform NumberPicker columns instead of the library's own popup
     * and wheel views, so the picker looks and scrolls differently from the library's.
     */
    public void show() {
        float dp = activity.getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = button("取消", cancelTextColor, dp);
        TextView submit = button("确定", submitTextColor, dp);
        View gap = new View(activity);
        bar.addView(cancel);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
        LinearLayout body = new LinearLayout(activity);
        body.setGravity(Gravity.CENTER);
        body.setPadding((int) (paddingHorizontal * dp), (int) (paddingVertical * dp), (int) (paddingHorizontal * dp), (int) (paddingVertical * dp));
        root.addView(body);
        wheels = new NumberPicker[provider.isOnlyTwo() ? 2 : 3];
        for (int i = 0; i < wheels.length; i++) {
            if (i > 0) {
                View divider = new View(activity);
                divider.setBackgroundColor(dividerColor);
                body.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) dp), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final int column = i;
            wheels[i] = new NumberPicker(activity);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker takes a text colour only from API 29, so on older devices these wheels
            // keep the system colour, while the library's wheels use the set colour on every
            // version.
            if (Build.VERSION.SDK_INT >= 29) wheels[i].setTextColor(textColor);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected[column] = newVal;
                for (int j = column + 1; j < selected.length; j++) selected[j] = 0;
                fill(column + 1);
            });
            body.addView(wheels[i], useWeight ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        fill(0);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onPicked(pick(0), pick(1), wheels.length > 2 ? pick(2) : null);
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView button(String text, int color, float dp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressedTextColor, color}));
        return view;
    }

    /** Loads this column and those right of it from the selections left of each. */
    private void fill(int column) {
        for (int i = column; i < wheels.length; i++) {
            List<String> data = values(i);
            String[] shown = data == null || data.isEmpty() ? new String[]{""} : data.toArray(new String[0]);
            if (selected[i] >= shown.length || selected[i] < 0) selected[i] = 0;
            NumberPicker wheel = wheels[i];
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(shown.length - 1);
            wheel.setDisplayedValues(shown);
            wheel.setValue(selected[i]);
            wheel.setWrapSelectorWheel(!cycleDisable);
        }
    }

    private List<String> values(int column) {
        return column == 0 ? provider.provideFirstData()
                : column == 1 ? provider.provideSecondData(selected[0]) : provider.provideThirdData(selected[0], selected[1]);
    }

    private String pick(int column) {
        List<String> data = values(column);
        return data == null || data.isEmpty() ? "" : data.get(selected[column]);
    }

    public abstract static class DataProvider {
        public abstract boolean isOnlyTwo();

        public abstract List<String> provideFirstData();

        public abstract List<String> provideSecondData(int firstIndex);

        public abstract List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    public interface OnStringPickListener {
        void onPicked(String first, String second, String third);
    }
}
