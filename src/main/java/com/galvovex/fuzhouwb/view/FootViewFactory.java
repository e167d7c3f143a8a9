/*
 * Picks the footer style for list views from a numeric place code.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.widget.LinearLayout;

public class FootViewFactory {
    /**
     * 获取查看更多样式
     *
     * @param mContext
     * @param place
     * @return
     */
    public static LinearLayout getFootView(Context mContext, int place) {
        LinearLayout mLinear_footer_view = null;
        // Place 0 gives the text-and-progress FooterView, and every other value, negatives
        // included, gives ButtonFooterView. Callers must cast the returned LinearLayout to reach
        // setTextView.
        switch (place) {
            case 0:
                mLinear_footer_view = new FooterView(mContext);
                break;
            default:
                mLinear_footer_view = new ButtonFooterView(mContext);
                break;
        }
        return mLinear_footer_view;
    }
}
