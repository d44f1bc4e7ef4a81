// Stand-in for swordfish's BadgeView: a small TextView badge laid over a corner of a target view.
package com.chinaway.framework.swordfish.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The target is moved into a new FrameLayout that takes its place (and layout params) in its parent,
 * and the badge sits on top of it, hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int mPosition = POSITION_TOP_RIGHT;
    private int mMargin;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        mMargin = (int) (5 * density);
        setVisibility(GONE);
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
        applyLayout();
    }

    /** One of the POSITION_ constants. */
    public void setBadgePosition(int position) {
        mPosition = position;
        applyLayout();
    }

    /** Distance from the target's edges, in pixels. */
    public void setBadgeMargin(int margin) {
        mMargin = margin;
        applyLayout();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void applyLayout() {
        int gravity;
        switch (mPosition) {
            case POSITION_TOP_LEFT: gravity = Gravity.TOP | Gravity.LEFT; break;
            case POSITION_BOTTOM_LEFT: gravity = Gravity.BOTTOM | Gravity.LEFT; break;
            case POSITION_BOTTOM_RIGHT: gravity = Gravity.BOTTOM | Gravity.RIGHT; break;
            case POSITION_CENTER: gravity = Gravity.CENTER; break;
            default: gravity = Gravity.TOP | Gravity.RIGHT; break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(mMargin, mMargin, mMargin, mMargin);
        setLayoutParams(params);
    }
}
