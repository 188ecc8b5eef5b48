// Stand-in for goweii Layer (not served by the registry): the popup on a raised white card.
package per.goweii.layer.design.material;

import android.graphics.Color;
import android.view.View;

import per.goweii.layer.popup.PopupLayer;

public class MaterialPopupLayer extends PopupLayer {
    public MaterialPopupLayer(View target) {
        super(target);
    }

    @Override
    protected void onCreateContent(View content) {
        content.setBackgroundColor(Color.WHITE);
        content.setElevation(8 * content.getResources().getDisplayMetrics().density);
    }
}
