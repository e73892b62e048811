/*
 * Draws 28 labels in equal slices of the view's height and maps a touch's y position to a slice
 * index. choose holds the highlighted index, and the listener fires only when that index changes.
 */
package cn.bralavia.usercarnations.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the city list: "定位", "热门", then A to Z from top to bottom. Touching or
 * sliding over it reports each letter under the finger once, as the finger reaches it.
 */
public class LetterListView extends View {
    /**
     * The order of the labels is their order on screen from top to bottom, so an entry's index is
     * also its slice.
     */
    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no label is highlighted.
     */
    private int choose = -1;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the labels follow the user's font size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // Subtracting half of (descent + ascent) centres the text on its slice, because ascent
            // is negative. With a height of 560 each slice is 20, so "A" at index 2 is centred on
            // y 50.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a height of 560, y 250 gives 250 / 560 × 28 = 12.5, which becomes 12, so "K" is
        // chosen. A y just above the top gives a value between -1 and 0, which the cast truncates
        // to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A light background shows the index is being touched.
                setBackgroundColor(0x22000000);
                // A finger that slides beyond the ends gives an index out of range, which is
                // ignored. A repeat of the same index is also ignored, so each label is reported
                // only once per visit.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            // Any other action, such as the finger lifting or the touch being cancelled, clears
            // the highlight.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
        }
        // Returning true keeps the later MOVE and UP events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
