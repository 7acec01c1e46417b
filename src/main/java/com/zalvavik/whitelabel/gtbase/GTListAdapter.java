/*
 * Base list adapter over a list of MultiMap rows, each identified by the value stored under the
 * key_id string resource. Rows are found by position or by id with linear scans from the start of
 * the list. Deleting a row and setting or clearing its delete-in-progress flag both change the
 * shared list or row maps and then call notifyDataSetChanged so the bound view redraws. A view is
 * inflated only when no recycled one is offered, and only that new view passes through the
 * setupView hook that subclasses override.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;

import java.util.List;

public abstract class GTListAdapter extends BaseAdapter {

    protected Context context;
    protected List<MultiMap> items;
    protected Resources res;
    protected LayoutInflater vi;
    protected int viewResourceId;
    /**
     * Stays null when no projection array is given, so subclasses must check it before use.
     */
    protected ProjectionList fields;
    
    /**
     * Marker key put on a row's map while its delete is pending; flagDelete adds and removes it.
     */
    public static final String DELETE_PROCESSING = "listItem.deleteProcessing";

    public GTListAdapter(Context context, int viewResourceId,
            List<MultiMap> items) {
        this(context, viewResourceId, items, null);
    }
    
    public GTListAdapter(Context context, int viewResourceId,
            List<MultiMap> items, String[] projectionArray) {
        this(context, viewResourceId, items, projectionArray, true);
    }
    
    public GTListAdapter(Context context, int viewResourceId,
            List<MultiMap> items, String[] projectionArray, boolean isDataList) {
        this.context = context;
        this.items = items;
        this.viewResourceId = viewResourceId;

        this.res = context.getResources();
        this.vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(projectionArray != null)
            this.fields = new ProjectionList(projectionArray, isDataList ? 1 : 0);
    }

    @Override
    public int getCount() {
        int result = 0;

        if (items != null)
            result = items.size();

        return result;
    }

    @Override
    public Object getItem(int pos) {
        Object result = null;

        // A null list or a position at or past the end yields null rather than throwing.
        if (items != null && pos < items.size()) {
            result = items.get(pos);
        }

        return result;
    }

    @Override
    public long getItemId(int pos) {
        long result = -1;
        
        MultiMap itemMap = (MultiMap) getItem(pos);

        if (items != null && pos < items.size()) {
            // The id is read as a long under key_id; out-of-range positions keep the -1 default.
            result = itemMap.getLong(res.getString(R.string.key_id));
        }

        return result;
    }
    
    public MultiMap getItemById(String itemId) {
        // result will be the map of the item we are looking for...
        MultiMap result = null;

        if(itemId != null && items != null) {
            for (MultiMap item : items) {
                // Ids are compared as strings and the first match wins, so duplicate ids always
                // resolve to the earliest row.
                String currId = item.getString(getIdKeyName());

                // on the first match, we are done
                if (itemId.equals(currId)) {
                    result = item;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Same scan as getItemById but returns the index, or -1 when the id is absent or itemId or the
     * list is null.
     */
    public int getItemPositionById(String itemId) {
        // result will be the position of the item we are looking for...
        int result = -1;

        if (itemId != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                MultiMap item = items.get(i);
                String currId = item.getString(getIdKeyName());

                // on the first match, we are done
                if (itemId.equals(currId)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns null both for an out-of-range position and for an element that is not a MultiMap.
     */
    public MultiMap getItemMap(int pos) {
        Object item = getItem(pos);
        MultiMap result = null;

        if (item instanceof MultiMap)
            result = (MultiMap) item;

        return result;
    }
    
    public String getIdKeyName() {
        return res.getString(R.string.key_id);
    }

    public void addItems(List<MultiMap> pItems) {
        if(pItems != null) {
            // Appends in place to the list passed to the constructor, so that list grows too, then
            // refreshes the view.
            this.items.addAll(pItems);
            notifyDataSetChanged();
        }
    }
    
    public List<MultiMap> getItems() {
        return this.items;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return newView(pos, convertView, parent);
    }

    protected View newView(int pos, View convertView, ViewGroup parent) {
        View result = convertView;
        
        // A recycled convertView is returned as is; setupView runs only for freshly inflated
        // views.
        if(convertView == null) {
            //inflate a new view and setup the view holder for future use
            convertView = vi.inflate(viewResourceId, null);

            result = setupView(pos, convertView, parent);
        }
        
        return result;
    }

    /**
     * The default hook returns the inflated view unchanged; subclasses override it to attach
     * holders or bind data.
     */
    protected View setupView(int pos, View convertView, ViewGroup parent) {
        return convertView;
    }
    
    public void deleteItem(int position) {
        // Out-of-range positions are ignored, so a -1 from a failed lookup changes nothing.
        if(items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }
    
    public void flagDelete(String itemId, boolean isProcessing) {
        MultiMap deleteItem = getItemById(itemId);
        flagDelete(deleteItem, isProcessing);
    }
    
    public void flagDelete(int position, boolean isProcessing) {
        if(items != null && !items.isEmpty()) {
            // Only emptiness is checked here, so the caller must pass a position within range.
            MultiMap deleteItem = items.get(position);
            flagDelete(deleteItem, isProcessing);
        }
    }
    
    public void flagDelete(MultiMap deleteItem, boolean isProcessing) {
        if(deleteItem != null) {
            if(isProcessing) {
                // The key stays set until a call with false, which removes it rather than storing
                // false.
                deleteItem.putBoolean(DELETE_PROCESSING, true);
            } else {
                deleteItem.remove(DELETE_PROCESSING);
            }

            notifyDataSetChanged();
        }
    }
    
    public void deleteItemById(String itemId) {
        // E.g. id "5" found at index 2 removes index 2; an unknown id gives -1 and nothing
        // changes.
        int position = getItemPositionById(itemId);
        if(position >= 0) {
            deleteItem(position);
        }
    }
}
