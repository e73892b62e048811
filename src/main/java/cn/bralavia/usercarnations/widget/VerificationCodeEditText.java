/*
 * Draws an SMS-code field as CODE_LENGTH equal cells, each with an underline and at most one
 * character centred in it. The constructor sets a number keyboard, caps the text at CODE_LENGTH
 * characters, and hides the cursor and the usual background. onDraw does not call the superclass,
 * so the characters appear only through these cells.
 */
package cn.bralavia.usercarnations.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for the SMS code: digits only, at most CODE_LENGTH of them, each drawn centred in its own
 * underlined cell.
 */
public class VerificationCodeEditText extends EditText {
    private static final int CODE_LENGTH = 6;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        // Two density-independent pixels turned into screen pixels, so the underline is equally
        // thick on every screen density.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 300 px wide view gives 50 px cells; gap (6.25 px) trims each underline at both ends so
        // neighbouring lines stay apart.
        float cell = (float) getWidth() / CODE_LENGTH;
        float gap = cell / 8;
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so half their sum is how far the glyphs' middle
        // sits from the baseline; with ascent -30 and descent 8 the baseline lands 11 px below the
        // view's middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        CharSequence code = getText();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // The cell of the next digit to type is underlined in the text colour, the others grey.
            linePaint.setColor(i == code.length() && isFocused() ? getCurrentTextColor() : 0xFFCCCCCC);
            // The underline is raised by its own stroke width so the stroke is not cut off at the
            // bottom edge.
            canvas.drawLine(i * cell + gap, getHeight() - linePaint.getStrokeWidth(), (i + 1) * cell - gap,
                    getHeight() - linePaint.getStrokeWidth(), linePaint);
            // Once all six digits are typed, code.length() is 6, so no cell gets the highlighted
            // underline.
            if (i < code.length()) {
                canvas.drawText(code, i, i + 1, i * cell + cell / 2, baseline, textPaint);
            }
        }
    }
}
