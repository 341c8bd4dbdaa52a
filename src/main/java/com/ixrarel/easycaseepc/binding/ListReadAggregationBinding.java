/*
 * Binds the list_read_aggregation layout: a RelativeLayout root with two TextViews that bind finds
 * by id. inflate creates the tree, optionally adds it to parent, and delegates to bind. bind
 * either returns a binding holding both views or throws a NullPointerException naming the first id
 * not found.
 */
package com.ixrarel.easycaseepc.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrarel.easycaseepc.R;

public final class ListReadAggregationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * addDate is found under R.id.tvAddDate and epc under R.id.tvEpc; the field names omit the tv
   * prefix.
   */
  @NonNull
  public final TextView addDate;

  @NonNull
  public final TextView epc;

  private ListReadAggregationBinding(@NonNull RelativeLayout rootView, @NonNull TextView addDate,
      @NonNull TextView epc) {
    this.rootView = rootView;
    this.addDate = addDate;
    this.epc = epc;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListReadAggregationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_read_aggregation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListReadAggregationBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its resource name.
    int id;
    // If tvAddDate is missing, the block exits with id still set to R.id.tvAddDate, and tvEpc is
    // never searched.
    missingId: {
      id = R.id.tvAddDate;
      TextView addDate = rootView.findViewById(id);
      if (addDate == null) {
        break missingId;
      }

      id = R.id.tvEpc;
      TextView epc = rootView.findViewById(id);
      if (epc == null) {
        break missingId;
      }

      return new ListReadAggregationBinding((RelativeLayout) rootView, addDate, epc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
