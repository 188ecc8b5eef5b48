/*
 * Maps the app module's two layouts to their binding classes by layout id and root tag, and maps
 * those tags back to ids. collectDependencies lists the mappers that MergedDataBinderMapper then
 * consults for other modules' layouts.
 */
package com.example.framework;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.example.framework.databinding.ActivityMainBindingImpl;
import com.example.framework.databinding.ActivitySplashBindingImpl;
import java.util.ArrayList;
import java.util.List;

/**
 * The app module's mapper (the data binding compiler would generate it): its own layouts, then
 * the mappers of the modules it depends on.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For activity_splash a wrong tag throws instead of returning null, so no other mapper
        // gets a chance to try.
        if (layoutId == R.layout.activity_splash) {
            if ("layout/activity_splash_0".equals(view.getTag())) {
                return new ActivitySplashBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + view.getTag());
        }
        // For activity_main a wrong tag falls through to null, just like an unknown layout id.
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(view.getTag())) {
            return new ActivityMainBindingImpl(component, view);
        }
        // Null lets the merged mapper ask its next mapper.
        return null;
    }

    /**
     * No layout here binds from several root views, so the array form finds nothing.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_main_0".equals(tag)) return R.layout.activity_main;
        // Unknown tags give 0, which means not found.
        return "layout/activity_splash_0".equals(tag) ? R.layout.activity_splash : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only BR id 0, named _all, exists in this module.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>();
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.example.common.DataBinderMapperImpl());
        result.add(new com.qualevo.login.DataBinderMapperImpl());
        result.add(new com.example.home.DataBinderMapperImpl());
        result.add(new com.example.personal.DataBinderMapperImpl());
        result.add(new com.example.webview.DataBinderMapperImpl());
        return result;
    }
}
