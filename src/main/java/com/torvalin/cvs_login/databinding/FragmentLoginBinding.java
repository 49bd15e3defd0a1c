/*
 * Exposes the eight child views of fragment_login (two LinearLayouts, two TextViews, two
 * EditTexts, a Spinner and a Button) and the static ways to get a binding for them. Each inflate
 * overload without a component supplies DataBindingUtil's default component and forwards to a
 * deprecated overload, which inflates R.layout.fragment_login through inflateInternal. bind does
 * the same for a view that already exists. A concrete subclass supplies the views through the
 * protected constructor.
 */
package com.torvalin.cvs_login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvalin.cvs_login.R;

/**
 * Binding for the fragment_login layout. Each final field is a child view, filled once in the
 * constructor and never reassigned. The layout declares no variables.
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView loadingTxt;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final LinearLayout loginForm;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView txtError;

  @NonNull
  public final EditText usernameInput;

  /**
   * The parameters follow the alphabetical order of the fields, not the order of the views in the
   * layout, and the subclass maps its array slots to them to match. Each view is stored as given,
   * with no null checks.
   */
  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout loadingLayout, TextView loadingTxt, Button loginBtn, LinearLayout loginForm,
      EditText passwordInput, Spinner spinner, TextView txtError, EditText usernameInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingLayout = loadingLayout;
    this.loadingTxt = loadingTxt;
    this.loginBtn = loginBtn;
    this.loginForm = loginForm;
    this.passwordInput = passwordInput;
    this.spinner = spinner;
    this.txtError = txtError;
    this.usernameInput = usernameInput;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Only the component is defaulted; parent and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a root that is not added to any ViewGroup and
    // gets no layout params from a parent.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, null, false, component);
  }

  public static FragmentLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a tree inflated from fragment_login.
    return (FragmentLoginBinding)bind(component, view, R.layout.fragment_login);
  }
}
