/*
 * Methods a list footer offers: background, gravity, label text and progress visibility.
 */
package com.galvovex.fuzhouwb.view;

public interface IFooterView {
    void setBackgroundResource(int resid);

    void setGravity(int gravity);

    void setTextView(String text);

    void setProgressVisibility(int visibility);

}
