package com.example.use.ntaichung.constant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A horizontal, scrolling list of adapter views (the photos of a case).
 */
public class HListView extends Gallery {
    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A row that takes its own touches (a clickable view) still lets the list see them, for its
     * scrolling and for a long press on the row.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return false;
    }
}
