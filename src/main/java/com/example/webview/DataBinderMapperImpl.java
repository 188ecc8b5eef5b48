/*
 * Maps the webview module's two layouts, the web page and the video player screens, to their
 * binding classes by layout id and root tag. It lists common's mapper as its only dependency.
 */
package com.example.webview;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.example.webview.databinding.ActivityWebviewBindingImpl;
import com.example.webview.databinding.ActivityVideoPlayBindingImpl;
import java.util.Collections;
import java.util.List;

/**
 * The web view module's mapper (the data binding compiler would generate it): its layouts, then common's.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A match needs the id and its _0 tag together, so an id with a differing or missing tag
        // gives null.
        if (layoutId == R.layout.activity_webview && "layout/activity_webview_0".equals(tag)) return new ActivityWebviewBindingImpl(component, view);
        if (layoutId == R.layout.activity_video_play && "layout/activity_video_play_0".equals(tag)) return new ActivityVideoPlayBindingImpl(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for any view array.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_webview_0".equals(tag)) return R.layout.activity_webview;
        if ("layout/activity_video_play_0".equals(tag)) return R.layout.activity_video_play;
        // A 0 signals a tag outside these two layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Id 0 maps to _all, and no other id has a name.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.singletonList(new com.example.common.DataBinderMapperImpl());
    }
}
