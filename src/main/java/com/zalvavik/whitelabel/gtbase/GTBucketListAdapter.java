/*
 * Adapts a flat list of MultiMap items into rows ("buckets") of bucketSize elements, so a list
 * view shows a grid-like layout. getCount reports rows, and getView builds or reuses a horizontal
 * LinearLayout per row. For each slot it fills an equally weighted FrameLayout with an element
 * view from getBucketElement, using the flat item index. Subclasses supply elements through
 * setupBucketElement, run once per inflated view, and newBucketElement, run on every bind.
 * bucketSize comes from the constructor, setBucketSize or autoMeasureBucketSize.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;

import java.util.List;

abstract public class GTBucketListAdapter extends GTListAdapter {
    /**
     * Number of elements per row; getCount divides by it, so it must be at least 1 before the
     * adapter is queried.
     */
    protected int bucketSize;
    private static final String TAG = GTBucketListAdapter.class.getSimpleName();
    /**
     * Kept so autoMeasureBucketSize can look up the display; the constructor makes sure it is set.
     */
    protected Activity activity;

    public GTBucketListAdapter(Context context, int viewResourceId, List<MultiMap> items, int bucketSize) {
        this(context, viewResourceId, items, null, bucketSize);
    }

    public GTBucketListAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray, int bucketSize) {
        this(context, viewResourceId, items, projectionArray, true, bucketSize);
    }

    public GTBucketListAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray, boolean isDataList, int bucketSize) {
        super(context, viewResourceId, items, projectionArray, isDataList);
        // Any non-Activity context is rejected with IllegalArgumentException, so activity is never
        // null after construction.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new IllegalArgumentException("context should be instance of Activity");
        }
        this.bucketSize = bucketSize;
    }

    /**
     * Automatically measure largest possible bucket size when known the constraints of each bucket's minimal width
     */
    public void autoMeasureBucketSize(float minBucketElementWidthDip) {
        // Width is in dp, the same unit as the argument.
        float screenWidth = DisplayUtil.getScreenWidthInDP(DisplayUtil.getDisplay(activity), res.getDisplayMetrics());
        // A minimum at least as wide as the screen still yields one element per row rather than
        // zero.
        if (minBucketElementWidthDip >= screenWidth) {
            bucketSize = 1;
        } else {
            // Truncating division gives the most elements that each get the minimum width, e.g.
            // 360 dp / 100 dp = 3.6 -> 3.
            bucketSize = (int) (screenWidth / minBucketElementWidthDip);
        }
    }

    public int getBucketSize() {
        return bucketSize;
    }

    public void setBucketSize(int bucketSize) {
        this.bucketSize = bucketSize;
    }

    @Override
    public int getCount() {
        // Ceiling division of the flat item count: 10 items with bucketSize 3 give (10 + 2) / 3 =
        // 4 rows, the last holding one item.
        return (super.getCount() + bucketSize - 1) / bucketSize;
    }

    @Override
    public MultiMap getItemMap(int position) {
        // Position here is a flat item index, not a row index; any item that is not a MultiMap
        // yields null.
        Object item = getItem(position);
        if (!(item instanceof MultiMap)) {
            item = null;
        }
        return (MultiMap) item;
    }

    @Override
    public View getView(int bucketPosition, View convertView, ViewGroup parent) {

        LinearLayout ltBucket;
        // A recycled row is reused as long as it is a LinearLayout; its existing slot frames are
        // refilled below.
        if (convertView != null && convertView instanceof LinearLayout) {
            ltBucket = (LinearLayout) convertView;
            LogUtil.log(TAG, "Reusing bucket view");
        } else {
            ltBucket = new LinearLayout(context);
            ltBucket.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            ltBucket.setOrientation(LinearLayout.HORIZONTAL);
            LogUtil.log(TAG, "Instantiating new bucket view");
        }

        // compose bucket
        for (int idx = 0, i = bucketPosition * bucketSize, end = i + bucketSize; i < end; i++, idx++) {
            // i is the flat index of the slot, e.g. bucketSize 3 and 7 items give row 2 the
            // indices 6 to 8, of which only 6 holds an item.
            boolean containsItem = (i < super.getCount());

            // The recycled row already has a frame for this slot, so the frame and its old element
            // view are reused.
            if (idx < ltBucket.getChildCount()) {
                FrameLayout bucketElementFrame = (FrameLayout) ltBucket.getChildAt(idx);
                LogUtil.log(TAG, "Reusing bucketElementFrame view");

                // get element
                View elementConvertView = bucketElementFrame.getChildAt(0);
                if (elementConvertView != null) {
                    // An empty slot hides its old element with GONE but keeps the frame, whose
                    // weight still reserves the slot's width so a short last row lines up with
                    // full rows.
                    elementConvertView.setVisibility(containsItem ? View.VISIBLE : View.GONE);
                }

                // prepare bucket element
                if (containsItem) {
                    // The old element is detached and passed on as convertView, so
                    // getBucketElement rebinds it instead of inflating a new one.
                    bucketElementFrame.removeAllViews();
                    bucketElementFrame.addView(getBucketElement(i, elementConvertView));
                    LogUtil.log(TAG, "Reusing element view");
                }
            } else {
                // new bucket element
                FrameLayout bucketElementFrame = new FrameLayout(context);
                // Width 0 with weight 1 splits the row equally among the frames.
                bucketElementFrame.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

                if (containsItem) {
                    bucketElementFrame.addView(getBucketElement(i, null));
                }

                ltBucket.addView(bucketElementFrame);
            }
        }
        return ltBucket;
    }

    /**
     * These pass-throughs are final, so subclasses cannot change them and shape elements through
     * setupBucketElement and newBucketElement instead.
     */
    protected final View newView(int position, View convertView, ViewGroup parent) {
        return super.newView(position, convertView, parent);
    }

    protected final View setupView(int position, View convertView, ViewGroup parent) {
        return super.setupView(position, convertView, parent);
    }

    protected View getBucketElement(int position, View convertView) {
        View view = convertView;
        // setupBucketElement runs only for a freshly inflated view; a reused convertView skips it
        // and is only rebound by newBucketElement.
        if (view == null) {
            view = vi.inflate(viewResourceId, null);
            view = setupBucketElement(position, view);
        }

        return newBucketElement(position, getItemMap(position), view);
    }

    abstract protected View setupBucketElement(int position, View view);

    abstract protected View newBucketElement(int position, MultiMap data, View view);

}
