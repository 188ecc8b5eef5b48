package com.example.common.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.base_fragment_layout, which no code reads views from.
 */
public abstract class BaseFragmentLayoutBinding extends ViewDataBinding {
  protected BaseFragmentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
