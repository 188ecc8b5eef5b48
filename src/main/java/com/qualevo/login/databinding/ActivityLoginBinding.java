/*
 * Gives the login screen typed final fields for eight views: one Button, one CheckBox, two
 * EditTexts and four TextViews. Each is set once by the protected constructor from the views the
 * Impl subclass casts out of its bindings array.
 */
package com.qualevo.login.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_login: one field per view the activity reads.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CheckBox cbYinsixieyi;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etVerificationCode;

  @NonNull
  public final TextView tvAffiliatedCompany;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvSendVerificationCode;

  @NonNull
  public final TextView tvSwitchLoginMode;

  /**
   * The four TextView parameters must stay in the order in which the subclass passes bindings[5]
   * to bindings[8]; swapping two of them still compiles.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin,
      CheckBox cbYinsixieyi,
      EditText etPhone,
      EditText etVerificationCode,
      TextView tvAffiliatedCompany,
      TextView tvRegister,
      TextView tvSendVerificationCode,
      TextView tvSwitchLoginMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.cbYinsixieyi = cbYinsixieyi;
    this.etPhone = etPhone;
    this.etVerificationCode = etVerificationCode;
    this.tvAffiliatedCompany = tvAffiliatedCompany;
    this.tvRegister = tvRegister;
    this.tvSendVerificationCode = tvSendVerificationCode;
    this.tvSwitchLoginMode = tvSwitchLoginMode;
  }
}
