// Stand-in for goweii Layer (not served by the registry): a popup under a target view, laid over the activity's content; a tap outside it dismisses it.
package per.goweii.layer.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PopupLayer {
    private final View target;
    private final List<OnBindDataListener> bindDataListeners = new ArrayList<>();
    private int contentViewId;
    private int level;
    private FrameLayout overlay;
    private View content;

    public PopupLayer(View target) {
        this.target = target;
    }

    public void setContentView(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    /** Layers of a higher level lie above those of a lower one. */
    public void setLevel(int level) {
        this.level = level;
    }

    public void addOnBindDataListener(OnBindDataListener listener) {
        bindDataListeners.add(listener);
    }

    public <V extends View> V findViewById(int id) {
        return content == null ? null : content.findViewById(id);
    }

    public boolean isShown() {
        return overlay != null && overlay.getParent() != null;
    }

    public void show() {
        if (isShown()) return;
        ViewGroup parent = target.getRootView().findViewById(android.R.id.content);
        overlay = new FrameLayout(target.getContext());
        overlay.setOnClickListener(v -> dismiss());
        overlay.setTranslationZ(level);
        content = LayoutInflater.from(target.getContext()).inflate(contentViewId, overlay, false);
        content.setClickable(true);
        onCreateContent(content);
        int[] at = new int[2], origin = new int[2];
        target.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        // The popup always sits just below the target at the target's width, with no other
        // alignment, unlike the library's PopupLayer, which can align it on other sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = at[0] - origin[0];
        params.topMargin = at[1] - origin[1] + target.getHeight();
        overlay.addView(content, params);
        for (OnBindDataListener listener : bindDataListeners) listener.onBindData(this);
        parent.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
    }

    protected void onCreateContent(View content) {
    }

    public void dismiss() {
        if (isShown()) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    public interface OnBindDataListener {
        void onBindData(PopupLayer layer);
    }
}
