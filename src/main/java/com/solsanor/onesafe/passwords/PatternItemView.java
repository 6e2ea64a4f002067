/*
 * A square cell of a pattern password grid that wraps a PatternFadingView as its first child and
 * forwards showActive to it, while holding a reference to its PatternPasswordView parent for
 * callers. The child lookup is retried lazily in showActive and onLayout, because it can be null
 * when the constructor runs.
 */
package com.solsanor.onesafe.passwords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PatternItemView extends FrameLayout {
    private PatternPasswordView patternParent = null;
    private PatternFadingView activeView = null;

    public PatternItemView(Context context){
        super(context);
        initActiveView();
    }

    public PatternItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initActiveView();
    }

    public PatternItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs,defStyle);
        initActiveView();
    }

    private void initActiveView(){
        // When the view is inflated from XML, children are added after the constructor returns, so
        // this is null at construction time.
        activeView = (PatternFadingView) getChildAt(0);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public PatternPasswordView getPatternParent() {
        return patternParent;
    }

    public void setPatternParent(PatternPasswordView patternParent) {
        this.patternParent = patternParent;
    }

    public void showActive(boolean permanent){
        if (activeView==null){
            initActiveView();
        }
        activeView.showActive(permanent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides are one third of the measured height, giving a square cell; a height of 300
        // px yields 100 by 100.
        setMeasuredDimension(getMeasuredHeight()/3, getMeasuredHeight()/3);
    }

    @Override
    protected void onLayout(boolean changed, int left,int top, int right, int bottom){
        super.onLayout(changed,left,top,right,bottom);
        if (activeView==null){
            initActiveView();
        }
        if (activeView!=null){
            // Stretches the dot to fill the whole cell, whatever the frame's own layout gave it.
            activeView.setLeft(0);
            activeView.setRight(getWidth());
            activeView.setTop(0);
            activeView.setBottom(getHeight());
        }
    }
}
