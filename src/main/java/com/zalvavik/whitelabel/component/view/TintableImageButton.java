/*
 * Image button that recolours its image from a ColorStateList whenever its drawable state changes
 * or it handles a touch, so each state gets the matching tint.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.zalvavik.whitelabel.constant.C;

/**
 * A button that automatically changes the tint of the button,
 * based on the state of the image, if enabled / disabled.
 */
public class TintableImageButton extends ImageButton {

    private ColorStateList colorStateList;

    public TintableImageButton(Context context) {
        super(context);
        initializeColorStateList();
    }

    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeColorStateList();
    }

    public TintableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeColorStateList();
    }

    private void initializeColorStateList() {
        if (!isInEditMode()) {
            // Not loaded in the layout editor, and updateTint skips the same case, so the null
            // list is never read there.
            colorStateList = C.button.tint;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    private void updateTint() {
        if (!isInEditMode()) {
            // Falls back to 0 when no state matches; a transparent colour under SRC_ATOP leaves
            // the image unchanged.
            int tint = colorStateList.getColorForState(getDrawableState(), 0);
            setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Re-applies the tint after the superclass has handled the touch.
        updateTint();
        return result;
    }

}
