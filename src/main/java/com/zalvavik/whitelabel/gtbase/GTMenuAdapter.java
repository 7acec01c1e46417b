/*
 * Renders a sliding-menu list in which each row is a MultiMap tagged with a MenuEntryType, and
 * that type picks the row's layout and whether it is clickable and selectable. newView reuses a
 * recycled view only when it holds the identifier view for the row's type; otherwise it inflates
 * that type's layout. getView then fills in the label, icon, selection background or header
 * separator on the view the superclass returns. Selection is single: setSelected clears the
 * previously selected row before it flags the new one and records its position.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class GTMenuAdapter extends GTListAdapter {
    /**
     * Keys under which each row's MultiMap stores its entry type, label, icon resource id and
     * selection flag.
     */
    public static final String ENTRY_TYPE = "menuAdapter.entryType";
    public static final String ITEM_NAME = "menuAdapter.itemName";
    public static final String ITEM_ICON = "menuAdapter.itemIcon";
    public static final String SELECTED = "menuAdapter.selected";

    public static final String NOTIFICATION_COUNT = "menuAdapter.notification.count";

    /**
     * Each constant pairs a view id, used to recognise a recycled row of that kind, with the
     * layout to inflate for it. ITEM and LINK share both, so they look the same, but LINK rows are
     * not selectable; HEADER is neither selectable nor clickable.
     */
    public enum MenuEntryType {
        ITEM(R.id.ltVanillaMenuItem, R.layout.menuitem),
        HEADER(R.id.ltHeaderMenuItem, R.layout.menuitem_header, false, false),
        LINK(R.id.ltVanillaMenuItem, R.layout.menuitem, false),
        NOTIFICATION(R.id.ltNotificationMenuItem, R.layout.menuitem_notification);

        private boolean selectable;
        private boolean clickable;
        private int identifierResourceId;
        private int viewResourceId;

        /**
         * Selectable and clickable default to true.
         */
        MenuEntryType(int identifierResourceId, int viewResourceId) {
            this(identifierResourceId, viewResourceId, true);
        }

        MenuEntryType(int identifierResourceId, int viewResourceId, boolean selectable) {
            this(identifierResourceId, viewResourceId, selectable, true);
        }

        MenuEntryType(int identifierResourceId, int viewResourceId, boolean selectable, boolean clickable) {
            this.selectable = selectable;
            this.clickable = clickable;
            this.identifierResourceId = identifierResourceId;
            this.viewResourceId = viewResourceId;
        }

        public int getIdentifierResourceId() {
            return identifierResourceId;
        }

        public int getViewResourceId() {
            return viewResourceId;
        }

        public boolean isClickable() {
            return clickable;
        }

        public boolean isSelectable() {
            return selectable;
        }
    }

    /**
     * Starts at 0 before any selection, so the first selection clears row 0's flag if row 0 is
     * selectable.
     */
    private int currentlySelectedPos = 0;

    public GTMenuAdapter(Context context, List<MultiMap> items) {
        super(context, R.layout.menuitem, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (view == null) {
            // Invalid view can't be set up.
            view = null;
        } else {
            MultiMap item = items.get(position);

            MenuEntryType entryType = getEntryType(item);
            switch (entryType) {
            case ITEM:
            case LINK:
                TextView txtItemName = (TextView) view.findViewById(R.id.txtMenuItemName);
                if (txtItemName != null) {
                    txtItemName.setText(item.getString(ITEM_NAME, true));
                    // ITEM_ICON holds a drawable resource id drawn left of the text; the zeros
                    // leave the other sides without a drawable.
                    txtItemName.setCompoundDrawablesWithIntrinsicBounds(item.getInt(ITEM_ICON), 0, 0, 0);
                }

                // The background follows the flag written by setSelected, so a redraw after
                // notifyDataSetChanged shows the change.
                if (item.getBoolean(SELECTED)) {
                    view.setBackgroundResource(R.color.slidingmenu_selected_colour);
                } else {
                    view.setBackgroundResource(android.R.color.transparent);
                }
                break;
            case NOTIFICATION:
                break;
            case HEADER:
                TextView txtHeaderName = (TextView) view.findViewById(R.id.txtMenuHeaderName);

                String headerStr = item.getString(ITEM_NAME, true);
                // Set value to display in view
                if (txtHeaderName != null) {
                    txtHeaderName.setText(headerStr);
                }

                View separator = view.findViewById(R.id.menuSeparator);

                if (separator != null) {
                    // Made visible first because the view may be recycled from a header with an
                    // empty name. An empty name then hides the separator but keeps its space.
                    separator.setVisibility(View.VISIBLE);

                    if (headerStr.equals("")) {
                        separator.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            }
        }

        return view;
    }

    @Override
    protected View newView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Decide if we need to setupView the view again.
        boolean invalidated = (view == null);

        MenuEntryType entryType = getEntryType(position);

        if (!invalidated) {
            // A recycled view that lacks this type's identifier view is replaced. For example, if
            // a view passed for an ITEM row has no ltVanillaMenuItem child, a fresh menuitem
            // layout is inflated.
            if (view.findViewById(entryType.getIdentifierResourceId()) == null) {
                invalidated = true;
            }
        }

        // If invalid view found, setupView view nonetheless.
        if (invalidated) {
            view = vi.inflate(entryType.getViewResourceId(), null);
            view = setupView(position, view, parent);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only HEADER is built as non-clickable, so header rows are the only disabled rows.
        MenuEntryType entryType = getEntryType(position);
        return entryType.isClickable();
    }

    protected MenuEntryType getEntryType(int position) {
        MultiMap item = items.get(position);

        // A null row is treated as a plain ITEM.
        return item == null ? MenuEntryType.ITEM : getEntryType(item);
    }

    protected MenuEntryType getEntryType(MultiMap item) {
        MenuEntryType entryType = (MenuEntryType) item.get(ENTRY_TYPE);

        // Rows stored without an entry type fall back to ITEM.
        if (entryType == null) {
            entryType = MenuEntryType.ITEM;
        }

        return entryType;
    }

    public void setSelected(int position) {
        setSelected(position, true);
    }

    public void setSelected(int position, boolean selected) {
        MultiMap item = items.get(position);

        MenuEntryType entryType = getEntryType(item);

        // For a non-selectable row nothing changes, but the list is still redrawn.
        if (entryType.isSelectable()) {
            if (selected == true) {
                // Clears the previous row first; passing false stops further recursion. If
                // position equals the current one, the flag is cleared and then set back to true.
                setSelected(this.currentlySelectedPos, false);

                this.currentlySelectedPos = position;
            }

            item.putBoolean(SELECTED, selected);
        }

        notifyDataSetChanged();
    }

    public int getCurrentlySelectedPos() {
        return this.currentlySelectedPos;
    }
}
