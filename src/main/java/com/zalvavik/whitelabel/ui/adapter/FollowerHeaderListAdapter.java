/*
 * A follower list adapter that always reports itself as non-empty, so a list using it does not
 * switch to its empty view even with no items. All row binding and click handling come from
 * FollowerAdapter.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class FollowerHeaderListAdapter extends FollowerAdapter {

  public FollowerHeaderListAdapter(Context context,
                                   int viewResourceId,
                                   List<MultiMap> items,
                                   String[] projectionArray,
                                   View.OnClickListener onClickListener) {
    super(context, viewResourceId, items, projectionArray, onClickListener);
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
