/*
 * List footer that shows a single button. initialize inflates the layout without a parent and
 * wraps it in this linear layout, and setTextView sets the button's label. setProgressVisibility
 * has an empty body, so it can be called the same way as FooterView's.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvovex.fuzhouwb.R;

public class ButtonFooterView extends LinearLayout {
    private Context context = null;
    private Button clickedView = null;
    private LinearLayout.LayoutParams mLayoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    public ButtonFooterView(Context context) {
        super(context);
        initialize(context);
    }

    public ButtonFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.list_item_footer_view_button, null);
        clickedView = (Button) view.findViewById(R.id.footer_view_title);
        view.setLayoutParams(FFlayoutParams);
        // addView applies mLayoutParams, which replace the fill-parent params set on the line
        // above, so the inner view ends up with wrap-content sizing.
        addView(view, mLayoutParams);
    }

    public void setTextView(String text) {
        clickedView.setText(text);
    }

    /**
     * Does nothing, because this footer keeps no progress view.
     */
    public void setProgressVisibility(int visibility) {
    }
}
