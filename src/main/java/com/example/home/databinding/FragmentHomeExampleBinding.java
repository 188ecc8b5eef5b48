/*
 * Gives typed access to the two views of the fragment_home_example layout, a RecyclerView and a
 * ProgressBar. Every factory method targets R.layout.fragment_home_example, either inflating it
 * through ViewDataBinding.inflateInternal or wrapping an existing root view through the inherited
 * bind. Overloads without a component supply DataBindingUtil.getDefaultComponent().
 */
package com.example.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.example.home.R;

public abstract class FragmentHomeExampleBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView homeRv;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Stores the views a subclass has already found; the local field count goes straight to the
   * superclass.
   */
  protected FragmentHomeExampleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView homeRv, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.homeRv = homeRv;
    this.progressBar = progressBar;
  }

  /**
   * Forwards with the default component; passing attachToRoot true adds the inflated tree to root.
   */
  @NonNull
  public static FragmentHomeExampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentHomeExampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeExampleBinding>inflateInternal(inflater, R.layout.fragment_home_example, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the returned root is not yet in any
   * hierarchy.
   */
  @NonNull
  public static FragmentHomeExampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static FragmentHomeExampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeExampleBinding>inflateInternal(inflater, R.layout.fragment_home_example, null, false, component);
  }

  public static FragmentHomeExampleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentHomeExampleBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed to bind names fragment_home_example, and the cast gives the caller this
    // type.
    return (FragmentHomeExampleBinding)bind(component, view, R.layout.fragment_home_example);
  }
}
