/*
 * Groups an ad's configuration bean, its info bean and its image into one object. All three start
 * null and are set independently of one another.
 */
package com.galvovex.fuzhouwb.bean;

import android.graphics.drawable.Drawable;

/*
 *广告显示信息 bean
 */
public class AdShowBean {
	private AdConfigBean mAdConfigBean;
	private AdInfoBean mAdInfoBean;
	/**
	 * This is separate from the Drawable inside AdConfigBean, and setting one does not update the
	 * other.
	 */
	private Drawable mAdDrawable;
	
	public AdConfigBean getmAdConfigBean() {
		return mAdConfigBean;
	}
	public void setmAdConfigBean(AdConfigBean mAdConfigBean) {
		this.mAdConfigBean = mAdConfigBean;
	}
	public AdInfoBean getmAdInfoBean() {
		return mAdInfoBean;
	}
	public void setmAdInfoBean(AdInfoBean mAdInfoBean) {
		this.mAdInfoBean = mAdInfoBean;
	}
	public Drawable getmAdDrawable() {
		return mAdDrawable;
	}
	public void setmAdDrawable(Drawable mAdDrawable) {
		this.mAdDrawable = mAdDrawable;
	}
}
