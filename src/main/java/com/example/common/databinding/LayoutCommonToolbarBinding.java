package com.example.common.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.layout_common_toolbar, which no code reads views from.
 */
public abstract class LayoutCommonToolbarBinding extends ViewDataBinding {
  protected LayoutCommonToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
