/*
 * Gives code typed access to four views of the home fragment layout through final fields. These
 * are set once in the constructor, which subclasses call with views they have already looked up.
 */
package com.example.home.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.fragment_home: one field per view the code reads.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivTest;

  @NonNull
  public final RecyclerView rvFunction;

  @NonNull
  public final TextView tvPaperIn;

  @NonNull
  public final TextView tvScanIn;

  /**
   * _localFieldCount is how many observed fields the subclass tracks, and FragmentHomeBindingImpl
   * passes 0.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivTest, RecyclerView rvFunction, TextView tvPaperIn, TextView tvScanIn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivTest = ivTest;
    this.rvFunction = rvFunction;
    this.tvPaperIn = tvPaperIn;
    this.tvScanIn = tvScanIn;
  }
}
