/*
 * Finds the bottom navigation bar and view pager by id once, at construction, and hands them to
 * ActivityMainBinding. With nothing bound, the rebind cycle only sets and clears one dirty bit.
 */
package com.example.framework.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.example.framework.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 2.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
    /**
     * Gives each view id the array slot that mapBindings fills for it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bnv, 1);
        sViewsWithIds.put(R.id.vp2, 2);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root in 0, then bnv and vp2. mapBindings walks the view tree once and
        // stores each view whose id is listed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[1], (androidx.viewpager2.widget.ViewPager2) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // invalidateAll sets the one dirty bit and schedules executeBindings, which only clears
        // it.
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
        synchronized (this) { mDirtyFlags = 0; }
    }
}
