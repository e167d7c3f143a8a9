/*
 * Loading indicator that inflates iprogress_bar into itself and keeps a reference to its text
 * view.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

public class IProgressBar extends LinearLayout {

    protected TextView mTextView;

    public IProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.iprogress_bar, this);
        mTextView = (TextView) findViewById(R.id.iprogress_textview);
    }

    public void setText(int resid) {
        mTextView.setText(resid);
    }

    /**
     * Overridden to show or hide only the text view. The layout itself keeps its visibility, so
     * hiding it this way leaves any other inflated children on screen.
     */
    @Override
    public void setVisibility(int visibility) {
        mTextView.setVisibility(visibility);
    }
}
