/*
 * Wires the certificate-password login layout to its binding. A static table gives each of ten
 * view ids a slot, mapBindings fills an array from the inflated tree, and the private constructor
 * hands the cast slots to the base class. The only state is one dirty flag, which invalidateAll
 * sets and executeBindings clears under the object's monitor, because the layout binds no
 * variables.
 */
package com.qualevo.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.qualevo.login.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 10.
 */
public class ActivityCertificatePwdLoginBindingImpl extends ActivityCertificatePwdLoginBinding {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnCerPwdLogin, 1);
        sViewsWithIds.put(R.id.etCerCode, 2);
        sViewsWithIds.put(R.id.etCerPwd, 3);
        sViewsWithIds.put(R.id.flPwdStatus, 4);
        sViewsWithIds.put(R.id.ivPwdStatus, 5);
        sViewsWithIds.put(R.id.tvCer, 6);
        sViewsWithIds.put(R.id.tvCerPwdLoginCompany, 7);
        sViewsWithIds.put(R.id.tvCerPwdSwitchLoginMode, 8);
        sViewsWithIds.put(R.id.tvCerRegister, 9);
        sViewsWithIds.put(R.id.tvForgetPwd, 10);
    }

    public ActivityCertificatePwdLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 slots are the root plus ten ids; for example, R.id.tvForgetPwd maps to 10, so its
        // view is bindings[10].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityCertificatePwdLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        ((View) bindings[0]).setTag(null);
        // Stores this binding as the root's tag, so DataBindingUtil.getBinding can find it from
        // the root view.
        setRootTag(root);
        // The field initializer runs right after the super call returns and sets every bit; this
        // call then replaces that with 0x1 and schedules the first rebind.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag; bit 0 (0x1L) marks the whole layout for rebinding
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
