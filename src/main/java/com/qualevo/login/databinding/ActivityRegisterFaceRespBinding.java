/*
 * Exposes the face-registration result screen's Toolbar as a final field, set once by the
 * protected constructor that the Impl subclass calls with the view cast from its bindings array.
 */
package com.qualevo.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Typed view holder for R.layout.activity_register_face_resp: one field per view the activity reads.
 */
public abstract class ActivityRegisterFaceRespBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar registerRespTitle;

  protected ActivityRegisterFaceRespBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar registerRespTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.registerRespTitle = registerRespTitle;
  }
}
