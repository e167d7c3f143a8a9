/*
 * Works out storage folders and provides small file helpers: read, write, recursive delete, name
 * parsing and zip extraction. Storage is always phone memory because getStorePlace returns
 * STORE_PLACE_PHONE. Helpers report failure by returning null, "" or false rather than throwing,
 * and streams are closed through close().
 */
package com.galvovex.fuzhouwb.common;

import android.content.Context;
import android.os.Environment;

import com.galvovex.mobile.common.InfoHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件存放位置与读写。
 * 手机内存的根目录是 /data/data/包名/files/FounderReader，与天气模板、cookie等写死的路径一致。
 */
public class FileUtils {

	/** 存放位置：手机内存 */
	public static final int STORE_PLACE_PHONE = 0;
	/** 存放位置：SD卡 */
	public static final int STORE_PLACE_SDCARD = 1;
	/** 存放位置：有SD卡时用SD卡，否则用手机内存 */
	public static final int STORE_PLACE_AUTO = 2;

	/** 应用数据目录名 */
	public static final String APP_DIR = "FounderReader";

	/** 手机内存中的根目录（天气模板、cookie等处写死的就是这个目录） */
	public static final String DIR_PHONE_ROOT = "/data/data/com.galvovex.fuzhouwb/files" + File.separator + APP_DIR;

	/** PDF等下载文件的目录 */
	public static final String DIR_DOWNLOAD = DIR_PHONE_ROOT + File.separator + "download";

	/**
	 * 数据的存放位置。天气模板、cookie等处写死了手机内存的路径，所以数据都放在手机内存。
	 */
	public static int getStorePlace() {
		// STORE_PLACE_SDCARD and STORE_PLACE_AUTO are still supported by getStorePath, but this
		// method never returns them.
		return STORE_PLACE_PHONE;
	}

	/** 存放位置对应的根目录（不存在时创建） */
	public static String getStorePath(Context context, int storePlace) {
		String path;
		// The SD card is used for SDCARD, or for AUTO when a card is mounted; every other value, 0
		// included, means phone memory.
		if (storePlace == STORE_PLACE_SDCARD
				|| (storePlace == STORE_PLACE_AUTO && InfoHelper.isSDMounted())) {
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + APP_DIR;
		} else {
			path = DIR_PHONE_ROOT;
		}
		// Each call creates the folder if needed; a failed mkdirs is not reported.
		new File(path).mkdirs();
		return path;
	}

	/** 扩展名（不带点），没有时为"" */
	public static String getFileFormat(String fileName) {
		if (fileName == null) {
			return "";
		}
		// Only the last segment is checked for a dot. Example: "a/b.tar.gz" gives "gz", while
		// "a.b/c" gives "".
		String name = getFileName(fileName);
		int point = name.lastIndexOf('.');
		return point < 0 ? "" : name.substring(point + 1);
	}

	/** 路径中最后一个"/"之后的文件名 */
	public static String getFileName(String filePath) {
		if (filePath == null) {
			return "";
		}
		// With no '/', lastIndexOf gives -1 and the whole string is returned.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/** 读出文本文件（UTF-8），文件不存在或读失败时为null */
	public static String readFile(String filePath) {
		byte[] data = readBytes(filePath);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 读出文件的全部字节，失败时为null */
	public static byte[] readBytes(String filePath) {
		File file = new File(filePath);
		// A folder or a missing path returns null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 写文件（先建父目录），成功时为true */
	public static boolean writeFile(String filePath, byte[] data) {
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			// A bare file name has no parent, so no folder is created.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** 删除文件或整个目录 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles is null for a plain file. Children are deleted first because File.delete fails
		// on a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Reads to end of stream into memory and does not close the stream; the caller owns it.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** 把压缩包zip解压到dir中，成功时为true */
	public static boolean unzip(File zip, File dir) {
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zip));
			// getNextEntry also closes the previous entry, so each pass starts at the next file in
			// the archive.
			for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					// readStream on a ZipInputStream stops at the end of the current entry, so
					// each file gets only its own bytes; folders are made by writeFile.
					writeFile(new File(dir, entry.getName()).getPath(), readStream(zin));
				}
			}
			// Any exception from reading or decoding the archive makes this false.
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(zin);
		}
	}

	/**
	 * Close errors are ignored so they cannot replace the method's own result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
