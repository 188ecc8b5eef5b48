/*
 * Gives typed access to the views of the activity_scan_input_zxing layout: a cancel button, a
 * toolbar and a FrameLayout container. Calls to inflate go through ViewDataBinding.inflateInternal
 * with that layout id and calls to bind go through the inherited bind. Overloads lacking a
 * component fill in DataBindingUtil.getDefaultComponent() before delegating to the deprecated
 * Object-typed overloads.
 */
package com.example.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.home.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityScanInputZxingBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final FrameLayout flMyContainer;

  @NonNull
  public final MaterialToolbar toolbarScan;

  /**
   * Each field is assigned once from its matching argument; the count argument is forwarded
   * unchanged to ViewDataBinding.
   */
  protected ActivityScanInputZxingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton btnCancel, FrameLayout flMyContainer,
      MaterialToolbar toolbarScan) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.flMyContainer = flMyContainer;
    this.toolbarScan = toolbarScan;
  }

  /**
   * attachToRoot true adds the inflated tree to root; false uses root only for layout parameters.
   */
  @NonNull
  public static ActivityScanInputZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityScanInputZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The generic argument makes inflateInternal return this type without a cast at the call site.
    return ViewDataBinding.<ActivityScanInputZxingBinding>inflateInternal(inflater, R.layout.activity_scan_input_zxing, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityScanInputZxingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityScanInputZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityScanInputZxingBinding>inflateInternal(inflater, R.layout.activity_scan_input_zxing, null, false, component);
  }

  /**
   * For a view already inflated from activity_scan_input_zxing; the overload below casts the
   * result of the inherited bind.
   */
  public static ActivityScanInputZxingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityScanInputZxingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityScanInputZxingBinding)bind(component, view, R.layout.activity_scan_input_zxing);
  }
}
