/*
 * List footer holding a text label and a progress container. initialize inflates the layout
 * without a parent and adds it to this layout. setTextView changes the label, and
 * setProgressVisibility shows or hides the progress container.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

public class FooterView extends LinearLayout {
    private Context context = null;
    private TextView textView = null;
    private LinearLayout iprogressBar = null;
    private LinearLayout.LayoutParams mLayoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    public FooterView(Context context) {
        super(context);
        initialize(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.list_item_footer_view_text, null);
        textView = (TextView) view.findViewById(R.id.footer_view_title);
        iprogressBar = (LinearLayout) view
                .findViewById(R.id.footer_view_progress);

        view.setLayoutParams(FFlayoutParams);
        // The params given to addView replace the fill-parent params set just before, so the inner
        // view is added with wrap-content sizing.
        addView(view, mLayoutParams);
    }

    public void setTextView(String text) {
        textView.setText(text);
    }

    public void setProgressVisibility(int visibility) {
        // Only the progress container changes; the footer itself and its label stay visible.
        iprogressBar.setVisibility(visibility);
    }
}
