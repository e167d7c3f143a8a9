/*
 * Collects the attributes of every element with a given tag name from a compiled XML resource, one
 * map per element, in document order.
 */
package com.galvovex.fuzhouwb.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 读 res/xml 里的列表。
 */
public class XmlParseUtils {

	/** 每个名为tagName的元素一项，项的内容是元素的属性（属性名到值） */
	public static ArrayList<HashMap<String, String>> getList(Context context, int xmlId, String tagName) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Nesting is ignored: matching elements at any depth are included.
				if (event == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
					HashMap<String, String> item = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					list.add(item);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return list;
	}
}
