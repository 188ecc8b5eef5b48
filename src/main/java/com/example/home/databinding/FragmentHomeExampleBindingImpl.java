/*
 * Binds the example fragment layout, a list and a progress bar, with no expressions. Construction
 * maps both views by their slots, hands them to the typed base class and marks one pass pending,
 * and executeBindings only clears that mark.
 */
package com.example.home.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.example.home.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 2.
 */
public class FragmentHomeExampleBindingImpl extends FragmentHomeExampleBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.homeRv, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentHomeExampleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 counts the root plus two ids, and the null means there are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentHomeExampleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 must hold a RecyclerView and slot 2 a ProgressBar, as the static map assigns
        // them, or the casts fail.
        super(bindingComponent, root, 0, (androidx.recyclerview.widget.RecyclerView) bindings[1], (android.widget.ProgressBar) bindings[2]);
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
        // This is true from construction until the first executeBindings, because invalidateAll
        // sets 1 and only executeBindings resets it.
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
        synchronized (this) { mDirtyFlags = 0; }
    }
}
