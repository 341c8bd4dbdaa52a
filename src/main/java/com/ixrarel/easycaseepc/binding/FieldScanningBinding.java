/*
 * Binds the field_scanning layout to a holder of seven required views under a RelativeLayout root.
 * inflate passes the new tree to bind, which looks the views up one by one. It stops at the first
 * ID it can't find and throws a NullPointerException naming that ID. Field names don't always
 * match IDs, so bind is the place to check which ID fills which field.
 */
package com.ixrarel.easycaseepc.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixrarel.easycaseepc.R;

public final class FieldScanningBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from ID check, not from an ID with the field's name.
   */
  @NonNull
  public final AppCompatRadioButton checkBox;

  @NonNull
  public final LinearLayout scanSide;

  /**
   * The layout must contain both a ListView and a RecyclerView; if either is missing, bind throws.
   */
  @NonNull
  public final ListView itemsListView;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  /**
   * Filled from ID tvCnt.
   */
  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView emptyListText;

  @NonNull
  public final TextView fieldNameText;

  private FieldScanningBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatRadioButton checkBox, @NonNull LinearLayout scanSide,
      @NonNull ListView itemsListView, @NonNull RecyclerView itemsRecyclerView,
      @NonNull TextView countText, @NonNull TextView emptyListText,
      @NonNull TextView fieldNameText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.scanSide = scanSide;
    this.itemsListView = itemsListView;
    this.itemsRecyclerView = itemsRecyclerView;
    this.countText = countText;
    this.emptyListText = emptyListText;
    this.fieldNameText = fieldNameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressLint("InflateParams")
    public static FieldScanningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The new root is attached only through addView below, never by the inflater, so a null parent
    // is accepted unless attachToParent is true.
    View root = inflater.inflate(R.layout.field_scanning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldScanningBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is updated before each one, so the error after the block
    // reports the first missing view. For example, a layout lacking lvItems reports lvItems even
    // if rvItems is missing too.
    missingId: {
      id = R.id.check;
      AppCompatRadioButton checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.lScanSide;
      LinearLayout scanSide = rootView.findViewById(id);
      if (scanSide == null) {
        break missingId;
      }

      id = R.id.lvItems;
      ListView itemsListView = rootView.findViewById(id);
      if (itemsListView == null) {
        break missingId;
      }

      id = R.id.rvItems;
      RecyclerView itemsRecyclerView = rootView.findViewById(id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvCnt;
      TextView countText = rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.tvEmptyList;
      TextView emptyListText = rootView.findViewById(id);
      if (emptyListText == null) {
        break missingId;
      }

      id = R.id.tvFieldName;
      TextView fieldNameText = rootView.findViewById(id);
      if (fieldNameText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FieldScanningBinding((RelativeLayout) rootView, checkBox, scanSide, itemsListView,
          itemsRecyclerView, countText, emptyListText, fieldNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
