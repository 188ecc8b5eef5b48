/*
 * Gives typed access to the two views of the activity_scan_input layout, a cancel MaterialButton
 * and a CameraX PreviewView. The inflate overloads create the tree from that layout through
 * ViewDataBinding.inflateInternal, the bind overloads wrap a view already inflated from it, and
 * any overload without a component fills in DataBindingUtil.getDefaultComponent().
 */
package com.example.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.home.R;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityScanInputBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final PreviewView previewView;

  /**
   * Only stores the two views handed in by a subclass; _localFieldCount is forwarded unchanged.
   */
  protected ActivityScanInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnCancel, PreviewView previewView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.previewView = previewView;
  }

  /**
   * The caller chooses the parent and whether the inflated view is attached to it.
   */
  @NonNull
  public static ActivityScanInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityScanInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityScanInputBinding>inflateInternal(inflater, R.layout.activity_scan_input, root, attachToRoot, component);
  }

  /**
   * No parent: the caller attaches the returned root view itself.
   */
  @NonNull
  public static ActivityScanInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityScanInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityScanInputBinding>inflateInternal(inflater, R.layout.activity_scan_input, null, false, component);
  }

  public static ActivityScanInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityScanInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns a ViewDataBinding; the layout id ties
    // the view to activity_scan_input.
    return (ActivityScanInputBinding)bind(component, view, R.layout.activity_scan_input);
  }
}
