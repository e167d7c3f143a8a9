/*
 * Calls the weather server's HTTP endpoints and caches their answers in app-private files. For the
 * city list, getCityListFromNet fetches JSON and readJson2CityList parses it into CityInfo
 * objects, then rewrites the city list file as name=code lines that getCityListFromLocal reads
 * back into an ordered map. For versions, isHeadVersion compares the stored version line with a
 * fresh server value, and getCityListVersion overwrites the stored line as a side effect. For
 * weather, getNetWeatherInfo fetches one city's weather, saves the raw text and extracts cityName,
 * and getLocalWeatherInfo reads the saved copy the same way. The network methods block.
 */
package com.galvovex.fuzhouwb.weather;

import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.JSONUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理数据逻辑相关的类
 *
 */
public class DataService {
	// 获取城市列表URL
	private static final String URL_CITYLIST = System.getProperty("weather.server", "http://203.0.113.10:56512") + "/weather/getCityList2";
	// 获取城市列表版本号URL
	private static final String URL_CITYLIST_VERSION = System.getProperty("weather.server", "http://203.0.113.10:56512") + "/weather/getCityListVersion";
	// 获取城市代码URL
	private static final String URL_CITYCODE = System.getProperty("weather.server", "http://203.0.113.10:56512") + "/weather/getCityCode";
	// 获取城市天气信息
	private static final String URL_WEATHERINFO = System.getProperty("weather.server", "http://203.0.113.10:56512") + "/weather/getCityWeather";
	/**
	 * Written by getNetWeatherInfo and read back by getLocalWeatherInfo. It is package-visible,
	 * unlike the other paths.
	 */
	static final String FILE_WEATHER_JSON = "/data/data/com.galvovex.fuzhouwb/files/FounderReader/localWeatherTemplate/weatherFiles/js/weatherJson.js";
	private static final String FILE_WEATHER_JSON_DIR = "/data/data/com.galvovex.fuzhouwb/files/FounderReader/localWeatherTemplate/weatherFiles/js";

	private static final String FILE_CITYLIST_VERSION = "/data/data/com.galvovex.fuzhouwb/files/FounderReader/localWeatherTemplate/weatherFiles/cityListVersion.properties";
	/**
	 * Holds one cityName=cityCode line per city. readJson2CityList overwrites it whole.
	 */
	private static final String FILE_CITYLIST = "/data/data/com.galvovex.fuzhouwb/files/FounderReader/localWeatherTemplate/weatherFiles/cityList.properties";
	private static final String TAG = "DataService";
	ObjectMapper objectMapper = new ObjectMapper();

	
	/**
	 * 获取城市代码
	 * 
	 * @param location
	 *            地理位置
	 * @return 返回城市代码
	 */
	public String getCityCode(Location location) {
		// Without a location there is no request. Otherwise the raw text from JSONUtils.doGet for
		// the latitude and longitude query is returned unchanged as the city code.
		if (location == null) {
			return null;
		}
		// 当前设备所在地理纬度
		String latitude = String.valueOf(location.getLatitude());
		// 当前设备所在地理经度
		String longtitude = String.valueOf(location.getLongitude());

		Log.i(TAG, "latitude: " + latitude + "---longtitude: " + longtitude);
		// 构造获取城市代码URL
		String cityCodeUrl = URL_CITYCODE + "?latitude=" + latitude
				+ "&longitude=" + longtitude;
		Log.i(TAG, "cityCodeUrl:--->" + cityCodeUrl);
		// 请求接口获取城市代码
		String cityCode = JSONUtils.doGet(cityCodeUrl);
		Log.i(TAG, "city code:" + cityCode);
		return cityCode;
	}

	/**
	 * 从天气网站获取相关天气信息
	 *
	 * @param cityCode
	 *            城市代码
	 * @return 返回城市名称
	 */
	public String getNetWeatherInfo(String cityCode) {
		// 构造请求天气信息的URL
		if(cityCode==null||"".equals(cityCode)){
			return null;
		}
		String weatherInfoUrl = URL_WEATHERINFO + "?cityCode=" + cityCode;
		String weatherInfo = JSONUtils.doGet(weatherInfoUrl);
		Log.i(TAG, "weatherInfo:----->" + weatherInfo);
		System.out.println("weatherInfo:----->" + weatherInfo);
		String cityName = null;
		// The weather file is written and parsed only when doGet returned text. A null result
		// leaves the previously saved weather file as it was.
		if (weatherInfo != null) {
			// 存储JSONS
			writeFile(FILE_WEATHER_JSON, weatherInfo.getBytes());
			cityName = getCityName(weatherInfo);
		}
		return cityName;
	}


