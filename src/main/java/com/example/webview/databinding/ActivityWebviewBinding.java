/*
 * Exposes the web screen's progress container, toolbar and BridgeWebView as final fields. Each is
 * assigned once by the protected constructor, which the Impl subclass calls with views taken from
 * its bindings array, and the local field count is passed through to ViewDataBinding unchanged.
 */
package com.example.webview.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.Toolbar;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_webview: one field per view the code reads.
 */
public abstract class ActivityWebviewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rlRecordProgressWeb;

  @NonNull
  public final Toolbar toolbarWeb;

  @NonNull
  public final BridgeWebView webView;

  protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rlRecordProgressWeb, Toolbar toolbarWeb, BridgeWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rlRecordProgressWeb = rlRecordProgressWeb;
    this.toolbarWeb = toolbarWeb;
    this.webView = webView;
  }
}
