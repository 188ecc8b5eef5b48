/*
 * Binds the remote scene selection layout, which has no expressions. The public constructor walks
 * the root once to collect the seven views listed in sViewsWithIds and passes them, by slot, to
 * the typed base class. A single dirty flag is the whole state: invalidateAll raises it and asks
 * for a rebind, and executeBindings lowers it.
 */
package com.example.home.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.example.home.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 7.
 */
public class ActivityRemoteSceneSelectionBindingImpl extends ActivityRemoteSceneSelectionBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rvSelectRemoteType, 1);
        sViewsWithIds.put(R.id.rvSelectRemoteTypeTips, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.tvSelectRemoteTypeTipTitle, 4);
        sViewsWithIds.put(R.id.tvSelectRemoteTypeTitle, 5);
        sViewsWithIds.put(R.id.vLine1, 6);
        sViewsWithIds.put(R.id.vSpace, 7);
    }

    /**
     * All bits are set at first, but the constructor's invalidateAll replaces the value with 1
     * before any read.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityRemoteSceneSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: slot 0 for the root plus the seven mapped ids. The null means there are no
        // included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ActivityRemoteSceneSelectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes the slot given in the static map, so an id that is renumbered there must
        // move here too.
        super(bindingComponent, root, 0, (androidx.recyclerview.widget.RecyclerView) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[2],
            (com.google.android.material.appbar.MaterialToolbar) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5],
            (View) bindings[6], (View) bindings[7]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) { mDirtyFlags = 0x1L; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) { return mDirtyFlags != 0; }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no views to update, so clearing the flag is all a pass does, and
        // hasPendingBindings reports false until the next invalidateAll.
        synchronized (this) { mDirtyFlags = 0; }
    }
}
