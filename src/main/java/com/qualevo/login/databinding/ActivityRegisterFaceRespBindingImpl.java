/*
 * Binds the face-registration result layout by mapping its single toolbar id to a slot, letting
 * mapBindings fill a 2-slot array, and casting that slot into the base field. No variables are
 * bound, so after construction the class only sets and clears one dirty flag that records a
 * pending rebind.
 */
package com.qualevo.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.qualevo.login.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 1.
 */
public class ActivityRegisterFaceRespBindingImpl extends ActivityRegisterFaceRespBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.registerRespTitle, 1);
    }

    public ActivityRegisterFaceRespBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 2 slots: the root at 0 and the toolbar at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityRegisterFaceRespBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The view must be an androidx Toolbar; an android.widget.Toolbar in the layout fails this
        // cast.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Leaves the flag at 0x1 and requests a rebind.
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
