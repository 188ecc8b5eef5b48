// Stand-in for LoadSir (not served by the registry): shows one placeholder layout over a page, or the page itself.
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.List;

public class LoadService {
    private final View content;
    private final FrameLayout layout;
    private final List<Callback> callbacks;
    private View shown;

    LoadService(View content, List<Callback> callbacks) {
        this.content = content;
        this.callbacks = callbacks;
        layout = new FrameLayout(content.getContext());
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        layout.addView(content, new FrameLayout.LayoutParams(-1, -1));
        parent.addView(layout, index, params);
    }

    public void showCallback(Class<? extends Callback> type) {
        for (Callback callback : callbacks) {
            if (callback.getClass() != type) continue;
            showSuccess();
            // The placeholder gets no click handler, so unlike LoadSir, a tap on it never triggers
            // a reload.
            shown = LayoutInflater.from(layout.getContext()).inflate(callback.onCreateView(), layout, false);
            layout.addView(shown);
            content.setVisibility(callback.getSuccessVisible() ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        throw new IllegalArgumentException(type.getName() + " is not added to LoadSir");
    }

    public void showSuccess() {
        if (shown != null) layout.removeView(shown);
        shown = null;
        content.setVisibility(View.VISIBLE);
    }
}
