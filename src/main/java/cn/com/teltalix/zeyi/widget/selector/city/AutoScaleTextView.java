/*
 * A TextView that stays on one line and shrinks its text in 1 px steps until it fits the width
 * inside the padding, never below 8 px. The layout's size is the upper limit, captured once in the
 * constructor. Fitting runs again whenever the width or the text changes.
 */
package cn.com.teltalix.zeyi.widget.selector.city;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字过长时自动缩小字号，使其在一行内显示完整
 */
public class AutoScaleTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    private float mMaxTextSize;
    private Paint mTestPaint = new Paint();

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, so every fit starts from the layout's size rather than the last shrunk
        // size.
        mMaxTextSize = getTextSize();
        setSingleLine();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(getText().toString(), w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    private void refitText(String text, int width) {
        // The super constructor sets the text before mMaxTextSize is known.
        int available = width - getPaddingLeft() - getPaddingRight();
        // A width of zero before layout skips fitting; onSizeChanged redoes it once the width is
        // known.
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        float size = mMaxTextSize;
        // A copy of the paint takes the trial sizes, so the view itself changes only once, with
        // the final size.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // From 20 px, text too wide at 20 and 19 but not at 18 ends at 18; text still too wide at
        // 8 px stays at 8.
        while (size > MIN_TEXT_SIZE && mTestPaint.measureText(text) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
