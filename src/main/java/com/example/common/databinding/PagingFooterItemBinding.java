package com.example.common.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.paging_footer_item, which no code reads views from.
 */
public abstract class PagingFooterItemBinding extends ViewDataBinding {
  protected PagingFooterItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
