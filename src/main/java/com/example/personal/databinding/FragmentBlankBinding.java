package com.example.personal.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.fragment_blank: one field per view the code reads.
 */
public abstract class FragmentBlankBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvBlank;

  protected FragmentBlankBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvBlank) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvBlank = tvBlank;
  }
}
