/*
 * Returns the layout and drawable ids for bottom tab buttons for one of two styles; the caller
 * reads the four values by key.
 */
package com.galvovex.fuzhouwb.common;

import com.galvovex.fuzhouwb.R;

import java.util.HashMap;

/**
 * 底部工具栏的样式（R.string.app_tab_bar 选择）：按钮布局、背景、选中与未选中的背景。
 */
public class ConfigHelper {

	public static HashMap<String, Object> getConfigMap(int tabConfig) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only 2 selects the second style; any other value, such as 0, 1 or 3, gets the first.
		if (tabConfig == 2) {
			map.put("itemLayoutXml", R.layout.radiobutton2);
			map.put("itemDrawableXml", R.drawable.tab_item_btn2);
			map.put("itemIconOn", R.drawable.tab_bg_on);
			map.put("itemIconOff", R.drawable.tab_bg);
		} else {
			map.put("itemLayoutXml", R.layout.radiobutton);
			map.put("itemDrawableXml", R.drawable.tab_item_btn);
			map.put("itemIconOn", R.drawable.tab_item_bg_on);
			map.put("itemIconOff", R.drawable.tab_item_bg);
		}
		return map;
	}
}
