package com.example.use.ntaichung.constant;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal, scrolling list of adapter views (the photos of a case).
 */
public class HListView extends Gallery {
    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
