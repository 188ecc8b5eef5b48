// Stand-in for the project's fork of android-pdf-viewer (not served): the page number at the right edge, moved along with the scroll position.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView {
    public DefaultScrollHandle(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setPadding(16, 8, 16, 8);
    }

    public void setupLayout(RelativeLayout pdfView) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pdfView.addView(this, lp);
    }

    public void setScroll(float positionOffset) {
        setTranslationY(positionOffset * (((View) getParent()).getHeight() - getHeight()));
    }

    public void setPageNum(int pageNum) {
        setText(String.valueOf(pageNum));
    }
}
