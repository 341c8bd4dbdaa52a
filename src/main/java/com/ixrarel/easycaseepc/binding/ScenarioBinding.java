/*
 * Binds the activity_scenario layout, a RelativeLayout root with fourteen required child views.
 * Either inflate builds the tree, and the one-argument form uses no parent. The tree is passed to
 * bind, which checks each view by ID in field order and throws a NullPointerException naming the
 * first ID missing. Callers get typed fields and need no findViewById calls or casts of their own.
 */
package com.ixrarel.easycaseepc.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.ixrarel.easycaseepc.R;

public final class ScenarioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as AppCompatTextView and filled from ID btnExit.
   */
  @NonNull
  public final AppCompatTextView btnExit;

  /**
   * btnStepDelete and btnStepIteration are both ExtendedFloatingActionButtons, and bind requires
   * both.
   */
  @NonNull
  public final ExtendedFloatingActionButton btnStepDelete;

  @NonNull
  public final ExtendedFloatingActionButton btnStepIteration;

  @NonNull
  public final AppBarLayout head;

  @NonNull
  public final AppCompatImageView ivNext;

  @NonNull
  public final LinearLayout lBottom;

  @NonNull
  public final RelativeLayout lExit;

  @NonNull
  public final LinearLayout lStepDesc;

  /**
   * onBackButton and onNextButton are RelativeLayouts, not button types, and are filled from IDs
   * with the same names.
   */
  @NonNull
  public final RelativeLayout onBackButton;

  @NonNull
  public final RelativeLayout onNextButton;

  /**
   * Filled from ID scenario_label; stepDesc below likewise comes from step_desc, so these two
   * fields don't share their ID's spelling.
   */
  @NonNull
  public final TextView scenarioLabel;

  @NonNull
  public final TextView stepDesc;

  /**
   * stepsContainer and topView are FrameLayouts, and bind requires each like every other field.
   */
  @NonNull
  public final FrameLayout stepsContainer;

  @NonNull
  public final FrameLayout topView;

  private ScenarioBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatTextView btnExit,
      @NonNull ExtendedFloatingActionButton btnStepDelete,
      @NonNull ExtendedFloatingActionButton btnStepIteration, @NonNull AppBarLayout head,
      @NonNull AppCompatImageView ivNext, @NonNull LinearLayout lBottom,
      @NonNull RelativeLayout lExit, @NonNull LinearLayout lStepDesc,
      @NonNull RelativeLayout onBackButton, @NonNull RelativeLayout onNextButton,
      @NonNull TextView scenarioLabel, @NonNull TextView stepDesc,
      @NonNull FrameLayout stepsContainer, @NonNull FrameLayout topView) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnStepDelete = btnStepDelete;
    this.btnStepIteration = btnStepIteration;
    this.head = head;
    this.ivNext = ivNext;
    this.lBottom = lBottom;
    this.lExit = lExit;
    this.lStepDesc = lStepDesc;
    this.onBackButton = onBackButton;
    this.onNextButton = onNextButton;
    this.scenarioLabel = scenarioLabel;
    this.stepDesc = stepDesc;
    this.stepsContainer = stepsContainer;
    this.topView = topView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  @SuppressLint("InflateParams")
    public static ScenarioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the layout parameters on the XML root are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressLint("InflateParams")
    public static ScenarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; attaching is done only by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_scenario, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScenarioBinding bind(@NonNull View rootView) {
    int id;
    // The block holds all fourteen lookups. Any null breaks out with id set to the ID just tried.
    missingId: {
      id = R.id.btnExit;
      AppCompatTextView btnExit = rootView.findViewById(id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnStepDelete;
      ExtendedFloatingActionButton btnStepDelete = rootView.findViewById(id);
      if (btnStepDelete == null) {
        break missingId;
      }

      id = R.id.btnStepIteration;
      ExtendedFloatingActionButton btnStepIteration = rootView.findViewById(id);
      if (btnStepIteration == null) {
        break missingId;
      }

      id = R.id.head;
      AppBarLayout head = rootView.findViewById(id);
      if (head == null) {
        break missingId;
      }

      id = R.id.ivNext;
      AppCompatImageView ivNext = rootView.findViewById(id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.lBottom;
      LinearLayout lBottom = rootView.findViewById(id);
      if (lBottom == null) {
        break missingId;
      }

      id = R.id.lExit;
      RelativeLayout lExit = rootView.findViewById(id);
      if (lExit == null) {
        break missingId;
      }

      id = R.id.lStepDesc;
      LinearLayout lStepDesc = rootView.findViewById(id);
      if (lStepDesc == null) {
        break missingId;
      }

      id = R.id.onBackButton;
      RelativeLayout onBackButton = rootView.findViewById(id);
      if (onBackButton == null) {
        break missingId;
      }

      id = R.id.onNextButton;
      RelativeLayout onNextButton = rootView.findViewById(id);
      if (onNextButton == null) {
        break missingId;
      }

      id = R.id.scenario_label;
      TextView scenarioLabel = rootView.findViewById(id);
      if (scenarioLabel == null) {
        break missingId;
      }

      id = R.id.step_desc;
      TextView stepDesc = rootView.findViewById(id);
      if (stepDesc == null) {
        break missingId;
      }

      id = R.id.stepsContainer;
      FrameLayout stepsContainer = rootView.findViewById(id);
      if (stepsContainer == null) {
        break missingId;
      }

      id = R.id.topView;
      FrameLayout topView = rootView.findViewById(id);
      if (topView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a different root type throws ClassCastException
      // before any field can be used.
      return new ScenarioBinding((RelativeLayout) rootView, btnExit, btnStepDelete,
          btnStepIteration, head, ivNext, lBottom, lExit, lStepDesc, onBackButton, onNextButton,
          scenarioLabel, stepDesc, stepsContainer, topView);
    }
    // Reached only when a view is missing. The numeric ID is resolved to its resource name so the
    // exception text shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
