/*
 * Gives typed, non-null access to the views of the activity_remote_scene_selection layout: two
 * RecyclerViews, their title TextViews, a toolbar and two plain Views. The factory methods either
 * inflate that layout through ViewDataBinding.inflateInternal or wrap an existing view through the
 * inherited bind, in both cases with R.layout.activity_remote_scene_selection. Overloads without a
 * component substitute DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * versions that take it as an Object.
 */
package com.example.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.example.home.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Fields are final and set once in the constructor, so they keep pointing at the same views for
 * the life of the binding.
 */
public abstract class ActivityRemoteSceneSelectionBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvSelectRemoteType;

  @NonNull
  public final RecyclerView rvSelectRemoteTypeTips;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvSelectRemoteTypeTipTitle;

  @NonNull
  public final TextView tvSelectRemoteTypeTitle;

  @NonNull
  public final View vLine1;

  @NonNull
  public final View vSpace;

  /**
   * The views arrive already located by a subclass; the constructor does no lookup and just stores
   * them.
   */
  protected ActivityRemoteSceneSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView rvSelectRemoteType, RecyclerView rvSelectRemoteTypeTips,
      MaterialToolbar toolbar, TextView tvSelectRemoteTypeTipTitle,
      TextView tvSelectRemoteTypeTitle, View vLine1, View vSpace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvSelectRemoteType = rvSelectRemoteType;
    this.rvSelectRemoteTypeTips = rvSelectRemoteTypeTips;
    this.toolbar = toolbar;
    this.tvSelectRemoteTypeTipTitle = tvSelectRemoteTypeTipTitle;
    this.tvSelectRemoteTypeTitle = tvSelectRemoteTypeTitle;
    this.vLine1 = vLine1;
    this.vSpace = vSpace;
  }

  @NonNull
  public static ActivityRemoteSceneSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component; attachToRoot decides whether the inflated tree is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityRemoteSceneSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRemoteSceneSelectionBinding>inflateInternal(inflater, R.layout.activity_remote_scene_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRemoteSceneSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless variant: the overload below passes a null root and false, leaving attachment to
    // the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityRemoteSceneSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRemoteSceneSelectionBinding>inflateInternal(inflater, R.layout.activity_remote_scene_selection, null, false, component);
  }

  public static ActivityRemoteSceneSelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityRemoteSceneSelectionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells bind which layout the view is expected to come from, and the cast gives
    // the caller this type.
    return (ActivityRemoteSceneSelectionBinding)bind(component, view, R.layout.activity_remote_scene_selection);
  }
}
