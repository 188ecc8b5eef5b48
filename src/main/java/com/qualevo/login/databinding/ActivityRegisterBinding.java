/*
 * Gives the registration screen typed final fields for fourteen views: one Button, one CheckBox,
 * six EditTexts, one RelativeLayout and five TextViews. The protected constructor sets each field
 * once from the views the Impl subclass casts out of its bindings array, so all of them are ready
 * as soon as the binding exists.
 */
package com.qualevo.login.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_register: one field per view the activity reads.
 */
public abstract class ActivityRegisterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNextStep;

  @NonNull
  public final CheckBox cbYinsixieyi;

  @NonNull
  public final EditText etCerCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etPhoneCode;

  @NonNull
  public final EditText etUserName;

  @NonNull
  public final RelativeLayout rlCheckBox;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvBirth;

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
   * Parameter order matches bindings[1] to bindings[14] in the subclass; with six EditText and
   * five TextView parameters, a swap compiles without any error.
   */
  protected ActivityRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNextStep,
      CheckBox cbYinsixieyi,
      EditText etCerCode,
      EditText etPhone,
      EditText etPhoneCode,
      EditText etUserName,
      RelativeLayout rlCheckBox,
      TextView tvAgreement,
      TextView tvBirth,
      TextView tvCerType,
      TextView tvForgetCompany,
      EditText tvResetPwd1,
      EditText tvResetPwdAgain,
      TextView tvSendVerificationCode) {
    // The local field count is forwarded unchanged, and the subclass passes 0 because nothing in
    // the layout is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNextStep = btnNextStep;
    this.cbYinsixieyi = cbYinsixieyi;
    this.etCerCode = etCerCode;
    this.etPhone = etPhone;
    this.etPhoneCode = etPhoneCode;
    this.etUserName = etUserName;
    this.rlCheckBox = rlCheckBox;
    this.tvAgreement = tvAgreement;
    this.tvBirth = tvBirth;
    this.tvCerType = tvCerType;
    this.tvForgetCompany = tvForgetCompany;
    this.tvResetPwd1 = tvResetPwd1;
    this.tvResetPwdAgain = tvResetPwdAgain;
    this.tvSendVerificationCode = tvSendVerificationCode;
  }
}
