package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.util.List;

/**
 * List adapter showing gallery images in rows of three
 */

public class OldGalleryAdapter extends GTListAdapter {

    /**
     * Label map for item data
     */
    public static String IMG_SML,
            IMG_MED,
            IMG_LRG;
    /**
     * These keys are static and shared across instances, and every constructor call reassigns
     * them.
     */
    public static String IMG_TYPE;
    public static String USER_ID,
            USER_NAME;
    public static String ID;



    /**
     Constants
     */
    public final int GALLERY_COLUMNS = 3;



    /**
     * Resource ids
     */
    private LinearLayout galleryRow;

    /**
     * Resource Ids to use for layout and default views
     */
    private View.OnClickListener onClickListener;

    private int placeholderClaimResId;

    /**
     * Indicates the quantity of horizontal rows for the gallery to show
     */
    private int arrayRows;

    /**
     * Holds the full flat item list after the first getView call swaps items for the shorter
     * row-count list.
     */
    List<MultiMap> allItems; // holds temporary list

    private boolean arrayRowsUpdated = false;



    /**
     * Constructor - Resources for layout and element
     */
    public OldGalleryAdapter(Context context, int viewResourceId, List<MultiMap> items,
                             String[] projectionArray, View.OnClickListener onClickListener) {
        super(context, viewResourceId, items, projectionArray);

        this.onClickListener = onClickListener;

        // Config to Resource Ids
        placeholderClaimResId = R.drawable.placeholder_banner_image_loading;

        // The getNext order must match the projection array.
        IMG_SML = fields.getNext();
        IMG_MED = fields.getNext();
        IMG_LRG = fields.getNext();
        IMG_TYPE = fields.getNext();
        ID = fields.getNext();
        USER_ID = fields.getNext();
        USER_NAME = fields.getNext();
    }



    /**
     *     UTIL METHODS
     */


    /**
     * Returns the quantity of rows for the gallery list to display
     */
    public int getGalleryRows(List<MultiMap> items) {
        // Rounds up to whole rows: 7 items give (7 + 2) / 3 = 3 rows, and a null or empty list
        // gives 0.
        int arrayRows = 0;
        if (items != null && items.size() > 0) {
            // Number of rows requried based on given columns, always round up
            arrayRows = (items.size() + GALLERY_COLUMNS - 1) / GALLERY_COLUMNS;
        }
        return arrayRows;
    }


    /**
     *     LIFECYCLE METHODS
     */


    /**
     * Set up the view for a list item
     */
    @Override
    protected View setupView(int position, View convertView, ViewGroup parent) {
        View view = super.setupView(position, convertView, parent);


        // Setup clickable views
        ImageView imgGalleryItem1 = (ImageView) ViewHolder.get(view, R.id.imgGalleryItem1);
        // Listeners are attached once here; getView only updates each cell's tags and images.
        if (imgGalleryItem1 != null) {
            imgGalleryItem1.setOnClickListener(this.onClickListener);
        }

        ImageView imgGalleryItem2 = (ImageView) ViewHolder.get(view, R.id.imgGalleryItem2);
        if (imgGalleryItem2 != null) {
            imgGalleryItem2.setOnClickListener(this.onClickListener);
        }

        ImageView imgGalleryItem3 = (ImageView) ViewHolder.get(view, R.id.imgGalleryItem3);
        if (imgGalleryItem3 != null) {
            imgGalleryItem3.setOnClickListener(this.onClickListener);
        }

        return view;
    }


    /**
     * Get the default view for a list item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Calculate the number of rows needed for the Gallery's default view
        if (position == 0 && !this.arrayRowsUpdated) {
            // Grab a temporary list
            allItems = items;

            // Update the list
            this.arrayRows = getGalleryRows(items);
            // subList gives a view of the first arrayRows entries of the original list, not a
            // copy. For example, 7 items give 3 rows.
            this.items = items.subList(0, this.arrayRows); // get initial rows here
            notifyDataSetChanged();

            this.arrayRowsUpdated = true;
        }

        // Update List
        View view = super.getView(position, convertView, parent);

        if (view == null) {
            return null;
        }

        // Arrays each gallery item
        // This will create the correct amount of rows, not items each
        if (position < arrayRows) {
            view.setVisibility(View.VISIBLE);
            System.out.println("Position: "+position);

            // The main gallery items to use for each row
            ImageView[] imgGalleryItems = new ImageView[]{
                    (ImageView) ViewHolder.get(view, R.id.imgGalleryItem1),
                    (ImageView) ViewHolder.get(view, R.id.imgGalleryItem2),
                    (ImageView) ViewHolder.get(view, R.id.imgGalleryItem3)
            };


            // Row r covers items 3r to 3r + 2, so row 2 covers 6, 7 and 8.
            int positionBase = (position * GALLERY_COLUMNS);
            for (int i = 0; i < GALLERY_COLUMNS; i++) {
                int index = positionBase + i; // Base + number_of_columns, ex: (0, 1, 2), (3, 4, 5), (6, 7, 8) etc.

                // The last row may be partial. With 7 items, row 2 shows only item 6, and its
                // other two cells become INVISIBLE, which keeps their space so the row stays
                // aligned.
                if (index < allItems.size()) { // Until end of list

                    MultiMap item = allItems.get(index);
                    if (item != null) {
                        // Grab values
                        String imgLrg = item.getString(IMG_LRG, true);
                        int claimId = ParseUtil.parseIntUnsigned(item.getString(ID, true));

                        // Clear what the cell showed before, then make sure we have at least the image url for now
                        imgGalleryItems[i].setImageDrawable(null);
                        imgGalleryItems[i].setTag(R.id.key_id, claimId);
                        // An image loads only with a non-empty URL and a positive id.
                        if (!TextUtils.isEmpty(imgLrg) && claimId > 0) {
                            // Load image
                            DisplayUtil.bindUrlImage(imgGalleryItems[i], imgLrg, placeholderClaimResId);
                        }
                    }

                    // The cell is visible even when its item is null; it then shows whatever image
                    // it had before.
                    imgGalleryItems[i].setVisibility(View.VISIBLE);
                } else {
                    // Invisible if no data
                    imgGalleryItems[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Show nothing if position is beyond the gallery rows
            view.setVisibility(View.GONE);
        }

        return view;
    }
}
