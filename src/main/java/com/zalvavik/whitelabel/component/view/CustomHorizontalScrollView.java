package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zalvavik.whitelabel.util.ParseUtil;

/**
 * This is a custom HorizontalScrollView that exposes a public interface
 * providing paging (the ability to scroll and snap to a "page")
 */
public class CustomHorizontalScrollView extends HorizontalScrollView
        implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 50;

    private GestureDetector gestureDetector;
    private int scrollTo = 0;

    // The maximum item count of the horizontal scroll view (ie. how many
    // feature items there are).
    private int maxItem = 0;

    // If set, this percentage determines the amount "next" and "previous"
    // items peek into the viewable area
    private double offset = 0;

    // The default page of the HorizontalScrollView on initial load
    private int activeItem = 0;

    private boolean flingDisable = false;

    public CustomHorizontalScrollView(Context context, int maxItem) {
        super(context);
        initView(context, maxItem);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs.getAttributeValue(null, "maxItem") != null) {
            initView(context, ParseUtil.parseIntUnsigned(attrs.getAttributeValue(null, "maxItem")));
        } else {
            initView(context, 0);
        }

        String offsetStr = attrs.getAttributeValue(null, "offset");
        if (offsetStr != null) {
            // A value containing "." is read as a fraction ("0.2"); otherwise it is a whole
            // percentage ("20"). Both give an offset of 0.2. Unparseable input falls back to 0.
            if (offsetStr.contains(".")) {
                setOffset(ParseUtil.parseDouble(offsetStr, 0d, false));
            } else {
                setOffsetPercentage(ParseUtil.parseInt(offsetStr, 0, false));
            }
        }
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs,
                                      int maxItem) {
        super(context, attrs);
        initView(context, maxItem);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs,
                                      int maxItem, int defstyle) {
        super(context, attrs, defstyle);
        initView(context, maxItem);
    }

    private void initView(Context context, int maxItem) {
        this.maxItem = maxItem;

        gestureDetector = new GestureDetector(context, this);

        // Registering on itself makes onTouch run before the scroll view's own onTouchEvent.
        // Returning true skips that handler for the event.
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;

        // Every event goes to the detector first. When onFling returns true, the fling has already
        // scrolled to a page, so the snap below is skipped for that event.
        if (gestureDetector.onTouchEvent(event)) {
            // If the gestureDetector handles the event,
            // a swipe has been detected and we do nothing.
            consumed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Otherwise, there was no swipe.
            // Now we need to snap to the nearest item.
            int scrollX = getScrollX();
            // v is always this view, because the listener is only registered on itself in
            // initView.
            int featureWidth = v.getMeasuredWidth();

            // Rounds to the nearest page rather than truncating: adding half a page width before
            // the integer division does this. Each page is featureWidth * (1 - offset) wide. With
            // width 1000 and offset 0.2 a page is 800, so scrollX 1250 gives (1250 + 400) / 800 =
            // 2.06, which is page 2.
            activeItem = (int) ((scrollX + (featureWidth * (1 - offset) / 2)) / (featureWidth * (1 - offset)));
            scrollXTo(activeItem, featureWidth);

            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        if (flingDisable) {
            // If fling is explicitly disabled from the outside...
            return false;
        }

        // GestureDetector can report a fling without the initial down event, so either event may
        // be null.
        if ((e1 == null) || (e2 == null)) {
            return false;
        }

        boolean returnValue = false;
        float ptx1 = e1.getX();
        float ptx2 = e2.getX();
        // Both limits are raw pixels (velocity per second, distance between down and up) and are
        // not scaled by screen density. A fast but short swipe falls through to the snap on
        // ACTION_UP.
        if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (ptx1 - ptx2 > SWIPE_MIN_DISTANCE) {
                // Swipe has been verified to the left,
                // we can show the next page
                activeItem = (activeItem < maxItem - 1) ? activeItem + 1 : activeItem;
                returnValue = true;
            } else if (ptx2 - ptx1 > SWIPE_MIN_DISTANCE) {
                // Swipe has been verified to the right,
                // we can show the previous page
                activeItem = (activeItem > 0) ? activeItem - 1 : 0;
                returnValue = true;
            }
        }

        if (returnValue) {
            // The last line moves at most one page per fling and stays between 0 and maxItem - 1.
            scrollXTo(activeItem, getMeasuredWidth());
        }

        return returnValue;
    }

    private void scrollXTo(int itemNo, int width) {
        int offsetPixels = (int) (width * offset);
        // The scroll step per item must equal getFeatureWidth(). Width 1000 with offset 0.2 gives
        // 800 per item, so item 3 scrolls to 2400.
        scrollTo = (width - offsetPixels) * itemNo;
        // Only a negative target is corrected here; the upper end is not limited against maxItem.
        if (scrollTo < 0) {
            scrollTo = 0;
        }
        smoothScrollTo(scrollTo, 0);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false here and from onScroll leaves down and move events unconsumed in
        // onTouch. HorizontalScrollView then still handles the finger drag itself.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Do nothing...
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Do nothing...
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * This method takes in the full screen width and returns the width the
     * feature item should be.
     *
     * This feature item width MUST match the width logic in
     * scrollXTo(...) in order for the widths of the feature item
     * width and the HorizontalScrollView scroll position to line up
     *
     * @param screenWidth The full width of the screen to fill
     * @return The width that the feature item should result in
     */
    public int getFeatureWidth(int screenWidth) {
        // Screen 1080 with offset 0.1 gives 972, leaving 108 px for the neighbouring items to peek
        // in.
        return (int) (screenWidth * (1 - offset));
    }

    public int getMaxItem() {
        return maxItem;
    }

    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setOffsetPercentage(int offsetPercentage) {
        // Whole percentage to fraction, so 25 becomes 0.25.
        this.offset = offsetPercentage / 100d;
    }
}
