/*
 * Gives typed, non-null access to the views of the activity_matters_needing_attention layout: two
 * buttons, a toolbar, the root ConstraintLayout and six text views. Every factory method ends in
 * ViewDataBinding.inflateInternal or the inherited bind with that one layout id, so the returned
 * object is tied to this layout. Overloads without a component argument look up
 * DataBindingUtil.getDefaultComponent() and delegate to the deprecated Object-typed overloads. A
 * concrete subclass finds the views and hands them to the protected constructor, which only stores
 * them.
 */
package com.example.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.home.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Abstract, so it cannot be created directly; callers get instances through inflate or bind.
 */
public abstract class ActivityMattersNeedingAttentionBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnLocal;

  @NonNull
  public final MaterialButton btnRemote;

  @NonNull
  public final ConstraintLayout clRootNoticeView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvNotices;

  @NonNull
  public final TextView tvNoticesContent;

  @NonNull
  public final TextView tvSpeedFast;

  @NonNull
  public final TextView tvSpeedLow;

  @NonNull
  public final TextView tvSpeedNormal;

  @NonNull
  public final TextView tvSpeedOfSpeech;

  /**
   * Each view argument is stored as given in its matching final field, and _localFieldCount goes
   * to ViewDataBinding; the Impl subclass passes 0 because it observes no fields.
   */
  protected ActivityMattersNeedingAttentionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton btnLocal, MaterialButton btnRemote,
      ConstraintLayout clRootNoticeView, MaterialToolbar toolbar, TextView tvNotices,
      TextView tvNoticesContent, TextView tvSpeedFast, TextView tvSpeedLow, TextView tvSpeedNormal,
      TextView tvSpeedOfSpeech) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLocal = btnLocal;
    this.btnRemote = btnRemote;
    this.clRootNoticeView = clRootNoticeView;
    this.toolbar = toolbar;
    this.tvNotices = tvNotices;
    this.tvNoticesContent = tvNoticesContent;
    this.tvSpeedFast = tvSpeedFast;
    this.tvSpeedLow = tvSpeedLow;
    this.tvSpeedNormal = tvSpeedNormal;
    this.tvSpeedOfSpeech = tvSpeedOfSpeech;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ActivityMattersNeedingAttentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityMattersNeedingAttentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMattersNeedingAttentionBinding>inflateInternal(inflater, R.layout.activity_matters_needing_attention, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static ActivityMattersNeedingAttentionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityMattersNeedingAttentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMattersNeedingAttentionBinding>inflateInternal(inflater, R.layout.activity_matters_needing_attention, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout; the cast in the overload below only holds when
   * the binding found for the view is of this type.
   */
  public static ActivityMattersNeedingAttentionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityMattersNeedingAttentionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityMattersNeedingAttentionBinding)bind(component, view, R.layout.activity_matters_needing_attention);
  }
}
