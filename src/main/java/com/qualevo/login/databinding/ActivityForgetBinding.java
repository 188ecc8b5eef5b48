/*
 * Gives the forgot-password screen typed final fields for thirteen views. These include two
 * LinearLayout step containers, each with its own Button, several EditTexts for phone, code, user
 * and certificate input, and the two reset-password inputs, which are EditTexts. The protected
 * constructor sets each field once, with the views the Impl subclass casts out of its bindings
 * array.
 */
package com.qualevo.login.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_forget: one field per view the activity reads.
 */
public abstract class ActivityForgetBinding extends ViewDataBinding {
  @NonNull
  public final Button btnComplete;

  @NonNull
  public final Button btnNextStep;

  @NonNull
  public final EditText etCerCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etPhoneCode;

  @NonNull
  public final EditText etUserName;

  @NonNull
  public final LinearLayout groupStep1;

  @NonNull
  public final LinearLayout groupStep2;

  @NonNull
  public final TextView tvCerType;

  @NonNull
  public final TextView tvForgetCompany;

  @NonNull
  public final EditText tvResetPwd1;

  @NonNull
  public final EditText tvResetPwdAgain;

  @NonNull
  public final TextView tvSendVerificationCode;

  /**
   * Arguments arrive in the order in which the subclass casts bindings[1] to bindings[13]; six of
   * them are EditTexts, so reordering them compiles but puts views in the wrong fields.
   */
  protected ActivityForgetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnComplete,
      Button btnNextStep,
      EditText etCerCode,
      EditText etPhone,
      EditText etPhoneCode,
      EditText etUserName,
      LinearLayout groupStep1,
      LinearLayout groupStep2,
      TextView tvCerType,
      TextView tvForgetCompany,
      EditText tvResetPwd1,
      EditText tvResetPwdAgain,
      TextView tvSendVerificationCode) {
    // The local field count goes straight to ViewDataBinding, and the subclass passes 0 for it.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnComplete = btnComplete;
    this.btnNextStep = btnNextStep;
    this.etCerCode = etCerCode;
    this.etPhone = etPhone;
    this.etPhoneCode = etPhoneCode;
    this.etUserName = etUserName;
    this.groupStep1 = groupStep1;
    this.groupStep2 = groupStep2;
    this.tvCerType = tvCerType;
    this.tvForgetCompany = tvForgetCompany;
    this.tvResetPwd1 = tvResetPwd1;
    this.tvResetPwdAgain = tvResetPwdAgain;
    this.tvSendVerificationCode = tvSendVerificationCode;
  }
}
