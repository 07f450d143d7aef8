// Stand-in for the support library's AppCompatImageView (obfuscated p): the framework ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class p extends ImageView {

    public p(Context context) {
        super(context);
    }

    public p(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public p(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
