package com.galvovex.dpsstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovex.fuzhouwb.bean.ColumnPdf;
import com.galvovex.fuzhouwb.bean.PdfDownloadListInfo;

import java.util.ArrayList;

/**
 * Stand-in for the maker's storage library class com.galvovex.dpsstore.DbCrudServer (not served by
 * any registry): the paper edition's journals and issues with their download state, on SQLite.
 * Called members only.
 */
public class DbCrudServer {

	private static DbCrudServer instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private DbCrudServer(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "dpsstore.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table journal (journalID integer primary key, journalName text, coverPath text, sort integer)");
				db.execSQL("create table issue (issueID integer primary key, journalID integer, issueMagguID text, issueName text,"
						+ " coverPath_Max text, coverPath_Medium text, coverPath_Min text, publishedDate text,"
						+ " dataPackageURL text, dataPackageSize integer, downloadState integer default 1,"
						+ " downloadedFileSize integer default 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DbCrudServer getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DbCrudServer(app);
		}
		return instance;
	}

	/** 所有刊物，按服务端的顺序 */
	public ArrayList<ColumnPdf> getColumnpdfList() {
		ArrayList<ColumnPdf> list = new ArrayList<ColumnPdf>();
		Cursor c = helper.getReadableDatabase().rawQuery("select journalID, journalName, coverPath from journal order by sort", null);
		while (c.moveToNext()) {
			ColumnPdf pdf = new ColumnPdf();
			pdf.journalID = c.getInt(0);
			pdf.journalName = c.getString(1);
			pdf.coverPath = c.getString(2);
			list.add(pdf);
		}
		c.close();
		return list;
	}

	/** 所有刊物的所有期次（含下载状态），每种刊物中新的在前 */
	public ArrayList<PdfDownloadListInfo> getAllIssueData() {
		ArrayList<PdfDownloadListInfo> list = new ArrayList<PdfDownloadListInfo>();
		Cursor c = helper.getReadableDatabase().rawQuery("select issueID, journalID, issueMagguID, issueName, coverPath_Max,"
				+ " coverPath_Medium, coverPath_Min, publishedDate, dataPackageURL, dataPackageSize, downloadState,"
				+ " downloadedFileSize from issue order by journalID, publishedDate desc", null);
		while (c.moveToNext()) {
			PdfDownloadListInfo info = new PdfDownloadListInfo();
			info.issueID = c.getInt(0);
			info.journalID = c.getInt(1);
			info.issueMagguID = c.getString(2);
			info.issueName = c.getString(3);
			info.coverPath_Max = c.getString(4);
			info.coverPath_Medium = c.getString(5);
			info.coverPath_Min = c.getString(6);
			info.publishedDate = c.getString(7);
			info.dataPackageURL = c.getString(8);
			info.dataPackageSize = c.getInt(9);
			info.downloadState = c.getInt(10);
			info.downloadedFileSize = c.getInt(11);
			list.add(info);
		}
		c.close();
		return list;
	}

	/** 用服务端的列表替换刊物；期次新增或更新，已有期次的下载状态保留 */
	public void saveJournals(ArrayList<ColumnPdf> journals, ArrayList<PdfDownloadListInfo> issues) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("journal", null, null);
			for (int i = 0; i < journals.size(); i++) {
				ColumnPdf pdf = journals.get(i);
				ContentValues v = new ContentValues();
				v.put("journalID", pdf.journalID);
				v.put("journalName", pdf.journalName);
				v.put("coverPath", pdf.coverPath);
				v.put("sort", i);
				db.insert("journal", null, v);
			}
			for (PdfDownloadListInfo info : issues) {
				ContentValues v = new ContentValues();
				v.put("journalID", info.journalID);
				v.put("issueMagguID", info.issueMagguID);
				v.put("issueName", info.issueName);
				v.put("coverPath_Max", info.coverPath_Max);
				v.put("coverPath_Medium", info.coverPath_Medium);
				v.put("coverPath_Min", info.coverPath_Min);
				v.put("publishedDate", info.publishedDate);
				v.put("dataPackageURL", info.dataPackageURL);
				v.put("dataPackageSize", info.dataPackageSize);
				if (db.update("issue", v, "issueID = ?", new String[] { String.valueOf(info.issueID) }) == 0) {
					v.put("issueID", info.issueID);
					db.insert("issue", null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 保存一期的下载状态和已下载的大小 */
	public void updateIssueState(PdfDownloadListInfo info) {
		ContentValues v = new ContentValues();
		v.put("downloadState", info.downloadState);
		v.put("downloadedFileSize", info.downloadedFileSize);
		v.put("dataPackageSize", info.dataPackageSize);
		helper.getWritableDatabase().update("issue", v, "issueID = ?", new String[] { String.valueOf(info.issueID) });
	}
}
