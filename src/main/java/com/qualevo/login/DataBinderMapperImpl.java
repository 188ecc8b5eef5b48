/*
 * Lets Android data binding create a binding object for five activity layouts of this module and
 * map between their tag strings and layout resource ids. getDataBinder turns a resource id into a
 * local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and builds the
 * matching binding class. getLayoutId works the other way, from tag to resource id, through
 * InnerLayoutIdLookup. convertBrIdToString names binding-variable ids, and collectDependencies
 * returns the mappers of four other modules.
 */
package com.qualevo.login;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.qualevo.login.databinding.ActivityCertificatePwdLoginBindingImpl;
import com.qualevo.login.databinding.ActivityForgetBindingImpl;
import com.qualevo.login.databinding.ActivityLoginBindingImpl;
import com.qualevo.login.databinding.ActivityRegisterBindingImpl;
import com.qualevo.login.databinding.ActivityRegisterFaceRespBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean a layout this module does not own.
   */
  private static final int LAYOUT_ACTIVITYCERTIFICATEPWDLOGIN = 1;

  private static final int LAYOUT_ACTIVITYFORGET = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYREGISTER = 4;

  private static final int LAYOUT_ACTIVITYREGISTERFACERESP = 5;

  /**
   * Filled once in the static block below with the five layouts, keyed by resource id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_certificate_pwd_login, LAYOUT_ACTIVITYCERTIFICATEPWDLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_forget, LAYOUT_ACTIVITYFORGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register_face_resp, LAYOUT_ACTIVITYREGISTERFACERESP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout from another module is absent, yields 0, skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag must equal "layout/<name>_0" exactly. A null tag throws
      // RuntimeException, and any other tag throws IllegalArgumentException naming the layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCERTIFICATEPWDLOGIN: {
          // Example: R.layout.activity_login maps to 3, so only the tag "layout/activity_login_0"
          // builds an ActivityLoginBindingImpl.
          if("layout/activity_certificate_pwd_login_0".equals(tag)) {
            return new ActivityCertificatePwdLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_certificate_pwd_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFORGET: {
          if("layout/activity_forget_0".equals(tag)) {
            return new ActivityForgetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forget is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTERFACERESP: {
          if("layout/activity_register_face_resp_0".equals(tag)) {
            return new ActivityRegisterFaceRespBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register_face_resp is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked. Every path then returns null, since
    // no binding is built from a view array here.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0.
    if (tag == null) {
      return 0;
    }
    // The null check before unboxing avoids a NullPointerException for tags not in the map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id other than 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 matches the four mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.example.common.DataBinderMapperImpl());
    result.add(new com.example.service.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the single entry 0 to "_all", matching BR._all. The nested class is initialised only on
   * first use.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holds the same tag strings that getDataBinder accepts, so
   * getLayoutId("layout/activity_forget_0") returns R.layout.activity_forget, which
   * INTERNAL_LAYOUT_ID_LOOKUP then maps to 2.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_certificate_pwd_login_0", R.layout.activity_certificate_pwd_login);
      sKeys.put("layout/activity_forget_0", R.layout.activity_forget);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/activity_register_face_resp_0", R.layout.activity_register_face_resp);
    }
  }
}
