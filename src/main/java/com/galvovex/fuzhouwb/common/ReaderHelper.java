/*
 * Data layer between the network and the screens. It downloads configuration files, column lists,
 * article pages, comments, ballots and journal lists through JSONUtils, stores them as files under
 * FileUtils.getStorePath or as rows through DBHelper and DbCrudServer, and reads them back as
 * beans or string maps. The global config supplies the interface addresses, and the app config
 * supplies the template and ad addresses. Download methods return -1, 0 or 1 and keep older stored
 * data when a download fails; database access in this class is serialised through DB_LOCK.
 */
package com.galvovex.fuzhouwb.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.bean.AppConfig;
import com.galvovex.fuzhouwb.bean.BallotBean;
import com.galvovex.fuzhouwb.bean.Comment;
import com.galvovex.fuzhouwb.bean.Column;
import com.galvovex.fuzhouwb.bean.ColumnPdf;
import com.galvovex.fuzhouwb.bean.PdfDownloadListInfo;
import com.galvovex.dpsstore.DbCrudServer;
import com.galvovex.fuzhouwb.bean.Config;
import com.galvovex.fuzhouwb.bean.NewsBean;
import com.galvovex.fuzhouwb.bean.NewsColumnAttBean;
import com.galvovex.fuzhouwb.provider.DBHelper;
import com.galvovex.mobile.common.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.widget.Toast;

import com.galvovex.mobile.common.InfoHelper;

/**
 * 数据层：从各接口服务器下载配置、栏目、稿件、评论等，存入本地，并读回给界面。
 */
public class ReaderHelper {

	// ---- start ----

