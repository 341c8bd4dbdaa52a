/*
 * Holds typed references to the views of the fragment_read_epc layout, so callers can reach them
 * without repeated lookups. inflate builds the view tree from that layout, optionally adds it to a
 * parent, and hands it to bind. bind can also be called directly on a tree inflated elsewhere.
 * bind finds each required child view by id and passes them all to the private constructor, or
 * throws before any instance exists. As a result, every public field of a constructed binding is
 * non-null. getRoot returns the same top-level LinearLayout the views were found under.
 */
package com.ixrarel.easycaseepc.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.ixrarel.easycaseepc.R;

/**
 * Fields are final and are set once by the constructor, which only bind calls, so a binding never
 * changes after it is created.
 */
public final class FragmentReadEpcBinding implements ViewBinding {
  /**
   * This is the view passed to bind; bind casts it to LinearLayout, so a tree with any other root
   * type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the descendant view that bind found under the R.id with exactly the
   * same name, for example bizloc under R.id.bizloc.
   */
  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final AppCompatTextView attrClass;

  @NonNull
  public final AppCompatTextView bizloc;

  @NonNull
  public final AppCompatTextView bizlocAddress;

  @NonNull
  public final AppCompatTextView bizlocLabel;

  @NonNull
  public final AppCompatTextView bizlocTime;

  @NonNull
  public final AppCompatTextView bizstepLabel;

  @NonNull
  public final AppCompatTextView bizstepTime;

  @NonNull
  public final CardView cvAttrEpcClass;

  @NonNull
  public final CardView cvTab;

  @NonNull
  public final AppCompatTextView dispositionLabel;

  @NonNull
  public final AppCompatTextView dispositionTime;

  @NonNull
  public final AppCompatTextView epcClass;

  @NonNull
  public final LinearLayout epcClassAttr;

  @NonNull
  public final LinearLayout lAggregations;

  @NonNull
  public final LinearLayout lEvents;

  @NonNull
  public final LinearLayout lInformations;

  @NonNull
  public final LinearLayout llBusinesslocation;

  @NonNull
  public final LinearLayout llBusinessstep;

  @NonNull
  public final LinearLayout llDisposition;

  @NonNull
  public final LinearLayout llReadpoint;

  @NonNull
  public final AppCompatTextView readedTag;

  @NonNull
  public final AppCompatTextView readedTagValue;

  @NonNull
  public final AppCompatTextView readpointLabel;

  @NonNull
  public final AppCompatTextView readpointTime;

  /**
   * The three RecyclerViews are only located here; no adapter or layout manager is attached by
   * this class, so callers must set them before any rows can appear.
   */
  @NonNull
  public final RecyclerView rvAggregationChildren;

  @NonNull
  public final RecyclerView rvAggregationsParent;

  @NonNull
  public final RecyclerView rvEvents;

