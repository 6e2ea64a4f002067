package me.zhanghai.android.patternlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The application's 3x3 pattern grid, inflated from the password_pattern layout (id patternView)
 * and driven by PatternPasswordView. It is the library's PatternView, named after the application
 * so the layouts name the application's own view.
 */
public class LBPatternView extends PatternView {

    public LBPatternView(Context context) {
        super(context);
    }

    public LBPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