	/** 没有网络时提示（主界面启动时检测） */
	public static void netWorkCheck(Context context) {
		// Only shows a toast; the caller carries on either way.
		if (!InfoHelper.checkNetWork(context)) {
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

	// ---- config, columns, articles, templates, ads (data) ----

	/** 缓存文件，相对于 FileUtils.getStorePath(context, storePlace) */
	private static final String GLOBAL_CONFIG_FILE = "config/globalConfig.json";
	private static final String APP_CONFIG_FILE = "config/appConfig.json";
	private static final String AD_CONFIG_FILE = "config/adConfig.json";
	/** 新闻内容模板（NewsContentViewActivity 读取），占位符 {{title}}、{{publishtime}}、{{content}} */
	public static final String NEWS_TEMPLATE_FILE = "localClientTemplate/newsTemplate.html";
	/** 天气模板（类型1）：压缩包与解压目录，解压后即 AndroidReader.strWeatherHtml */
	private static final String WEATHER_TEMPLATE_DIR = "localWeatherTemplate";
	private static final String WEATHER_TEMPLATE_ZIP = "localWeatherTemplate/weather.zip";
	/** 本类的数据库读写依次进行 */
	private static final Object DB_LOCK = new Object();

	/** 下载全局配置文件（各接口地址） */
	public static void globalInterfaceServerConfig(Context context, String globalAddress, int storePlace) {
		// The endpoint name is appended with no separator, so any trailing slash must already be
		// part of globalAddress; a failed download leaves the previous file in place.
		downFile(context, globalAddress + "getGlobalConfig", storePlace, GLOBAL_CONFIG_FILE);
	}

	/** 读出保存的全局配置，没有时为null */
	public static Config getGlobalInterface(Context context, int storePlace) {
		// A missing file and an unparsable file both give null; optString with a null fallback
		// leaves absent keys null rather than "".
		JSONObject json = readJson(context, storePlace, GLOBAL_CONFIG_FILE);
		if (json == null) {
			return null;
		}
		Config config = new Config();
		config.setPubServer(json.optString("pubServer", null));
		config.setCmsInterface(json.optString("cmsInterface", null));
		config.setDisclosureInterface(json.optString("disclosureInterface", null));
		config.setCommentInterface(json.optString("commentInterface", null));
		config.setVoteInterface(json.optString("voteInterface", null));
		config.setUploadInterface(json.optString("uploadInterface", null));
		config.setWeatherServerInterface(json.optString("weatherServerInterface", null));
		config.setConfingInterface(json.optString("confingInterface", null));
		config.setOriginalstyleServerInterface(json.optString("originalstyleServerInterface", null));
		config.setRegistServerInterface(json.optString("registServerInterface", null));
		config.setFileServerInterface(json.optString("fileServerInterface", null));
		return config;
	}

	/** 下载APP配置文件 */
	public static void downAppConfigFile(Context context, String configServer, String appID, int storePlace) {
		// A blank server skips the request entirely, so any saved file stays as it is.
		if (!StringUtils.isBlank(configServer)) {
			downFile(context, configServer + "getAppConfig?appID=" + appID, storePlace, APP_CONFIG_FILE);
		}
	}

	/** 读出保存的APP配置（没有保存时先下载），没有时为null */
	public static AppConfig getAppConfigFile(Context context, String configServer, String appID, int storePlace) {
		// The saved file wins. Only when it is missing or unreadable and a server is given is a
		// single download tried and the file read again. initNewsTemplate passes a null server, so
		// that path only reads.
		JSONObject json = readJson(context, storePlace, APP_CONFIG_FILE);
		if (json == null && !StringUtils.isBlank(configServer)) {
			downAppConfigFile(context, configServer, appID, storePlace);
			json = readJson(context, storePlace, APP_CONFIG_FILE);
		}
		if (json == null) {
			return null;
		}
		AppConfig appConfig = new AppConfig();
		appConfig.setSiteId(json.optInt("siteId"));
		appConfig.setSiteName(json.optString("siteName"));
		// customerId falls back to "0" when absent, while the other plain optString fields fall
		// back to "".
		appConfig.setCustomerId(json.optString("customerId", "0"));
		appConfig.setWeatherForeast(json.optString("weatherForeast"));
		appConfig.setContentTemplateAddress(json.optString("contentTemplateAddress", null));
		appConfig.setWeatherTemplateAddress(json.optString("weatherTemplateAddress", null));
		appConfig.setAdConfigAddress(json.optString("adConfigAddress", null));
		appConfig.setDisclosurePhone(json.optString("disclosurePhone"));
		appConfig.setDisclosureBackImage(json.optString("disclosureBackImage"));
		appConfig.setAboutServerAddress(json.optString("aboutServerAddress", null));
		appConfig.setLastestVersion(json.optString("lastestVersion", null));
		appConfig.setLastestVersionUrl(json.optString("lastestVersionUrl", null));
		// websiteLinks is null, not an empty list, when the key is absent.
		appConfig.setWebsiteLinks(toList(json.optJSONArray("websiteLinks")));
		return appConfig;
	}

	/** 下载广告配置文件（栏目与其广告栏目） */
	public static void downAdConfigFile(Context context, String adConfigServer, int storePlace) {
		downFile(context, adConfigServer, storePlace, AD_CONFIG_FILE);
	}

	/** 保存的广告配置，项的键 ColumnId、AdvertColumnId；没有时为null */
	public static ArrayList<HashMap<String, String>> getAdConfig(Context context) {
		// The store place comes from FileUtils.getStorePlace() instead of a parameter, so this
		// reads what downAdConfigFile wrote only when that call used the same place.
		String text = FileUtils.readFile(FileUtils.getStorePath(context, FileUtils.getStorePlace()) + "/" + AD_CONFIG_FILE);
		try {
			// Unlike the other config files, the ad config is a top-level JSON array; entries that
			// are not objects are dropped by toList.
			return text == null ? null : toList(new JSONArray(text));
		} catch (JSONException e) {
			return null;
		}
	}

	/** 按保存的APP配置中的模板地址下载新闻内容模板到 NEWS_TEMPLATE_FILE（下载失败时保留原模板） */
	public static void initNewsTemplate(Context context, int storePlace) {
		// A null server and a null appID mean nothing is downloaded here; without a saved app
		// config the existing template is left untouched.
		AppConfig appConfig = getAppConfigFile(context, null, null, storePlace);
		if (appConfig != null && !StringUtils.isBlank(appConfig.getContentTemplateAddress())) {
			downFile(context, appConfig.getContentTemplateAddress(), storePlace, NEWS_TEMPLATE_FILE);
		}
	}

	/**
	 * 下载客户端模板压缩包（类型1：天气）。模板地址带有版本，与保存的地址相同且压缩包在时不再下载。
	 * @return -1 失败，0 已下载新模板，1 模板未变
	 */
	public static int downClientTemplateByVersion(Context context, int appID, int siteID, int storePlace,
			String templateUrl, int templateType) {
		// TABLE_TEMPLATE keeps one row per (appID, siteID, templateType) recording the last URL
		// downloaded. The URL carries the version, so an unchanged URL means an unchanged
		// template.
		String zipPath = FileUtils.getStorePath(context, storePlace) + "/" + WEATHER_TEMPLATE_ZIP;
		String[] args = { String.valueOf(appID), String.valueOf(siteID), String.valueOf(templateType) };
		String where = "app_id = ? and site_id = ? and template_type = ?";
		String storedUrl = null;
		synchronized (DB_LOCK) {
			DBHelper dbHelper = new DBHelper(context);
			Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.TABLE_TEMPLATE, new String[] { "template_url" },
					where, args, null, null, null);
			if (cursor.moveToFirst()) {
				storedUrl = cursor.getString(0);
			}
			cursor.close();
			dbHelper.close();
		}
		// Both checks are needed: a stored URL of "v3" matching templateUrl with the zip present
		// gives 1, but the same URL with the zip deleted downloads again.
		if (templateUrl.equals(storedUrl) && new File(zipPath).isFile()) {
			return 1;
		}
		// The download runs outside DB_LOCK, so other database work in this class is not held up
		// by the network. The row is written only after the file is saved, so a failed download
		// keeps the old row and returns -1.
		if (!downFile(context, templateUrl, storePlace, WEATHER_TEMPLATE_ZIP)) {
			return -1;
		}
		synchronized (DB_LOCK) {
			DBHelper dbHelper = new DBHelper(context);
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("app_id", appID);
				values.put("site_id", siteID);
				values.put("template_type", templateType);
				values.put("template_url", templateUrl);
				values.put("template_path", zipPath);
				values.put("time", System.currentTimeMillis());
				// Delete followed by insert keeps at most one row per key.
				db.delete(DBHelper.TABLE_TEMPLATE, where, args);
				db.insert(DBHelper.TABLE_TEMPLATE, null, values);
				return 0;
			} finally {
				dbHelper.close();
			}
		}
	}

