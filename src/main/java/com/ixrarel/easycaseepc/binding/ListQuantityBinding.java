/*
 * Binds the list_quantity layout, a RelativeLayout root holding three TextViews, for use as a list
 * row. inflate creates the tree and passes it to bind. bind looks up each view by id and builds
 * the binding only when all three are present; otherwise it throws with the missing view's
 * resource name.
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

public final class ListQuantityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Field names drop the tv prefix of their ids: count comes from R.id.tvCount, epcClass from
   * R.id.tvEpcClass and uom from R.id.tvUom.
   */
  @NonNull
  public final TextView count;

  @NonNull
  public final TextView epcClass;

  @NonNull
  public final TextView uom;

  private ListQuantityBinding(@NonNull RelativeLayout rootView, @NonNull TextView count,
      @NonNull TextView epcClass, @NonNull TextView uom) {
    this.rootView = rootView;
    this.count = count;
    this.epcClass = epcClass;
    this.uom = uom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListQuantityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation so the returned view is the row itself. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListQuantityBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.tvCount;
      TextView count = rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.tvEpcClass;
      TextView epcClass = rootView.findViewById(id);
      if (epcClass == null) {
        break missingId;
      }

      id = R.id.tvUom;
      TextView uom = rootView.findViewById(id);
      if (uom == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ListQuantityBinding((RelativeLayout) rootView, count, epcClass, uom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
