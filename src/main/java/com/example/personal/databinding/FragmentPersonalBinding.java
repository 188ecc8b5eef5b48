/*
 * Exposes four views of the personal fragment layout, an image, a list and two text views, as
 * final fields fixed at construction. Subclasses supply the views, and ViewDataBinding receives
 * the rest of the arguments.
 */
package com.example.personal.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.fragment_personal: one field per view the code reads.
 */
public abstract class FragmentPersonalBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivHead;

  @NonNull
  public final RecyclerView rvUserInfo;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvUserName;

  /**
   * The parameter order is the order in which FragmentPersonalBindingImpl passes slots 1 to 4.
   */
  protected FragmentPersonalBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivHead, RecyclerView rvUserInfo, TextView tvLogout, TextView tvUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivHead = ivHead;
    this.rvUserInfo = rvUserInfo;
    this.tvLogout = tvLogout;
    this.tvUserName = tvUserName;
  }
}
