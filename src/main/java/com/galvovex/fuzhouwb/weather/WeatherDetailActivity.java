/*
 * Shows stored weather for a city and relays a city change back to its caller. onCreate reads the
 * weather file through DataService and parses the JSON object that starts at the first brace. If
 * anything is missing, it falls back to the intent's city and a no-data text. The change-city
 * button opens CityChangeActivity for a result, and onActivityResult passes that data back with
 * RESULT_OK only when the city screen answered with RESULT_CITY.
 */
package com.galvovex.fuzhouwb.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

import org.json.JSONObject;

/**
 * 天气详情：显示本地存储的天气数据（DataService写的weatherJson.js）；"更换城市"打开CityChangeActivity，
 * 选定城市（结果400）后以RESULT_OK和"city"返回AndroidReader。
 */
public class WeatherDetailActivity extends Activity {

	/**
	 * Request code for the city screen; answers to any other request are ignored.
	 */
	private static final int REQUEST_CITY = 300;
	/** CityChangeActivity选定城市时的结果码 */
	static final int RESULT_CITY = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_detail);

		((Button) findViewById(R.id.btn_back1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.chg_city)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(WeatherDetailActivity.this, CityChangeActivity.class), REQUEST_CITY);
			}
		});

		String city = getIntent().getStringExtra("city");
		String info = "暂无天气信息";
		String weather = new DataService().readFile(DataService.FILE_WEATHER_JSON);
		// Text before the first brace is skipped, so only the JSON object is parsed.
		if (weather != null && weather.indexOf("{") >= 0) {
			try {
				JSONObject json = new JSONObject(weather.substring(weather.indexOf("{")));
				// A city name stored in the file wins over the one passed in the intent.
				city = json.optString("cityName", city);
				info = city + "\n天气：" + json.optString("weather") + "\n温度：" + json.optString("temp")
						+ "\n风力：" + json.optString("wind");
			} catch (Exception e) {
			}
		}
		((TextView) findViewById(R.id.title_bar_text)).setText(city);
		((TextView) findViewById(R.id.weatherInfo)).setText(info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CITY && resultCode == RESULT_CITY && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
