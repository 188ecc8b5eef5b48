/*
 * Concrete binding for the notice layout. The static table gives each view id a slot, mapBindings
 * fills a ten-element array with the root at slot 0 and the views at slots 1 to 9, and the private
 * constructor casts each slot into the parent's fields. With no variables or observable fields,
 * the dirty flag is the only state: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reports it, all under the same lock.
 */
package com.example.home.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.home.R;

public class ActivityMattersNeedingAttentionBindingImpl extends ActivityMattersNeedingAttentionBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps R.id values to array slots; for example R.id.btnLocal maps to 9, so bindings[9] becomes
     * btnLocal.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tvNotices, 2);
        sViewsWithIds.put(R.id.tvNoticesContent, 3);
        sViewsWithIds.put(R.id.tvSpeedOfSpeech, 4);
        sViewsWithIds.put(R.id.tvSpeedLow, 5);
        sViewsWithIds.put(R.id.tvSpeedNormal, 6);
        sViewsWithIds.put(R.id.tvSpeedFast, 7);
        sViewsWithIds.put(R.id.btnRemote, 8);
        sViewsWithIds.put(R.id.btnLocal, 9);
    }

    public ActivityMattersNeedingAttentionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 10 is the root plus the nine ids above; adding a view id needs a new slot and a
        // larger size.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityMattersNeedingAttentionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the parent constructor's parameter order, not slot order: slot 9
        // comes first because btnLocal is the first view parameter.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        this.clRootNoticeView.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests a rebind, so one initial executeBindings pass runs.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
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
