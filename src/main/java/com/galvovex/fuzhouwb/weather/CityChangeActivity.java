/*
 * Shows a list of city names loaded from the locally cached city list, sorted by first pinyin
 * letter, with a side A-Z strip that jumps the list and briefly shows the touched letter in a
 * floating overlay. onCreate wires up the views and starts a background task that reads the
 * name-to-code map into cityMap and builds cityNameList; the adapter is then set on the UI thread.
 * Building the adapter fills the shared alphaIndexer, sections and cityIndex, which the letter
 * listener and getView read later. Picking a city stores its code in ReaderApplication, starts a
 * background weather fetch for it, and returns the city name as the activity result.
 */
package com.galvovex.fuzhouwb.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CityChangeActivity extends Activity {
	private static final String TAG = "CityChangeActivity";
	private TextView overlay; // 对话框首字母textview
	private OverlayThread overlayThread; // 显示首字母对话框
	List<String> cityNameList;
	private ListAdapter adapter; // 数据适配器
	private ListView cityList;
	private LetterListView letterListView; // A-Z listview
	/**
	 * Maps each letter to the first list position whose city starts with it. It stays null until
	 * the adapter is built, which is why the letter listener checks it before use.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private Handler handler;
	/**
	 * Maps a list position to the uppercase letter returned by getAlpha for that city.
	 */
	private SparseArray<String> cityIndex;// 城市索引
	/**
	 * sections[i] is true when position i begins a new letter group, so getView shows the letter
	 * header only on the first row of each group.
	 */
	private Boolean[] sections;
	private Handler listHandler;
	private ProgressBar progressBar;
	/**
	 * City name to city code, as read from the local cached properties file. Its keys are also the
	 * names shown in the list.
	 */
	private Map<String, String> cityMap;	//城市列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉程序标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_change);
		Log.i(TAG, "onCreate");
		handler = new Handler();
		listHandler = new Handler();
		overlayThread = new OverlayThread();

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		initBack();
		cityList = (ListView) findViewById(R.id.list_view);
		cityList.setOnItemClickListener(itemClickListener);
		letterListView = (LetterListView) findViewById(R.id.letterListView);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// 设置首字母对话框
		initOverlay();
		
		// File reading and sorting run in doInBackground, off the UI thread. onPostExecute runs on
		// the UI thread, where the adapter and progress bar may be touched. If the map is empty,
		// setAdapter does nothing and the progress bar is still hidden.
		AsyncTask<Void, Void, Void> adapterInitTask = new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				DataService dataService = new DataService();
				cityMap = dataService.getCityListFromLocal();
				initdata();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				setAdapter(cityNameList);
				progressBar.setVisibility(View.GONE);
			}
			
		};
		adapterInitTask.execute();

	}

	/**
	 * 由本地城市列表构建按拼音首字母排序的城市名称列表
	 */
	List<String> initdata() {
		// This runs on the background thread and rebuilds cityNameList from the cityMap keys on
		// every call. The comparator looks only at the first letter, and Collections.sort is
		// stable, so names sharing a letter keep the map's iteration order. For example, names
		// with letters B, A, B come out as A, B, B, with the two B names in their original order.
		cityNameList = new LinkedList<String>();

		if (cityMap != null && cityMap.size() > 0) {
			Iterator<String> i = cityMap.keySet().iterator();
			while (i.hasNext()) {
				String city_name = i.next();
				cityNameList.add(city_name);
			}
		}

		// 按汉字拼音首字母排序
		Collections.sort(cityNameList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return getAlpha(lhs).compareTo(getAlpha(rhs));
			}
		});

		return cityNameList;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			TextView cityName = (TextView) view.findViewById(R.id.name);
			final String city = cityName.getText().toString();
			// The row's displayed text is used as the key back into cityMap. The result is null
			// when that text is not a key.
			final String cityCode = cityMap.get(city);
			ReaderApplication.cityCode = cityCode;
			if (!"".equals(cityCode)) {
				// The weather request is made on a new thread, because getNetWeatherInfo does
				// network I/O and writes the cached weather file. The activity does not wait for
				// it before finishing.
				new Thread(){
					@Override
					public void run() {
						DataService dataService = new DataService();
						dataService.getNetWeatherInfo(cityCode);
					}
				}.start();
			}
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("city", city);
			intent.putExtras(b);
			// The result returns the chosen name under the key "city", with the result code
			// defined by WeatherDetailActivity.
			setResult(WeatherDetailActivity.RESULT_CITY, intent);
			SystemClock.sleep(500);
			finish();
		}
	};

	void initBack() {
		Button back_bt = (Button) findViewById(R.id.btn_back1);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 设置城市列表的数据适配器
	 */
	private void setAdapter(List<String> list) {
		if (list != null && list.size() > 0) {
			adapter = new ListAdapter(this, list);
			cityList.setAdapter(adapter);
		}
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Touches made before the adapter exists, or on letters that no city starts with, are
			// ignored.
			if (alphaIndexer != null && alphaIndexer.size() > 0){
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					cityList.setSelection(position);
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// The pending hide is removed before a new one is posted. This restarts the
					// 1.5 second timer, so the overlay stays up while the finger moves across
					// letters.
					handler.removeCallbacks(overlayThread);
					// 延迟触发overlayView消失事件
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		// The overlay is added straight to the window manager as a window that takes neither focus
		// nor touches. It floats over the list without blocking it, and onDestroy removes it.
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	/**
	 * Null or blank names map to "*". Other names map to the uppercased first character of
	 * PinyinUtil's head characters: for example, head chars "bj" give "B". Sorting, grouping and
	 * the letter index all use this same value, so they stay consistent.
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "*";
		}
		if (str.trim().length() == 0) {
			return "*";
		}
		String headChars = PinyinUtil.getPinYinHeadChar(str);
		String firstLetter = headChars.substring(0, 1);
		firstLetter = firstLetter.toUpperCase();
		return firstLetter;
	}

	/**
	 * ListView数据适配器
	 *
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> list;

		/**
		 * This only swaps the list. sections and cityIndex are still the ones built for the
		 * constructor's list, and getView reads them by position.
		 */
		public void setList(List<String> list) {
			this.list = list;
		}

		public List<String> getList() {
			return list;
		}

		/**
		 * The constructor rebuilds indexes that belong to the activity, not to the adapter. The
		 * list must already be sorted by letter, so each letter opens exactly one group. For
		 * example, letters A, A, B give sections true, false, true and alphaIndexer {A=0, B=2}.
		 */
		public ListAdapter(Context context, List<String> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new Boolean[list.size()];
			cityIndex = new SparseArray<String>(list.size());
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i));
				cityIndex.put(i, currentStr);
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1))
						: " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i));
					alphaIndexer.put(name, i);
					sections[i] = true;
				} else {
					sections[i] = false;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. The holder caches both TextViews on the row's tag, so they are
			// not looked up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = list.get(position);
			holder.name.setText(name);
			// Header visibility is set on both branches, because a recycled row may still carry
			// the other state.
			if (sections[position]) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(cityIndex.get(position));
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView alpha; // 首字母标题
			TextView name; // 城市名字
		}
	}

}