	/**
	 * 格式化字符串,获取城市名称
	 * @param result
	 * @return
	 */
	private String getCityName(String result) {
		String cityName = null;
		if (result != null) {
				// Everything before the first '{' is skipped, so a prefix in front of the object,
				// such as "var w = {...}", is tolerated. Text with no '{' gives null.
				int start = result.indexOf("{");
				JSONObject weaJson;
				try {
					// 不含JSON对象时不解析
					if(start >= 0){
						String jsonStri = result.substring(start);
						weaJson = new JSONObject(jsonStri);
						if(weaJson!=null&&weaJson.has("cityName")){
							// A missing cityName field, or text that is not valid JSON, leaves
							// cityName null. The parse error is only printed.
							cityName = weaJson.getString("cityName");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return cityName;
	}

	/**
	 * 获取本地天气json
	 * 
	 * @return
	 */
	public String getLocalWeatherInfo() {
		// This reads the copy saved by getNetWeatherInfo, without any network access. It returns
		// null when readFile gives null.
		String result = readFile(FILE_WEATHER_JSON);
		String cityName = null;
		if (result != null) {
			cityName = getCityName(result);
		}
		return cityName;
	}

	/**
	 * 读取文件
	 * 
	 * @param path
	 *            路径
	 */
	public String readFile(String path) {
		return FileUtils.readFile(path);
	}

	/**
	 * 写入指定内容到文件
	 * 
	 * @param path
	 *            文件路径
	 * @param datas
	 *            要写入数据
	 * @return
	 */
	public boolean writeFile(String path, byte[] datas) {
		// An empty path writes nothing and returns false. Otherwise any missing parent directories
		// and the file are created, and the file's content is replaced, not appended to. It
		// returns true once write finishes, even if close fails afterwards.
		boolean writeSucc = false;
		if (!"".equals(path)) {
			FileOutputStream mOutput = null;
			try {
				File file = new File(path); // 创建文件
				// 创建目录
				String dirctory = file.getParent();
				File fileParent = new File(dirctory);
				if (!fileParent.exists()) {
					fileParent.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile(); // 如果不存在，则创建
				}
				mOutput = new FileOutputStream(file);
				mOutput.write(datas);
				writeSucc = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (mOutput != null) {
					try {
						mOutput.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return writeSucc;
	}

	
	/**
	 * 写入文件
	 * @param path
	 * @param datas
	 * @return
	 */
	public boolean writeProperties(String path, byte[] datas) {
		// Same steps as writeFile, but failures are logged under TAG instead of printed as stack
		// traces.
		boolean writeSucc = false;
		if (!"".equals(path)) {
			FileOutputStream mOutput = null;
			try {
				File file = new File(path); // 创建文件
				// 创建目录
				String dirctory = file.getParent();
				File fileParent = new File(dirctory);
				if (!fileParent.exists()) {
					fileParent.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile(); // 如果不存在，则创建
				}
				mOutput = new FileOutputStream(file);
				mOutput.write(datas);
				writeSucc = true;
			} catch (Exception ex) {
				Log.e(TAG, "writeProperties fail" + ex.toString());
			} finally {
				if (mOutput != null) {
					try {
						mOutput.close();
					} catch (Exception e) {
						Log.e(TAG, "writeProperties fail" + e.toString());
					}
				}
			}
		}
		return writeSucc;
	}
	/**
	 * 读取properties文件内容
	 * @param path
	 * @return
	 */
	public Map<String, String> readProperties(String path) {
		// Each line is split on '='. Only lines that give exactly two parts are kept, so "a=b=c",
		// a line with no '=', and "a=" (split drops the empty trailing part) are all skipped. A
		// repeated key takes the later value. A missing file gives an empty map, and an
		// IOException returns the entries read so far.
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			File propertiesFile = new File(path);
			if (propertiesFile.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(
						propertiesFile));
				String line;
				String[] keyValue;
				while ((line = br.readLine()) != null) {
					keyValue = line.split("=");
					if (keyValue != null && keyValue.length == 2) {
						map.put(keyValue[0], keyValue[1]);
					}
				}
				br.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "readProperties fail" + e.toString());
		}
		return map;
	}
	
	/**
	 * 读取properties文件指定长度内容
	 * 
	 * @param path
	 * @return
	 */
	public Map<String, String> readPropertiesPart(String path, int length) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			File propertiesFile = new File(path);
			if (propertiesFile.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(
						propertiesFile));
				String line;
				String[] keyValue;
				while ((line = br.readLine()) != null) {
					keyValue = line.split("=");
					if (keyValue != null && keyValue.length == 2) {
						// The limit is checked only when the next valid line arrives. With length
						// 0 the result is empty, and a negative length never matches, so the whole
						// file is read.
						if(map.size()!=length){
							map.put(keyValue[0], keyValue[1]);
						}else{
							br.close();
							return map;
						}
					}
				}
				br.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "readProperties fail" + e.toString());
		}
		return map;
	}
	

	/**
	 * 将json字符串解析成城市列表
	 * 
	 * @param result
	 *            json开头的字符串
	 * @return
	 */
	public List<CityInfo> readJson2CityList(String result) {
		// Null input returns this empty list. If parsing throws, the exception is logged and this
		// empty list is returned.
		List<CityInfo> list = new LinkedList<CityInfo>();
		try {
			if (result != null) {

				list = objectMapper.readValue(result,
						new TypeReference<List<CityInfo>>() {
						});
				if (list != null && list.size() > 0) {

					// The builder collects "name=code\n" for each city, and the final newline is
					// removed before the file is overwritten. For example, two cities give
					// "A=1\nB=2". If no city has entries, the builder is empty and the substring
					// throws. That exception is caught and logged, and the file is left unwritten.
					StringBuilder sb = new StringBuilder();
					for (CityInfo cityInfo : list) {
						List<CityInfo.City> cityList = cityInfo.getCityList();
						if (cityList != null && cityList.size() > 0) {
							for (CityInfo.City city : cityInfo.getCityList()) {
								String cityName = city.getCityName();
								String cityCode = city.getCityCode(); 
								sb.append(cityName).append("=").append(cityCode).append("\n");
							}
						}
					}
					// 覆盖原来的城市列表文件cityList.properties
					String cityStr = sb.toString();
					writeProperties(FILE_CITYLIST, cityStr.substring(0,
							cityStr.length() - 1).getBytes());
					return list;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:readJson2CityList--->" + e.toString());
		}
		return list;

	}

	/**
	 * 从网络上获取最新城市列表
	 * 
	 * @return
	 */
	public List<CityInfo> getCityListFromNet() {
		// The raw response goes straight to readJson2CityList, so a successful fetch also
		// refreshes the cached city list file.
		String result = JSONUtils.doGet(URL_CITYLIST);
		Log.i(TAG, "result:---->" + result);
		return readJson2CityList(result);

	}

	/** 获取本地缓存的城市列表 */
	public Map<String, String> getCityListFromLocal(int... parts) {
		// 从文件获取
		if(parts!=null&&parts.length==1&&parts[0]>0){
			// Exactly one positive argument limits the result to that many entries. No argument,
			// several arguments or a non-positive value read the whole file.
			return readPropertiesPart(FILE_CITYLIST, parts[0]);
		}
		return readProperties(FILE_CITYLIST);
	}

	/**
	 * 获取城市列表版本
	 * 
	 * @return
	 */
	public String getCityListVersion() {
		// The value is stored as "version=<content>" so that readProperties can later find it
		// under the key "version".
		String content = JSONUtils.doGet(URL_CITYLIST_VERSION);
		if (content != null) {
			// 写入到文件
			writeProperties(FILE_CITYLIST_VERSION, ("version=" + content).getBytes());
		}

		return content;
	}

	/**
	 * @name 是否为最新版本
	 * @return false:表示不是最新版本 true：表示是最新版本
	 * */
	public boolean isHeadVersion() {
		// With no stored version it returns false without any network call. With a stored version
		// but no server answer it returns true; otherwise it compares the two strings exactly.
		// Because getCityListVersion saves the new value, the next call compares against that
		// value. So a caller must act on the first false result it gets.
		String oldVersion = null, newVersion = null;
		Map<String, String> map = readProperties(FILE_CITYLIST_VERSION);
		// 老版本
		if (map!=null&&map.containsKey("version")) {
			oldVersion = map.get("version");
		}
		Log.i(TAG, "oldVersion:--->"+oldVersion);
		// 新版本
		if (oldVersion != null && !"".equals(oldVersion)) {
			newVersion = getCityListVersion();
			if (newVersion == null) {
				return true;
			}

			Log.i(TAG, "newVersion:--->"+newVersion);
			Log.i(TAG, "isHeadVersion:--->"+oldVersion.equals(newVersion));
			return oldVersion.equals(newVersion);
		}
		return false;
	}

}