  /**
   * The TabLayout is only located here; no tabs or listeners are added by this class.
   */
  @NonNull
  public final TabLayout tab;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor does no checking and only stores each reference.
   */
  private FragmentReadEpcBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView appCompatTextView, @NonNull AppCompatTextView attrClass,
      @NonNull AppCompatTextView bizloc, @NonNull AppCompatTextView bizlocAddress,
      @NonNull AppCompatTextView bizlocLabel, @NonNull AppCompatTextView bizlocTime,
      @NonNull AppCompatTextView bizstepLabel, @NonNull AppCompatTextView bizstepTime,
      @NonNull CardView cvAttrEpcClass, @NonNull CardView cvTab,
      @NonNull AppCompatTextView dispositionLabel, @NonNull AppCompatTextView dispositionTime,
      @NonNull AppCompatTextView epcClass, @NonNull LinearLayout epcClassAttr,
      @NonNull LinearLayout lAggregations, @NonNull LinearLayout lEvents,
      @NonNull LinearLayout lInformations, @NonNull LinearLayout llBusinesslocation,
      @NonNull LinearLayout llBusinessstep, @NonNull LinearLayout llDisposition,
      @NonNull LinearLayout llReadpoint, @NonNull AppCompatTextView readedTag,
      @NonNull AppCompatTextView readedTagValue, @NonNull AppCompatTextView readpointLabel,
      @NonNull AppCompatTextView readpointTime, @NonNull RecyclerView rvAggregationChildren,
      @NonNull RecyclerView rvAggregationsParent, @NonNull RecyclerView rvEvents,
      @NonNull TabLayout tab) {
    this.rootView = rootView;
    this.appCompatTextView = appCompatTextView;
    this.attrClass = attrClass;
    this.bizloc = bizloc;
    this.bizlocAddress = bizlocAddress;
    this.bizlocLabel = bizlocLabel;
    this.bizlocTime = bizlocTime;
    this.bizstepLabel = bizstepLabel;
    this.bizstepTime = bizstepTime;
    this.cvAttrEpcClass = cvAttrEpcClass;
    this.cvTab = cvTab;
    this.dispositionLabel = dispositionLabel;
    this.dispositionTime = dispositionTime;
    this.epcClass = epcClass;
    this.epcClassAttr = epcClassAttr;
    this.lAggregations = lAggregations;
    this.lEvents = lEvents;
    this.lInformations = lInformations;
    this.llBusinesslocation = llBusinesslocation;
    this.llBusinessstep = llBusinessstep;
    this.llDisposition = llDisposition;
    this.llReadpoint = llReadpoint;
    this.readedTag = readedTag;
    this.readedTagValue = readedTagValue;
    this.readpointLabel = readpointLabel;
    this.readpointTime = readpointTime;
    this.rvAggregationChildren = rvAggregationChildren;
    this.rvAggregationsParent = rvAggregationsParent;
    this.rvEvents = rvEvents;
    this.tab = tab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view object that was passed to bind, so adding or removing it moves the
    // whole bound tree.
    return rootView;
  }

  @NonNull
  public static FragmentReadEpcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. Passing parent still lets
    // the inflater build layout params for the root. Inflating with true would return the parent
    // rather than the layout root, which bind needs.
    View root = inflater.inflate(R.layout.fragment_read_epc, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // All view lookups happen in bind; inflate only creates the tree and optionally attaches it.
    return bind(root);
  }

  @NonNull
  public static FragmentReadEpcBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view just
    // searched for, so the code after the block knows which one was absent. For example, if bizloc
    // is the first absent view, id holds R.id.bizloc at the break. No later views are searched,
    // and the earlier successful lookups are discarded. Reaching the return inside the block means
    // every lookup succeeded.
    missingId: {
      id = R.id.appCompatTextView;
      // findViewById searches rootView and all its descendants and returns null when no view has
      // the id. The assignment casts to the declared type, so a view of another class under this
      // id raises ClassCastException instead of the missing-view error.
      AppCompatTextView appCompatTextView = rootView.findViewById(id);
      if (appCompatTextView == null) {
        break missingId;
      }

      id = R.id.attrClass;
      AppCompatTextView attrClass = rootView.findViewById(id);
      if (attrClass == null) {
        break missingId;
      }

      id = R.id.bizloc;
      AppCompatTextView bizloc = rootView.findViewById(id);
      if (bizloc == null) {
        break missingId;
      }

      id = R.id.bizlocAddress;
      AppCompatTextView bizlocAddress = rootView.findViewById(id);
      if (bizlocAddress == null) {
        break missingId;
      }

      id = R.id.bizlocLabel;
      AppCompatTextView bizlocLabel = rootView.findViewById(id);
      if (bizlocLabel == null) {
        break missingId;
      }

      id = R.id.bizlocTime;
      AppCompatTextView bizlocTime = rootView.findViewById(id);
      if (bizlocTime == null) {
        break missingId;
      }

      id = R.id.bizstepLabel;
      AppCompatTextView bizstepLabel = rootView.findViewById(id);
      if (bizstepLabel == null) {
        break missingId;
      }

      id = R.id.bizstepTime;
      AppCompatTextView bizstepTime = rootView.findViewById(id);
      if (bizstepTime == null) {
        break missingId;
      }

      id = R.id.cvAttrEpcClass;
      CardView cvAttrEpcClass = rootView.findViewById(id);
      if (cvAttrEpcClass == null) {
        break missingId;
      }

      id = R.id.cvTab;
      CardView cvTab = rootView.findViewById(id);
      if (cvTab == null) {
        break missingId;
      }

      id = R.id.dispositionLabel;
      AppCompatTextView dispositionLabel = rootView.findViewById(id);
      if (dispositionLabel == null) {
        break missingId;
      }

      id = R.id.dispositionTime;
      AppCompatTextView dispositionTime = rootView.findViewById(id);
      if (dispositionTime == null) {
        break missingId;
      }

      id = R.id.epcClass;
      AppCompatTextView epcClass = rootView.findViewById(id);
      if (epcClass == null) {
        break missingId;
      }

      id = R.id.epcClassAttr;
      LinearLayout epcClassAttr = rootView.findViewById(id);
      if (epcClassAttr == null) {
        break missingId;
      }

      id = R.id.lAggregations;
      LinearLayout lAggregations = rootView.findViewById(id);
      if (lAggregations == null) {
        break missingId;
      }

      id = R.id.lEvents;
      LinearLayout lEvents = rootView.findViewById(id);
      if (lEvents == null) {
        break missingId;
      }

      id = R.id.lInformations;
      LinearLayout lInformations = rootView.findViewById(id);
      if (lInformations == null) {
        break missingId;
      }

      id = R.id.llBusinesslocation;
      LinearLayout llBusinesslocation = rootView.findViewById(id);
      if (llBusinesslocation == null) {
        break missingId;
      }

      id = R.id.llBusinessstep;
      LinearLayout llBusinessstep = rootView.findViewById(id);
      if (llBusinessstep == null) {
        break missingId;
      }

      id = R.id.llDisposition;
      LinearLayout llDisposition = rootView.findViewById(id);
      if (llDisposition == null) {
        break missingId;
      }

      id = R.id.llReadpoint;
      LinearLayout llReadpoint = rootView.findViewById(id);
      if (llReadpoint == null) {
        break missingId;
      }

      id = R.id.readedTag;
      AppCompatTextView readedTag = rootView.findViewById(id);
      if (readedTag == null) {
        break missingId;
      }

      id = R.id.readedTagValue;
      AppCompatTextView readedTagValue = rootView.findViewById(id);
      if (readedTagValue == null) {
        break missingId;
      }

      id = R.id.readpointLabel;
      AppCompatTextView readpointLabel = rootView.findViewById(id);
      if (readpointLabel == null) {
        break missingId;
      }

      id = R.id.readpointTime;
      AppCompatTextView readpointTime = rootView.findViewById(id);
      if (readpointTime == null) {
        break missingId;
      }

      id = R.id.rvAggregationChildren;
      RecyclerView rvAggregationChildren = rootView.findViewById(id);
      if (rvAggregationChildren == null) {
        break missingId;
      }

      id = R.id.rvAggregationsParent;
      RecyclerView rvAggregationsParent = rootView.findViewById(id);
      if (rvAggregationsParent == null) {
        break missingId;
      }

      id = R.id.rvEvents;
      RecyclerView rvEvents = rootView.findViewById(id);
      if (rvEvents == null) {
        break missingId;
      }

      id = R.id.tab;
      TabLayout tab = rootView.findViewById(id);
      if (tab == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly; many share a type, so a
      // swapped pair would compile and silently bind the wrong views.
      return new FragmentReadEpcBinding((LinearLayout) rootView, appCompatTextView, attrClass,
          bizloc, bizlocAddress, bizlocLabel, bizlocTime, bizstepLabel, bizstepTime,
          cvAttrEpcClass, cvTab, dispositionLabel, dispositionTime, epcClass, epcClassAttr,
          lAggregations, lEvents, lInformations, llBusinesslocation, llBusinessstep,
          llDisposition, llReadpoint, readedTag, readedTagValue, readpointLabel, readpointTime,
          rvAggregationChildren, rvAggregationsParent, rvEvents, tab);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so the message names the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is created on this path, so a partly bound instance is never returned to the
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
