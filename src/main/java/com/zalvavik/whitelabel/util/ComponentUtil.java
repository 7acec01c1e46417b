/*
 * Helpers that act on a view only when it, and its root where one is given, are non-null. This
 * lets callers pass findViewById results from layouts that may lack the view. The root-and-id
 * overloads look up the view and delegate to the single-view versions, which hold the null checks.
 * The class also offers a one-shot layout listener and a way to select a key-value spinner item by
 * id.
 */
package com.zalvavik.whitelabel.util;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.SimpleKeyValueSpinnerAdapter;

/**
 * Null-safe helpers for views that may not be in the current layout.
 */
public class ComponentUtil {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        if (root != null) {
            // An id that is not in the layout gives null from findViewById, and the single-view
            // overload then does nothing.
            setOnClickListener(root.findViewById(id), listener);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(View root, int id, int visibility) {
        if (root != null) {
            setVisibility(root.findViewById(id), visibility);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setText(TextView textView, MultiMap map, String key) {
        // A null map leaves the text untouched; otherwise the value under key is set as given.
        if (map != null) {
            setText(textView, map.getString(key));
        }
    }

    /**
     * Sets each value of tags as an Integer tag under its key.
     */
    public static void setTag(View view, SparseIntArray tags) {
        if (view != null && tags != null) {
            // Each key must be a resource id, because View.setTag(int, Object) throws
            // IllegalArgumentException for other keys.
            for (int i = 0; i < tags.size(); i++) {
                view.setTag(tags.keyAt(i), tags.valueAt(i));
            }
        }
    }

    /**
     * Runs the listener once, after the view's next layout.
     */
    public static void continueAfterLayout(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs once even though layouts repeat.
                // The deprecated method is used because it works on every API level, while its
                // replacement needs API 16.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The given listener is called without a null check, so it must be non-null.
                listener.onGlobalLayout();
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setSimpleSpinnerSelectedToSelectionId(Spinner spinner, int id) {
        if (spinner != null) {
            SpinnerAdapter adapter = spinner.getAdapter();
            // Adapters of other types are ignored and the selection is left unchanged; the adapter
            // converts the id into a position.
            if (adapter instanceof SimpleKeyValueSpinnerAdapter) {
                spinner.setSelection(((SimpleKeyValueSpinnerAdapter) adapter).getPositionFromId(id));
            }
        }
    }
}
