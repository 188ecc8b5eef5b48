/*
 * Binds the registration layout in three steps: fourteen view ids get their slots in a static
 * table, mapBindings fills a 15-slot array from the inflated tree, and the private constructor
 * casts each slot into the base fields. With no variables or observed fields, the class only
 * tracks whether a rebind is pending, using one dirty flag under its own monitor.
 */
package com.qualevo.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.qualevo.login.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 14.
 */
public class ActivityRegisterBindingImpl extends ActivityRegisterBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnNextStep, 1);
        // cb_yinsixieyi is the layout's id for the CheckBox that is passed as the second field, so
        // the view in slot 2 must stay a CheckBox.
        sViewsWithIds.put(R.id.cb_yinsixieyi, 2);
        sViewsWithIds.put(R.id.etCerCode, 3);
        sViewsWithIds.put(R.id.etPhone, 4);
        sViewsWithIds.put(R.id.etPhoneCode, 5);
        sViewsWithIds.put(R.id.etUserName, 6);
        sViewsWithIds.put(R.id.rlCheckBox, 7);
        sViewsWithIds.put(R.id.tvAgreement, 8);
        sViewsWithIds.put(R.id.tvBirth, 9);
        sViewsWithIds.put(R.id.tvCerType, 10);
        sViewsWithIds.put(R.id.tvForgetCompany, 11);
        sViewsWithIds.put(R.id.tvResetPwd1, 12);
        sViewsWithIds.put(R.id.tvResetPwdAgain, 13);
        sViewsWithIds.put(R.id.tvSendVerificationCode, 14);
    }

    public ActivityRegisterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 equals the root slot plus fourteen ids, and R.id.tvSendVerificationCode maps to 14,
        // the last slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityRegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A view whose class differs from its cast, such as a view at rlCheckBox that is not a
        // RelativeLayout, throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.EditText) bindings[12]
            , (android.widget.EditText) bindings[13]
            , (android.widget.TextView) bindings[14]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Moves the flag from all ones to 0x1 and schedules the first rebind, which
        // executeBindings completes by clearing the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and every id is reported as accepted.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag; bit 0 (0x1L) marks the whole layout for rebinding
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
