/*
 * Binds the field_card layout, whose CardView root holds a LinearLayout with ID field_card.
 * inflate builds the tree and bind checks that this one child exists, throwing a
 * NullPointerException with the resource name when it does not.
 */
package com.ixrarel.easycaseepc.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ixrarel.easycaseepc.R;

public final class FieldCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout fieldCard;

  private FieldCardBinding(@NonNull CardView rootView, @NonNull LinearLayout fieldCard) {
    this.rootView = rootView;
    this.fieldCard = fieldCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressLint("InflateParams")
    public static FieldCardBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no parent layout parameters
    // and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressLint("InflateParams")
    public static FieldCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent is handled by addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.field_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.field_card;
      LinearLayout fieldCard = rootView.findViewById(id);
      if (fieldCard == null) {
        break missingId;
      }

      // A root that isn't a CardView fails this cast with ClassCastException.
      return new FieldCardBinding((CardView) rootView, fieldCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
