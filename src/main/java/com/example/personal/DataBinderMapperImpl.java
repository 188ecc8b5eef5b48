/*
 * Turns a view or a layout tag into a binding for the personal module's two layouts. It names
 * common's mapper as its only dependency.
 */
package com.example.personal;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.example.personal.databinding.FragmentPersonalBindingImpl;
import com.example.personal.databinding.FragmentBlankBindingImpl;
import java.util.Collections;
import java.util.List;

/**
 * The personal module's mapper (the data binding compiler would generate it): its layouts, then common's.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Both the layout id and the root's tag must match, so a view whose tag an earlier binding
        // has cleared gets null.
        if (layoutId == R.layout.fragment_personal && "layout/fragment_personal_0".equals(tag)) return new FragmentPersonalBindingImpl(component, view);
        if (layoutId == R.layout.fragment_blank && "layout/fragment_blank_0".equals(tag)) return new FragmentBlankBindingImpl(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The array form matches nothing and returns null for any views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_personal_0".equals(tag)) return R.layout.fragment_personal;
        if ("layout/fragment_blank_0".equals(tag)) return R.layout.fragment_blank;
        // Unknown tags give 0, not a layout id.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has a name, _all, and every other id gives null.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new common mapper is built on each call.
        return Collections.singletonList(new com.example.common.DataBinderMapperImpl());
    }
}
