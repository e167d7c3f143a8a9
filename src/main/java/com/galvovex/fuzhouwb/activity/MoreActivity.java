/*
 * Builds the "more" menu. It reads item definitions from the list_more XML resource and turns each
 * into an IntentObject with a title, icon, layout and launch Intent. It then appends one entry per
 * web site link held by the application and gives the list to MoreAdapater. The activity registers
 * itself with ReaderApplication, so confirming the exit dialog on Back can close every registered
 * activity through finishAll; pause and resume are also reported to MobclickAgent.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.MoreAdapater;
import com.galvovex.fuzhouwb.bean.IntentObject;
import com.galvovex.fuzhouwb.common.MapUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.XmlParseUtils;
import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MoreActivity extends BaseActivity {

	private ListView moreListView = null;

	private ArrayList<HashMap<String, String>> itemsList = null;

	private String TAG = "MoreActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);

		moreListView = (ListView) findViewById(R.id.more_listview);

		itemsList = XmlParseUtils.getList(mContext, R.xml.list_more, "item");
		ArrayList<IntentObject> listMore = getIntentList(itemsList);

		//添加报纸导航列表
		if(readApp.webSiteLinks !=null && readApp.webSiteLinks.size()>0){
			// Web links come after the XML items, use the fixed name "websiteLinks" and carry the
			// logo in description; each one opens its "url" with ACTION_VIEW.
			int listSize = readApp.webSiteLinks.size();
			for (int k = 0; k < listSize; k++) {
				IntentObject webIntent = new IntentObject();
				HashMap<String, String> data = readApp.webSiteLinks.get(k);
				webIntent.title = data.get("name");
				webIntent.name = "websiteLinks";
				webIntent.description = data.get("logo");
				webIntent.intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(data.get("url").toString()));
				listMore.add(webIntent);
			}
		}

		MoreAdapater adapter = new MoreAdapater(instance, mContext, moreListView, listMore);
		moreListView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * A null list gives an empty result and null maps are skipped. A "uri" key takes priority over
	 * "activity", and an item with neither is still added with no intent.
	 */
	private ArrayList<IntentObject> getIntentList(ArrayList<HashMap<String, String>> itemsList) {
		ArrayList<IntentObject> intentList = new ArrayList<IntentObject>();
		HashMap<String, String> thisMap = null;
		Intent intent = null;
		String title = "";
		IntentObject intentObj = null;
		int itemSize = 0;
		if (itemsList != null) {
			itemSize = itemsList.size();
		}
		for (int i = 0; i < itemSize; i++) {
			thisMap = itemsList.get(i);
			if (thisMap != null) {
				// Each entry needs title, icon and layout keys, naming resources; if one is
				// missing, get returns null and toString throws.
				title = getString(InfoHelper.getStringID(mContext,
						thisMap.get("title").toString()));
				intentObj = new IntentObject();
				intentObj.name = MapUtils.getString(thisMap, "name");
				intentObj.resID = InfoHelper.getResID(mContext,
						thisMap.get("icon").toString());
				intentObj.layoutID = InfoHelper.getLayoutID(mContext,
						thisMap.get("layout").toString());
				intentObj.title = title;
				intentObj.description = title;
				if (thisMap.containsKey("uri")) {
					intentObj.intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(thisMap.get("uri").toString()));
				} else if (thisMap.containsKey("activity")) {
					try {
						// If the class name cannot be found, the exception is swallowed and
						// intentObj.intent stays null, but the item is still added.
						intent = new Intent(this, Class
								.forName(thisMap.get("activity").toString()));
						if (thisMap.containsKey("param")) {
							Bundle bundle = new Bundle();
							String key = "";
							String val = "";
							// The "param" string is turned into key/value pairs by
							// ReaderHelper.getParamMap, and every pair is added as a string extra.
							HashMap<String, String> paramMap = ReaderHelper
									.getParamMap(thisMap.get("param")
											.toString());
							Iterator<?> iter = paramMap.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter
										.next();
								key = entry.getKey().toString();
								val = entry.getValue().toString();
								bundle.putString(key, val);
							}
							intent.putExtras(bundle);
						}
						intentObj.intent = intent;
					} catch (ClassNotFoundException e) {
					}
				}
				intentList.add(intentObj);
			}
		}
		return intentList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, not auto-repeats, opens the exit dialog; the event is
		// consumed, and confirming the dialog calls finishAll.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialogBuilder(instance, getString(R.string.exit_dialog_title),
					getString(R.string.exit_dialog_message),
					new DialogUtils.DialogCallBack() {
						@Override
						public void callBack() {
							readApp.finishAll();

						}
					});
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
