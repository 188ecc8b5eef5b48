// Stand-in for LoadSir (not served by the registry): keeps the placeholder callbacks and wraps a page so it can switch between them.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir loadSir = new LoadSir();
    final List<Callback> callbacks = new ArrayList<>();
    Class<? extends Callback> defaultCallback;

    public static LoadSir getDefault() {
        return loadSir;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** target is an Activity (its content view) or a View that has a parent. */
    public LoadService register(Object target) {
        View content = target instanceof Activity
                ? ((ViewGroup) ((Activity) target).findViewById(android.R.id.content)).getChildAt(0)
                : (View) target;
        LoadService service = new LoadService(content, callbacks);
        if (defaultCallback != null) service.showCallback(defaultCallback);
        return service;
    }

    public static class Builder {
        private final LoadSir sir = new LoadSir();

        public Builder addCallback(Callback callback) {
            sir.callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            sir.defaultCallback = callback;
            return this;
        }

        public void commit() {
            loadSir = sir;
        }
    }
}
