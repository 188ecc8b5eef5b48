/*
 * Exposes the activity_main root's bottom navigation bar and view pager as final fields, set once
 * by the constructor that ActivityMainBindingImpl calls with the views it found.
 */
package com.example.framework.databinding;

import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_main: one field per view the code reads.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView bnv;

  @NonNull
  public final ViewPager2 vp2;

  /**
   * _localFieldCount counts the observed fields a subclass tracks; ActivityMainBindingImpl passes
   * 0.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount, BottomNavigationView bnv, ViewPager2 vp2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bnv = bnv;
    this.vp2 = vp2;
  }
}