	/** 把下载的天气模板（类型1）解压到 localWeatherTemplate 目录 */
	public static void Unzip(Context context, int storePlace, int templateType) {
		// Extracts into the same directory that holds weather.zip; a failure is only logged and
		// nothing is returned.
		File dir = new File(FileUtils.getStorePath(context, storePlace), WEATHER_TEMPLATE_DIR);
		if (!FileUtils.unzip(new File(dir, "weather.zip"), dir)) {
			Log.w("ReaderHelper", "Unzip: " + dir);
		}
	}

	/**
	 * 下载父栏目（附件类型）的栏目列表并保存。
	 * @return -1 失败，0 保存了新数据，1 版本未变
	 */
	public static int columnsDocGenerate(Context context, String columnServer, int siteId, int parentColumnId, int version) {
		// doGet gives null on failure, and new JSONObject then throws; the catch turns that into
		// -1, as it does a missing version or columns key.
		String text = JSONUtils.doGet(columnServer + "getColumns?siteID=" + siteId + "&parentColumnId=" + parentColumnId
				+ "&version=" + version);
		try {
			JSONObject json = new JSONObject(text);
			NewsColumnAttBean att = new NewsColumnAttBean();
			att.setNewsSiteId(siteId);
			att.setNewsColumnAttType(parentColumnId);
			att.setNewsColumnAttVersion(json.getInt("version"));
			String columns = json.getJSONArray("columns").toString();
			// The version check and the replace both run under DB_LOCK. getColumnVersionByType
			// takes DB_LOCK again through readColumnAtt, which works because Java monitors are
			// reentrant.
			synchronized (DB_LOCK) {
				// Gives 1 only when the caller's version is nonzero and equals both the server's
				// and the stored one. For example, versions 5, 5 and 5 give 1, while a stored 4
				// causes a rewrite and 0. A caller version of 0 always forces a rewrite.
				if (version != 0 && version == att.getNewsColumnAttVersion()
						&& version == getColumnVersionByType(context, siteId, parentColumnId)) {
					return 1;
				}
				ContentValues values = new ContentValues();
				values.put("news_site_id", att.getNewsSiteId());
				values.put("news_column_att_type", att.getNewsColumnAttType());
				values.put("news_column_att_version", att.getNewsColumnAttVersion());
				values.put("news_column_att_json", columns);
				values.put("time", System.currentTimeMillis());
				DBHelper dbHelper = new DBHelper(context);
				try {
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// The delete runs before the insert, so there is exactly one row per (site,
					// parent column) afterwards.
					db.delete(DBHelper.TABLE_NEWSCOLUMNATT, "news_site_id = ? and news_column_att_type = ?",
							new String[] { String.valueOf(siteId), String.valueOf(parentColumnId) });
					db.insert(DBHelper.TABLE_NEWSCOLUMNATT, null, values);
				} finally {
					dbHelper.close();
				}
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/** 保存的父栏目的栏目列表，没有时为null */
	public static ArrayList<Column> getColumnsByAttId(Context context, int siteId, int attId) {
		// attId is matched against news_column_att_type, where columnsDocGenerate stores the
		// parentColumnId.
		String text = readColumnAtt(context, siteId, attId, "news_column_att_json");
		if (text == null) {
			return null;
		}
		ArrayList<Column> columns = new ArrayList<Column>();
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Column column = new Column();
				// columnId is required: one entry without it makes the whole result null, while
				// the other fields fall back to "" or 0.
				column.setColumnID(json.getInt("columnId"));
				column.setColumnName(json.optString("columnName"));
				column.setColumnVersion(json.optInt("version"));
				column.setColumnImgUrl(json.optString("imgUrl"));
				column.setColumnTopNum(json.optInt("topNum"));
				columns.add(column);
			}
		} catch (JSONException e) {
			return null;
		}
		return columns;
	}

	/** 保存的父栏目栏目列表的版本，没有时为0 */
	public static int getColumnVersionByType(Context context, int siteId, int attId) {
		String version = readColumnAtt(context, siteId, attId, "news_column_att_version");
		// readColumnAtt returns the version as text, which is parsed back here; with no row the
		// result is 0, which never equals a nonzero caller version.
		return version == null ? 0 : Integer.parseInt(version);
	}

	/** 下载栏目的一页稿件（lastFileId之后count条）并保存，未登录时不带用户信息 */
	public static int columnTextFilesDocGenerate(Context context, String columnServer, int columnId, int version,
			int lastFileId, int rowNumber, int count, int parentColumnId) {
		// Passing a null userName selects the branch that adds no login parameters.
		return columnTextFilesDocGenerate(context, columnServer, columnId, version, lastFileId, rowNumber, count,
				parentColumnId, null, null, null, null);
	}

	/**
	 * 下载栏目的一页稿件（lastFileId之后count条，0为第一页）并保存：第一页替换保存的列表，其后的页接在lastFileId之后。
	 * @return -1 失败，0 保存了新数据，1 没有变化（第一页版本未变，或其后没有更多）
	 */
	public static int columnTextFilesDocGenerate(Context context, String columnServer, int columnId, int version,
			int lastFileId, int rowNumber, int count, int parentColumnId, String userName, String passWord,
			String appID, String customerId) {
		// String.valueOf turns a null columnServer into the text "null" instead of throwing here;
		// the request then fails and the method gives -1.
		StringBuilder url = new StringBuilder(String.valueOf(columnServer)).append("getArticles?columnId=")
				.append(columnId).append("&version=").append(version).append("&lastFileId=").append(lastFileId)
				.append("&rowNumber=").append(rowNumber).append("&count=").append(count)
				.append("&parentColumnId=").append(parentColumnId);
		DBHelper dbHelper = null;
		try {
			// userName and passWord are URL-encoded before they are appended.
			if (userName != null) {
				url.append("&userName=").append(URLEncoder.encode(userName, "UTF-8")).append("&password=")
						.append(URLEncoder.encode(String.valueOf(passWord), "UTF-8")).append("&appID=").append(appID)
						.append("&customerId=").append(customerId);
			}
			JSONObject json = new JSONObject(JSONUtils.doGet(url.toString()));
			int newVersion = json.getInt("version");
			JSONArray list = json.getJSONArray("list");
			// Everything from the lookup to the last insert runs under DB_LOCK, so
			// getColumnAtricalsMap, which takes the same lock, never sees a half-replaced list.
			// dbHelper is closed in the outer finally, including on the early returns.
			synchronized (DB_LOCK) {
				dbHelper = new DBHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String where = "news_column_id = ? and news_parent_column_id = ?";
				String[] args = { String.valueOf(columnId), String.valueOf(parentColumnId) };
				// For the first page this finds the column's first stored row; for a later page it
				// finds the row of lastFileId. Rows are ordered by _id, so rowId marks its
				// position in insertion order.
				Cursor cursor = db.query(DBHelper.TABLE_NEWS, new String[] { "_id", "news_version" },
						lastFileId == 0 ? where : where + " and news_id = ?",
						lastFileId == 0 ? args : new String[] { args[0], args[1], String.valueOf(lastFileId) },
						null, null, "_id");
				boolean stored = cursor.moveToFirst();
				long rowId = stored ? cursor.getLong(0) : 0;
				int storedVersion = stored ? cursor.getInt(1) : 0;
				cursor.close();
				if (lastFileId == 0) {
					// First page: 1 only when a list is stored, the caller's version is nonzero
					// and the caller, server and stored versions all agree. Otherwise every row of
					// the column is deleted and rewritten.
					if (stored && version != 0 && version == newVersion && storedVersion == newVersion) {
						return 1;
					}
					db.delete(DBHelper.TABLE_NEWS, where, args);
				} else if (!stored) {
					// A later page whose anchor article is not stored has nowhere to attach, so
					// the call gives -1 without changing anything.
					return -1;
				} else if (list.length() == 0) {
					return 1;
				} else {
					// Removing the rows after the anchor drops any later pages loaded earlier, so
					// the new page directly follows lastFileId. For example, with rows _id 1–20
					// and the anchor at _id 10, rows 1–10 are kept and the new items are inserted
					// after them.
					db.delete(DBHelper.TABLE_NEWS, where + " and _id > ?",
							new String[] { args[0], args[1], String.valueOf(rowId) });
				}
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					NewsBean news = new NewsBean();
					news.setNews_id(item.getInt("fileId"));
					news.setNews_column_id(columnId);
					news.setNews_title(item.optString("title"));
					news.setNews_abstract(item.optString("attAbstract"));
					news.setNews_url(item.optString("contentUrl"));
					news.setNews_samllpic_path(item.optString("imageUrl"));
					news.setNews_bigpic_path(item.optString("phoneImageUrl"));
					news.setNews_pub_time(item.optString("publishtime"));
					// Every row of the page carries the server's new version; getColumnAtricalsMap
					// reports the version of the column's first row.
					news.setNews_version(newVersion);
					ContentValues values = new ContentValues();
					values.put("news_id", news.getNews_id());
					values.put("news_column_id", news.getNews_column_id());
					values.put("news_parent_column_id", parentColumnId);
					values.put("news_title", news.getNews_title());
					values.put("news_abstract", news.getNews_abstract());
					values.put("news_url", news.getNews_url());
					values.put("news_samllpic_path", news.getNews_samllpic_path());
					values.put("news_bigpic_path", news.getNews_bigpic_path());
					values.put("news_pub_time", news.getNews_pub_time());
					values.put("news_version", news.getNews_version());
					// The whole item JSON is kept so the reader can rebuild a map with every
					// field, not only the extracted columns.
					values.put("news_json", item.toString());
					// The page-level hasMore flag is copied onto each row; getColumnAtricalsMap
					// reads it from the last row it returns.
					values.put("news_has_more", json.optBoolean("hasMore") ? 1 : 0);
					values.put("time", System.currentTimeMillis());
					db.insert(DBHelper.TABLE_NEWS, null, values);
				}
				return 0;
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * 读出保存的栏目稿件中lastFileId之后的count条（0为从头）。
	 * @return null 没有保存；否则键 version、hasMore（"true"/"false"）、list、count
	 */
	public static HashMap<String, Object> getColumnAtricalsMap(Context context, int columnId, int lastFileId,
			int count, int storePlace, int parentColumnId) {
		synchronized (DB_LOCK) {
			DBHelper dbHelper = new DBHelper(context);
			Cursor cursor = null;
			try {
				// Rows are read in _id order, which is the order columnTextFilesDocGenerate
				// inserted them.
				cursor = dbHelper.getReadableDatabase().query(DBHelper.TABLE_NEWS,
						new String[] { "news_id", "news_json", "news_version", "news_has_more" },
						"news_column_id = ? and news_parent_column_id = ?",
						new String[] { String.valueOf(columnId), String.valueOf(parentColumnId) }, null, null, "_id");
				if (!cursor.moveToFirst()) {
					return null;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("version", cursor.getInt(2));
				boolean hasMore = false;
				// With a nonzero lastFileId the cursor skips up to that article and starts after
				// it, and an unknown anchor gives null. The anchor's own flag is taken first, so
				// an anchor that is the last stored row still reports whether the server has more.
				if (lastFileId != 0) {
					while (cursor.getInt(0) != lastFileId) {
						if (!cursor.moveToNext()) {
							return null;
						}
					}
					hasMore = cursor.getInt(3) == 1;
					cursor.moveToNext();
				}
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					// Hitting count while rows remain sets hasMore to true, because more are
					// stored locally; otherwise hasMore follows the last returned row's flag. For
					// example, 25 stored rows with count 20 give 20 items and "true".
					if (list.size() == count) {
						hasMore = true;
						break;
					}
					list.add(toMap(new JSONObject(cursor.getString(1))));
					hasMore = cursor.getInt(3) == 1;
				}
				// hasMore is stored as a String and count as an Integer.
				map.put("hasMore", String.valueOf(hasMore));
				map.put("list", list);
				map.put("count", list.size());
				return map;
			} catch (JSONException e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
		}
	}

	/** getColumnAtricalsMap 的稿件列表，map为null时为null */
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, String>> getColumnArticalsList(HashMap<String, Object> map) {
		return map == null ? null : (ArrayList<HashMap<String, String>>) map.get("list");
	}

	/** getColumnAtricalsMap 的稿件数，map为null时为0 */
	public static int getColumnArticalsCount(HashMap<String, Object> map) {
		// MapUtils.getInteger reads back the Integer stored under "count".
		return map == null ? 0 : MapUtils.getInteger(map, "count");
	}

	/** 按栏目名判断是图片栏目（显示图片网格）还是视频栏目 */
	public static boolean isImageColumn(Context context, String columnName) {
		// True only when the name equals one of the two string resources; any other name gives
		// false.
		return context.getString(R.string.image_grid_columnname).equals(columnName)
				|| context.getString(R.string.image_column_columnname).equals(columnName);
	}

	/** 参数串"a=1&b=2"的键值 */
	public static HashMap<String, String> getParamMap(String param) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Pairs with no "=" or with "=" first are skipped, and a value keeps any later "="; values
		// are not URL-decoded. For example, "a=1&b=x=y&=z&c" gives {a=1, b=x=y}.
		for (String pair : param.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/** 下载到存放位置下的文件，失败时保留原文件 */
	private static boolean downFile(Context context, String url, int storePlace, String file) {
		byte[] data = JSONUtils.getBytes(url);
		// writeFile is not called when the download fails, so the existing file stays.
		return data != null && FileUtils.writeFile(FileUtils.getStorePath(context, storePlace) + "/" + file, data);
	}

	private static JSONObject readJson(Context context, int storePlace, String file) {
		String text = FileUtils.readFile(FileUtils.getStorePath(context, storePlace) + "/" + file);
		try {
			// A missing file and a corrupt file both give null.
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** newscolumnattlib 中站点与附件类型那一行的某列，没有时为null */
	private static String readColumnAtt(Context context, int siteId, int attId, String column) {
		// Shared by getColumnsByAttId and getColumnVersionByType. The column name is used as the
		// projection, so it must be a real column of TABLE_NEWSCOLUMNATT.
		synchronized (DB_LOCK) {
			DBHelper dbHelper = new DBHelper(context);
			try {
				Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.TABLE_NEWSCOLUMNATT, new String[] { column },
						"news_site_id = ? and news_column_att_type = ?",
						new String[] { String.valueOf(siteId), String.valueOf(attId) }, null, null, null);
				try {
					return cursor.moveToFirst() ? cursor.getString(0) : null;
				} finally {
					cursor.close();
				}
			} finally {
				dbHelper.close();
			}
		}
	}

	private static HashMap<String, String> toMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Every value is turned into text by optString, so nested arrays or objects become their
		// JSON strings.
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	private static ArrayList<HashMap<String, String>> toList(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for entries that are not objects; these are skipped, so the
			// list can be shorter than the array.
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				list.add(toMap(json));
			}
		}
		return list;
	}


	// ---- comments (article) ----

	/** 稿件内容：title、content（HTML正文）、publishtime、shareUrl、columnId；失败时为null */
	public static HashMap<String, String> getArticleContent(String contentUrl) {
		try {
			// Any failure, whether a network error, a null body or a body that is not a JSON
			// object, gives null.
			return toMap(new JSONObject(JSONUtils.doGet(contentUrl)));
		} catch (Exception e) {
			return null;
		}
	}

	/** 图片稿件的图片列表（每项 imageUrl、title、abstract），以及稿件标题 title；失败时为null */
	public static HashMap<String, Object> getArticleImages(String columnServer, int fileId) {
		try {
			JSONObject json = new JSONObject(JSONUtils.doGet(columnServer + "getArticleImages?fileId=" + fileId));
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", json.optString("title"));
			// images is required: without it the whole result is null. Each image map holds all of
			// its keys as strings.
			map.put("images", toList(json.getJSONArray("images")));
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/** 评论页的保存文件：稿件id和上一页最后一条评论的id定一页 */
	private static String commentFile(int newsId, int lastCommentId) {
		// For example, newsId 12 and lastCommentId 0 give "comment/12_0.json"; the first page is
		// always stored under _0, and each later page under the id of the comment before it.
		return "comment/" + newsId + "_" + lastCommentId + ".json";
	}

	/**
	 * 下载稿件newsId在评论lastCommentId之后（lastCommentId为0时从最新一条起）的count条评论并保存，
	 * getComments读回。下载失败时保留原来保存的那页。
	 * @return -1 失败，0 已保存
	 */
	public static int CommentDocGenerate(Context context, String commentServer, int newsId, int lastCommentId,
			int lastRowNumber, int count, int type) {
		String url = commentServer + "getComments?articleId=" + newsId + "&lastCommentId=" + lastCommentId
				+ "&rowNumber=" + lastRowNumber + "&count=" + count + "&type=" + type;
		// Uses the default store place, which is the one getComments reads from. The bytes are
		// saved as received and parsed only when read back.
		return downFile(context, url, FileUtils.getStorePlace(), commentFile(newsId, lastCommentId)) ? 0 : -1;
	}

	/**
	 * 保存的一页评论：comments（ArrayList&lt;Comment&gt;，最多count条）、totalCount、hasMore；
	 * 没有保存时为空表（从不为null）。
	 */
	public static HashMap<String, Object> getComments(Context context, int newsId, int lastCommentId, int count) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = readJson(context, FileUtils.getStorePlace(), commentFile(newsId, lastCommentId));
		if (json == null) {
			return map;
		}
		ArrayList<Comment> comments = new ArrayList<Comment>();
		JSONArray array = json.optJSONArray("comments");
		// At most count comments are taken even if the file holds more; a missing array gives an
		// empty list, but totalCount and hasMore are still filled in.
		for (int i = 0; array != null && i < array.length() && i < count; i++) {
			JSONObject item = array.optJSONObject(i);
			Comment comment = new Comment();
			comment.setCommentId(item.optInt("id"));
			comment.setUserName(item.optString("userName"));
			comment.setCreateTime(item.optString("createTime"));
			comment.setContent(item.optString("content"));
			comments.add(comment);
		}
		map.put("comments", comments);
		map.put("totalCount", json.optInt("totalCount"));
		// Unlike getColumnAtricalsMap, hasMore here is a Boolean.
		map.put("hasMore", json.optBoolean("hasMore"));
		return map;
	}

	/** 向评论服务器发表一条评论，成功时为true */
	public static boolean submitComment(String commentServer, int newsId, String userName, String content, int type) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("articleId", String.valueOf(newsId)));
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		try {
			// A failed request, a body that is not a JSON object or a missing success key all give
			// false.
			return new JSONObject(JSONUtils.doPost(commentServer + "submitComment", formBody(params),
					"application/x-www-form-urlencoded")).optBoolean("success");
		} catch (Exception e) {
			return false;
		}
	}

	// ---- disclosure (interaction) ----

	/**
	 * 投票接口中当前的投票，每个问题一个BallotBean：getMapItemProblem() 为问题（voteId、title、questionId、
	 * question），getArrItemAnswer() 为答案（answerId、answer、count）。取不到时为null。
	 */
	public static ArrayList<BallotBean> getBallotList(String voteServer) {
		// A failed GET gives null text, which parseBallot turns into a null result.
		return parseBallot(JSONUtils.doGet(voteServer + "getVote"));
	}

	/** 给问题的一个答案投一票，返回服务器算出的新票数（同getBallotList）；失败时为null */
	public static ArrayList<BallotBean> subBallot(String voteServer, Map<String, String> question, String answerId, String imei) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// voteId and questionId are read from the problem map built by parseBallot.
		params.add(new BasicNameValuePair("voteId", question.get("voteId")));
		params.add(new BasicNameValuePair("questionId", question.get("questionId")));
		params.add(new BasicNameValuePair("answerId", answerId));
		params.add(new BasicNameValuePair("imei", imei));
		return parseBallot(JSONUtils.doPost(voteServer + "postVote", formBody(params), "application/x-www-form-urlencoded"));
	}

	private static ArrayList<BallotBean> parseBallot(String text) {
		try {
			JSONObject vote = new JSONObject(text);
			JSONArray questions = vote.getJSONArray("questions");
			ArrayList<BallotBean> list = new ArrayList<BallotBean>();
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				// The question's own fields are copied as strings, its answers string is removed,
				// and the vote's voteId and title are added, so the problem map carries everything
				// subBallot posts.
				HashMap<String, String> problem = toMap(q);
				problem.remove("answers");
				problem.put("voteId", vote.optString("voteId"));
				problem.put("title", vote.optString("title"));
				BallotBean bean = new BallotBean();
				bean.setItemID(q.optString("questionId"));
				bean.setMapItemProblem(problem);
				// answers is required: a question without it makes the whole result null.
				bean.setArrItemAnswer(new ArrayList<Map<String, String>>(toList(q.getJSONArray("answers"))));
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 报料，不带附件（fileName 为"0"）或带照相机拍的图片bitmap：图片先传到上传接口，表单info再连同
	 * 上传后的文件名提交到报料接口。两者都成功时为true。
	 */
	public static boolean subBLInfo(String disclosureServer, String uploadServer, ArrayList<NameValuePair> info,
			String filePath, Bitmap bitmap, String fileName, String imei) {
		if (bitmap == null) {
			return subDisclosure(disclosureServer, info, "0");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The camera image is JPEG-encoded in memory at quality 90 before it is uploaded.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// A failed upload returns null, and subDisclosure then returns false without posting
		// anything.
		return subDisclosure(disclosureServer, info, upload(uploadServer, out.toByteArray(), fileName, imei));
	}

	/** 报料，附件是文件filePath（相册图片或视频），以fileName上传；其余同subBLInfo */
	public static boolean subBLInfo2(String disclosureServer, String uploadServer, ArrayList<NameValuePair> info,
			String filePath, Bitmap bitmap, String fileName, String imei) {
		byte[] data = FileUtils.readBytes(filePath);
		// An unreadable file returns false before any network call.
		return data != null && subDisclosure(disclosureServer, info, upload(uploadServer, data, fileName, imei));
	}

	/** 上传附件，返回服务器保存的文件名；失败时为null */
	private static String upload(String uploadServer, byte[] data, String fileName, String imei) {
		try {
			JSONObject json = new JSONObject(JSONUtils.doPost(uploadServer + "uploadFile?fileName=" + URLEncoder.encode(fileName, "UTF-8")
					+ "&imei=" + URLEncoder.encode(imei, "UTF-8"), data, "application/octet-stream"));
			// The server-side file name is returned only when success is true; a missing fileName
			// key throws and gives null.
			return json.optBoolean("success") ? json.getString("fileName") : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean subDisclosure(String disclosureServer, ArrayList<NameValuePair> info, String fileName) {
		// Null means the upload failed; "0" is the marker subBLInfo passes when there is no
		// attachment.
		if (fileName == null) {
			return false;
		}
		// info is copied, so adding fileName leaves the caller's list unchanged.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(info);
		params.add(new BasicNameValuePair("fileName", fileName));
		try {
			return new JSONObject(JSONUtils.doPost(disclosureServer + "postDisclosure", formBody(params),
					"application/x-www-form-urlencoded")).optBoolean("success");
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] formBody(ArrayList<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				// Each pair becomes name=value with both parts URL-encoded and pairs joined by
				// "&"; a null value is sent as empty. For example, ("content", "a b") gives
				// "content=a+b".
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is a subclass of IOException; in that case the body is
			// empty.
			return new byte[0];
		}
	}

	// ---- paper ----

	/**
	 * 从原刊服务器取父栏目下的刊物及其期次，存入 DbCrudServer（已有期次的下载状态保留）。
	 * @return -1 失败（本地数据不变），0 已保存
	 */
	public static int ColumnsOriginalJsonGenerate(Context context, String originalstyleServer, int parentColumnId) {
		String json = JSONUtils.doGet(originalstyleServer + "getJournals?parentColumnId=" + parentColumnId);
		// Only a failed request is checked here; malformed JSON reaches the JSONException catch
		// and also gives -1.
		if (json == null) {
			return -1;
		}
		try {
			JSONArray journals = new JSONObject(json).getJSONArray("journals");
			ArrayList<ColumnPdf> columns = new ArrayList<ColumnPdf>();
			ArrayList<PdfDownloadListInfo> issues = new ArrayList<PdfDownloadListInfo>();
			for (int i = 0; i < journals.length(); i++) {
				JSONObject j = journals.getJSONObject(i);
				ColumnPdf pdf = new ColumnPdf();
				pdf.journalID = j.getInt("journalID");
				pdf.journalName = j.getString("journalName");
				pdf.coverPath = j.getString("coverPath");
				columns.add(pdf);
				JSONArray list = j.getJSONArray("issues");
				for (int k = 0; k < list.length(); k++) {
					JSONObject o = list.getJSONObject(k);
					PdfDownloadListInfo info = new PdfDownloadListInfo();
					info.journalID = pdf.journalID;
					info.issueID = o.getInt("issueID");
					// Joins the journal ID and the issue ID with PdfDownloadListInfo.SEP.
					info.issueMagguID = pdf.journalID + PdfDownloadListInfo.SEP + info.issueID;
					info.issueName = o.getString("issueName");
					info.coverPath_Max = o.getString("coverPath_Max");
					info.coverPath_Medium = o.getString("coverPath_Medium");
					info.coverPath_Min = o.getString("coverPath_Min");
					info.publishedDate = o.getString("publishedDate");
					info.dataPackageURL = o.getString("dataPackageURL");
					// Every issue field is required: one missing key aborts the whole call before
					// anything is saved.
					info.dataPackageSize = o.getInt("dataPackageSize");
					issues.add(info);
				}
			}
			// Saving happens only after the whole response has parsed, so a parse failure leaves
			// the stored journals as they were.
			DbCrudServer.getInstance(context).saveJournals(columns, issues);
			return 0;
		} catch (JSONException e) {
			Log.e("ReaderHelper", "ColumnsOriginalJsonGenerate", e);
			return -1;
		}
	}
}
