/*
 * Shows the tour as a swipeable pager of full-screen images, built in code without a layout file.
 * The page count comes from App.TOUR_PAGE_COUNT, and page n (counting from 0) shows the drawable
 * named tour_(n+1), which is looked up by name at runtime.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvavik.whitelabel.component.App;

/**
 * The tour: App.TOUR_PAGE_COUNT pages, the drawables tour_1 to tour_N, swiped through.
 */
public class TourActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return App.TOUR_PAGE_COUNT;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(TourActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Names are built from the position, so page 0 shows tour_1 and the last page
                // shows tour_ followed by App.TOUR_PAGE_COUNT. Each of these drawables has to
                // exist.
                page.setImageResource(getResources().getIdentifier("tour_" + (position + 1), "drawable", getPackageName()));
                // The pager requires the page to be added to the container here and the view to be
                // returned as its key, which isViewFromObject compares by identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem returned when that page leaves the
                // pager.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        setContentView(pager);
    }
}
