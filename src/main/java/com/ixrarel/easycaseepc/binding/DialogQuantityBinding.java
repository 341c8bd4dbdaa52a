/*
 * Holds typed references to the views of the dialog_quantity layout. inflate builds the view tree
 * and hands it to bind, which looks up etQty and spUom by ID and throws a NullPointerException
 * naming the first ID not found.
 */
package com.ixrarel.easycaseepc.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrarel.easycaseepc.R;

public final class DialogQuantityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etQty;

  @NonNull
  public final Spinner spUom;

  private DialogQuantityBinding(@NonNull LinearLayout rootView, @NonNull EditText etQty,
      @NonNull Spinner spUom) {
    this.rootView = rootView;
    this.etQty = etQty;
    this.spUom = spUom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuantityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout parameters without
    // attaching the view. The view is added only when requested, so a null parent with
    // attachToParent true would fail at addView.
    View root = inflater.inflate(R.layout.dialog_quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuantityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding the ID that was missing.
    missingId: {
      id = R.id.etQty;
      EditText etQty = rootView.findViewById(id);
      if (etQty == null) {
        break missingId;
      }

      id = R.id.spUom;
      Spinner spUom = rootView.findViewById(id);
      if (spUom == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type throws ClassCastException.
      return new DialogQuantityBinding((LinearLayout) rootView, etQty, spUom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
