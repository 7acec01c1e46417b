package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.Random;

/**
 * A view that choses a random (optionally numbered) resource file.
 *
 * This can also choose a different random image each time it's drawn.
 *
 */
public class RandomDrawableImageView extends ImageView {

    private static final String DELAY_RANDOMIZING_ATTR_NAME = "delayRandomizing";
    private static final String RANDOM_MIN_ATTR_NAME = "randomMin";
    private static final String RANDOM_MAX_ATTR_NAME = "randomMax";
    private static final String DRAWABLE_PREFIX_ATTR_NAME = "drawablePrefix";

    private Random random = new Random();
    private boolean delayRandomizing;
    private int randomMin;
    private int randomMax;

    private AsyncImageViewHelper helper;
    private int[] resourceIds;

    public RandomDrawableImageView(Context context) {
        super(context);
        initializeHelper(context);
    }

    public RandomDrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeHelper(context);
        setRandomParameters(context, attrs);
    }

    public RandomDrawableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeHelper(context);
        setRandomParameters(context, attrs);
    }

    private void initializeHelper(Context context) {
        // RESOURCE decoding needs the Resources to look up the ids chosen in onDraw.
        helper = new AsyncImageViewHelper(
                this, DisplayUtil.DecodeSourceType.RESOURCE, context.getResources());
    }

    public void setRandomParameters(Context context, AttributeSet attrs) {

        boolean delayRandomizing;
        // A resource reference is checked first; 0 means none, so a literal value is read. The
        // same pattern is used for each attribute below.
        int delayRandomizingResId = attrs.getAttributeResourceValue(null, DELAY_RANDOMIZING_ATTR_NAME, 0);
        if (delayRandomizingResId != 0) {
            delayRandomizing = context.getResources().getBoolean(delayRandomizingResId);
        } else {
            delayRandomizing = attrs.getAttributeBooleanValue(null, DELAY_RANDOMIZING_ATTR_NAME, false);
        }
        setDelayRandomizing(delayRandomizing);

        int randomMin;
        int randomMinResId = attrs.getAttributeResourceValue(null, RANDOM_MIN_ATTR_NAME, 0);
        if (randomMinResId != 0) {
            randomMin = context.getResources().getInteger(randomMinResId);
        } else {
            randomMin = attrs.getAttributeIntValue(null, RANDOM_MIN_ATTR_NAME, 1);
        }
        // Only the local values feed initalizeResourceIds. Calling setRandomMin or setRandomMax
        // later does not rebuild the ids.
        setRandomMin(randomMin);

        int randomMax;
        int randomMaxResId = attrs.getAttributeResourceValue(null, RANDOM_MAX_ATTR_NAME, 0);
        if (randomMaxResId != 0) {
            randomMax = context.getResources().getInteger(randomMaxResId);
        } else {
            randomMax = attrs.getAttributeIntValue(null, RANDOM_MAX_ATTR_NAME, 1);
        }
        setRandomMax(randomMax);

        String drawablePrefix;
        int drawablePrefixResId = attrs.getAttributeResourceValue(null, DRAWABLE_PREFIX_ATTR_NAME, 0);
        if (drawablePrefixResId != 0) {
            drawablePrefix = context.getString(drawablePrefixResId);
        } else {
            drawablePrefix = attrs.getAttributeValue(null, DRAWABLE_PREFIX_ATTR_NAME);
        }

        // Without a prefix resourceIds stays unset. Both onDraw (when not delaying) and
        // setRandomDrawable index into it.
        if (drawablePrefix != null) {
            initalizeResourceIds(context, drawablePrefix, randomMin, randomMax);
        }
    }

    public void initalizeResourceIds(Context context, String drawablePrefix, int randomMin, int randomMax) {
        // Inclusive range: min 1 and max 5 give 5 ids for prefix1 to prefix5. max = min - 1 gives
        // an empty array, and a smaller max makes the allocation throw.
        int numToRandom = (randomMax - randomMin + 1);
        resourceIds = new int[numToRandom];

        for (int i = 0; i < numToRandom; i++) {
            int resourceId = i + randomMin;
            // getIdentifier returns 0 when no drawable has that name, so a gap in the numbering
            // leaves a 0 entry.
            resourceIds[i] = context.getResources().getIdentifier(
                    drawablePrefix + resourceId,
                    "drawable",
                    context.getPackageName()
            );
        }
    }

    public void setDelayRandomizing(boolean delayRandomizing) {
        this.delayRandomizing = delayRandomizing;
    }

    public void setRandomMin(int randomMin) {
        this.randomMin = randomMin;
    }

    public void setRandomMax(int randomMax) {
        this.randomMax = randomMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When not delaying, every draw picks a new random image. When delaying, the image only
        // changes through setRandomDrawable.
        if (!delayRandomizing) {
            helper.setResourceId(resourceIds[getRandomInt()]);
            helper.fetch(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * This method fetches and sets a new image resource.
     *
     * This is meant to be used when delayRandomizing is set as "true"
     *
     * Note: This is intended so that an animation can be applied in between,
     * if desired. Please override this method to add a method for fading
     * something out, calling the setRandomDrawable() and fade back in.
     */
    public void setRandomDrawable() {
        // Sets the image directly and synchronously, without the helper's size-based fetch.
        setImageResource(resourceIds[getRandomInt()]);
    }

    private int getRandomInt() {

        // Edit mode always returns the last index, so the preview does not change between renders.
        if (isInEditMode()) {

            // If we are in the edit mode (ie. generally being viewed in the
            // UI builder tool), display the last image since the first
            // oftentimes is blank
            return resourceIds.length - 1;

        }  else {

            // The number of ids to randomize between (one for each image
            // on the line = min -> max, including min and max, as looked
            // up by initalizeResourceIds)
            return random.nextInt(resourceIds.length);
        }

    }

}
