/*
 * A FrameLayout that is measured square: the width spec is passed in place of the height spec, so
 * the height follows the width constraint.
 */
package uk.brivazo.sketchgrid.Views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height is measured to match its width.
 */
public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
        init();
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareLayout(Context context, AttributeSet attr, int defStyle, int defStyle2) {
        super(context, attr, defStyle, defStyle2);
        init();
    }

    /**
     * Empty hook that all four constructors call.
     */
    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec for both dimensions ignores the parent's height constraint. For
        // example, an exact 300-pixel width gives a 300-pixel height, whatever height the parent
        // offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
