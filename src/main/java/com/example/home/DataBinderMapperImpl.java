/*
 * Returns a binding for one of the home module's five layouts only when both the layout id and the
 * root's layout tag agree, and maps those tags back to ids. Common's layouts are left to common's
 * mapper.
 */
package com.example.home;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.example.home.databinding.FragmentHomeBindingImpl;
import com.example.home.databinding.ActivityScanInputZxingBindingImpl;
import com.example.home.databinding.FragmentHomeExampleBindingImpl;
import com.example.home.databinding.ActivityRemoteSceneSelectionBindingImpl;
import com.example.home.databinding.ActivityMattersNeedingAttentionBindingImpl;
import java.util.Collections;
import java.util.List;

/**
 * The home module's mapper (the data binding compiler would generate it): its layouts, then common's.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is read once; a view without the expected tag fails every test.
        Object tag = view.getTag();
        // For example, the id fragment_home with the tag layout/fragment_home_0 yields
        // FragmentHomeBindingImpl, while the same id with any other tag matches nothing and
        // returns null.
        if (layoutId == R.layout.fragment_home && "layout/fragment_home_0".equals(tag)) return new FragmentHomeBindingImpl(component, view);
        if (layoutId == R.layout.activity_scan_input_zxing && "layout/activity_scan_input_zxing_0".equals(tag)) return new ActivityScanInputZxingBindingImpl(component, view);
        if (layoutId == R.layout.fragment_home_example && "layout/fragment_home_example_0".equals(tag)) return new FragmentHomeExampleBindingImpl(component, view);
        if (layoutId == R.layout.activity_remote_scene_selection && "layout/activity_remote_scene_selection_0".equals(tag)) return new ActivityRemoteSceneSelectionBindingImpl(component, view);
        if (layoutId == R.layout.activity_matters_needing_attention && "layout/activity_matters_needing_attention_0".equals(tag)) return new ActivityMattersNeedingAttentionBindingImpl(component, view);
        // Unlike the splash case in the app's mapper, a mismatch here returns null, so the merged
        // mapper moves on to another mapper.
        return null;
    }

    /**
     * No layout here has several roots, so the array form always returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_home_0".equals(tag)) return R.layout.fragment_home;
        if ("layout/activity_scan_input_zxing_0".equals(tag)) return R.layout.activity_scan_input_zxing;
        if ("layout/fragment_home_example_0".equals(tag)) return R.layout.fragment_home_example;
        if ("layout/activity_remote_scene_selection_0".equals(tag)) return R.layout.activity_remote_scene_selection;
        if ("layout/activity_matters_needing_attention_0".equals(tag)) return R.layout.activity_matters_needing_attention;
        // 0 marks a tag that none of these five layouts owns.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // BR id 0 is _all; every other id is unknown to this mapper.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Only common's mapper is listed; MergedDataBinderMapper adds it along with its own
        // dependencies.
        return Collections.singletonList(new com.example.common.DataBinderMapperImpl());
    }
}
