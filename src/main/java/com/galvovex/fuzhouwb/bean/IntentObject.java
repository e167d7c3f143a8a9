/*
 * Public-field record that pairs an Android Intent with display text, layout and resource ids, and
 * share image details.
 */
package com.galvovex.fuzhouwb.bean;

import android.content.Intent;

public class IntentObject {
    public String name;
    public String title;
    public Intent intent;
    public int layoutID;
    public int resID;
    public String description;//描述信息
    public String shareImageUrl;//分享图片的地址
    public String shareImageSize;//分享图片的尺寸大小
}
