// Stand-in for com.jfeinstein.jazzyviewpager.JazzyViewPager (jfeinstein10's JazzyViewPager): not
// served. A plain androidx ViewPager that takes the calls the app makes; the transition effects
// and the fade are accepted and not drawn.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
        RotateUp, RotateDown, Accordion
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setObjectForPosition(Object obj, int position) {
    }
}
