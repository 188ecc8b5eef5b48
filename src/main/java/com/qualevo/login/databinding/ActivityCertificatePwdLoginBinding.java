/*
 * Gives the certificate-password login screen typed final fields for ten of its views: one Button,
 * two EditTexts, one FrameLayout, one ImageView and five TextViews. The protected constructor
 * stores each view once. The Impl subclass calls that constructor with the views it casts out of
 * its bindings array, so every field is set as soon as the binding exists.
 */
package com.qualevo.login.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_certificate_pwd_login: one field per view the activity reads.
 */
public abstract class ActivityCertificatePwdLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCerPwdLogin;

  @NonNull
  public final EditText etCerCode;

  @NonNull
  public final EditText etCerPwd;

  @NonNull
  public final FrameLayout flPwdStatus;

  @NonNull
  public final ImageView ivPwdStatus;

  @NonNull
  public final TextView tvCer;

  @NonNull
  public final TextView tvCerPwdLoginCompany;

  @NonNull
  public final TextView tvCerPwdSwitchLoginMode;

  @NonNull
  public final TextView tvCerRegister;

  @NonNull
  public final TextView tvForgetPwd;

  /**
   * Parameters must keep the order in which the subclass passes bindings[1] to bindings[10]; five
   * of them are TextViews, so swapping two still compiles but binds the wrong views.
   */
  protected ActivityCertificatePwdLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCerPwdLogin,
      EditText etCerCode,
      EditText etCerPwd,
      FrameLayout flPwdStatus,
      ImageView ivPwdStatus,
      TextView tvCer,
      TextView tvCerPwdLoginCompany,
      TextView tvCerPwdSwitchLoginMode,
      TextView tvCerRegister,
      TextView tvForgetPwd) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCerPwdLogin = btnCerPwdLogin;
    this.etCerCode = etCerCode;
    this.etCerPwd = etCerPwd;
    this.flPwdStatus = flPwdStatus;
    this.ivPwdStatus = ivPwdStatus;
    this.tvCer = tvCer;
    this.tvCerPwdLoginCompany = tvCerPwdLoginCompany;
    this.tvCerPwdSwitchLoginMode = tvCerPwdSwitchLoginMode;
    this.tvCerRegister = tvCerRegister;
    this.tvForgetPwd = tvForgetPwd;
  }
}
