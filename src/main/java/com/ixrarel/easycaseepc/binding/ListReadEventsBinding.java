/*
 * Binds the list_read_events layout, whose LinearLayout root holds five TextViews. inflate creates
 * the tree without attaching, adds it to parent only when asked, and hands it to bind. bind looks
 * the views up by id in a fixed order and returns a binding only when every one is found, so an
 * instance's fields are never null.
 */
package com.ixrarel.easycaseepc.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrarel.easycaseepc.R;

public final class ListReadEventsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field is found under its own name with a tv prefix, for example bizLoc under
   * R.id.tvBizLoc and dispo under R.id.tvDispo.
   */
  @NonNull
  public final TextView bizLoc;

  @NonNull
  public final TextView bizStep;

  @NonNull
  public final TextView dispo;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final TextView readpoint;

  private ListReadEventsBinding(@NonNull LinearLayout rootView, @NonNull TextView bizLoc,
      @NonNull TextView bizStep, @NonNull TextView dispo, @NonNull TextView eventTime,
      @NonNull TextView readpoint) {
    this.rootView = rootView;
    this.bizLoc = bizLoc;
    this.bizStep = bizStep;
    this.dispo = dispo;
    this.eventTime = eventTime;
    this.readpoint = readpoint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListReadEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the row root. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.list_read_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListReadEventsBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.tvBizLoc;
      TextView bizLoc = rootView.findViewById(id);
      if (bizLoc == null) {
        break missingId;
      }

      id = R.id.tvBizStep;
      TextView bizStep = rootView.findViewById(id);
      if (bizStep == null) {
        break missingId;
      }

      id = R.id.tvDispo;
      TextView dispo = rootView.findViewById(id);
      if (dispo == null) {
        break missingId;
      }

      id = R.id.tvEventTime;
      TextView eventTime = rootView.findViewById(id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.tvReadpoint;
      TextView readpoint = rootView.findViewById(id);
      if (readpoint == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; all five are TextViews, so a swapped
      // pair would compile but bind the wrong view. The cast needs a LinearLayout root.
      return new ListReadEventsBinding((LinearLayout) rootView, bizLoc, bizStep, dispo, eventTime,
          readpoint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
