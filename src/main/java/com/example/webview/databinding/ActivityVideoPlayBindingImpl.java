/*
 * Builds the video screen binding in three steps: a static id table tells mapBindings where to put
 * the player view, the private constructor casts that slot into the base field, and one dirty flag
 * records whether a rebind is pending. The layout binds no variables and observes no fields, so
 * executeBindings only clears that flag.
 */
package com.example.webview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.example.webview.R;

/**
 * No variables and no observed fields; slot 0 of the bindings array is the root, the ids fill 1 to 1.
 */
public class ActivityVideoPlayBindingImpl extends ActivityVideoPlayBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.videoPlayer, 1);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityVideoPlayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is given a size of 2, the root slot plus the one mapped id, so bindings[1]
        // holds the player.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private ActivityVideoPlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer) bindings[1]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and schedules a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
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
