/*
 * Binds the fragment_login layout to a holder under a LinearLayout root: two AppCompatButtons, an
 * ImageView, four EditTexts and a TextInputLayout. inflate builds the tree and passes it to bind,
 * which looks up each of the eight IDs in turn. bind throws a NullPointerException naming the
 * first ID not found, so a partial layout never yields a binding.
 */
package com.ixrarel.easycaseepc.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrarel.easycaseepc.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnAskAccount;

  /**
   * An ImageView rather than a button type, filled from ID btnQrCodeLogin.
   */
  @NonNull
  public final ImageView qrCodeLoginButton;

  @NonNull
  public final AppCompatButton btnWsConnect;

  @NonNull
  public final EditText etWsDeviceLabel;

  @NonNull
  public final EditText etWsPwd;

  @NonNull
  public final EditText etWsUrl;

  @NonNull
  public final EditText etWsUser;

  /**
   * Held separately from etWsUrl, and its tilWsUrl ID must be present as well.
   */
  @NonNull
  public final TextInputLayout tilWsUrl;

  private FragmentLoginBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnAskAccount, @NonNull ImageView qrCodeLoginButton,
      @NonNull AppCompatButton btnWsConnect, @NonNull EditText etWsDeviceLabel,
      @NonNull EditText etWsPwd, @NonNull EditText etWsUrl, @NonNull EditText etWsUser,
      @NonNull TextInputLayout tilWsUrl) {
    this.rootView = rootView;
    this.btnAskAccount = btnAskAccount;
    this.qrCodeLoginButton = qrCodeLoginButton;
    this.btnWsConnect = btnWsConnect;
    this.etWsDeviceLabel = etWsDeviceLabel;
    this.etWsPwd = etWsPwd;
    this.etWsUrl = etWsUrl;
    this.etWsUser = etWsUser;
    this.tilWsUrl = tilWsUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. When attachToParent is true, the parent is required and receives
    // the root through addView.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out of this block leaves the missing ID in id for the
    // error message.
    missingId: {
      id = R.id.btnAskAccount;
      AppCompatButton btnAskAccount = rootView.findViewById(id);
      if (btnAskAccount == null) {
        break missingId;
      }

      // The ID name differs from the field name qrCodeLoginButton.
      id = R.id.btnQrCodeLogin;
      ImageView qrCodeLoginButton = rootView.findViewById(id);
      if (qrCodeLoginButton == null) {
        break missingId;
      }

      id = R.id.btnWsConnect;
      AppCompatButton btnWsConnect = rootView.findViewById(id);
      if (btnWsConnect == null) {
        break missingId;
      }

      id = R.id.etWsDeviceLabel;
      EditText etWsDeviceLabel = rootView.findViewById(id);
      if (etWsDeviceLabel == null) {
        break missingId;
      }

      id = R.id.etWsPwd;
      EditText etWsPwd = rootView.findViewById(id);
      if (etWsPwd == null) {
        break missingId;
      }

      id = R.id.etWsUrl;
      EditText etWsUrl = rootView.findViewById(id);
      if (etWsUrl == null) {
        break missingId;
      }

      id = R.id.etWsUser;
      EditText etWsUser = rootView.findViewById(id);
      if (etWsUser == null) {
        break missingId;
      }

      id = R.id.tilWsUrl;
      TextInputLayout tilWsUrl = rootView.findViewById(id);
      if (tilWsUrl == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type throws ClassCastException.
      return new FragmentLoginBinding((LinearLayout) rootView, btnAskAccount, qrCodeLoginButton,
          btnWsConnect, etWsDeviceLabel, etWsPwd, etWsUrl, etWsUser, tilWsUrl);
    }
    // getResourceName turns the numeric ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
