/*
 * Lists the issues of one journal in a grid, and downloads, unpacks and opens an issue's PDF when
 * its cell is tapped. onCreate keeps only the stored issues whose journalID matches the intent
 * extra. A tap on a finished issue opens the PDF at once; otherwise a DownloadThread fetches the
 * zip, unpacks it and saves the new state. The worker thread updates the shared
 * PdfDownloadListInfo objects and posts messages to handler, which refreshes the grid and opens
 * the PDF or shows an error. The adapter reads downloadState, downloadedFileSize and
 * dataPackageSize to pick each cell's icon and progress.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dpsstore.DbCrudServer;
import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.bean.ColumnPdf;
import com.galvovex.fuzhouwb.bean.PdfDownloadListInfo;
import com.galvovex.fuzhouwb.common.AsyncImageLoader;
import com.galvovex.fuzhouwb.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 书架：一种刊物的各期（封面、名称、日期）。点一期时下载它的数据包（zip，内含该期的 PDF 和 XML）到
 * FileUtils.DIR_DOWNLOAD 并解压，然后交给手机上的 PDF 阅读器；已下载的期次直接打开。
 */
public class ShelfActivity extends BaseActivity
{
	/**
	 * Holds the issues for this journal only. The worker threads change these same objects, so the
	 * grid shows their progress without reloading.
	 */
	private ArrayList<PdfDownloadListInfo> issueList = new ArrayList<PdfDownloadListInfo>();
	private GridView gridView;
	private ShelfAdapter adapter;
	private AsyncImageLoader asyncImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = ShelfActivity.this;
		// The title bar layout is passed with the content layout, and initTitleView below depends
		// on it.
		setContentView(R.layout.shelfactivity, R.layout.title_back_progress);
		
		// 刊物id；position 是它在封面流列表中的位置
		int journalID = getIntent().getIntExtra("journalID", 0);
		int position = getIntent().getIntExtra("position", -1);
		ArrayList<ColumnPdf> columns = CoverFlowActivity.columnpdfList;
		// Guards position against a missing extra (-1) or a list that is null or too short; in
		// those cases the title is empty.
		initTitleView(columns != null && position >= 0 && position < columns.size() ? columns.get(position).journalName : "");
		
		// Every stored issue is loaded and filtered here, so an unknown journalID gives an empty
		// grid.
		for (PdfDownloadListInfo info : DbCrudServer.getInstance(mContext).getAllIssueData())
		{
			if (info.journalID == journalID)
			{
				issueList.add(info);
			}
		}
		asyncImageLoader = new AsyncImageLoader(mContext);
		gridView = (GridView) findViewById(R.id.ShelfGridView);
		adapter = new ShelfAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PdfDownloadListInfo info = issueList.get(position);
				// State 4 alone is not enough: the PDF must also still exist on disk, or the issue
				// is downloaded again.
				if (info.downloadState == 4 && new File(info.getPdfFilename()).isFile())
				{
					openPdf(info);
				}
				else if (info.downloadState != 0 && info.downloadState != 2)
				{
					// 等待下载
					info.downloadState = 0;
					// Reset to zero because download() adds each chunk to this count; an old value
					// would push the percentage past 100.
					info.downloadedFileSize = 0;
					adapter.notifyDataSetChanged();
					// The outer condition skips states 0 (waiting) and 2 (downloading or
					// unpacking), so a second tap never starts a second thread for the same issue.
					new Thread(new DownloadThread(info)).start();
				}
			}
		});
	}
	
	/** 交给 PDF 阅读器 */
	private void openPdf(PdfDownloadListInfo info)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(info.getPdfFilename())), "application/pdf");
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(mContext, R.string.open_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 0 刷新进度，1 下载解压完成，-1 失败
	Handler handler = new Handler()
	{
		// what is 0 for progress, 1 when the PDF is ready and -1 on failure; obj carries the issue
		// for 1 and -1.
		public void handleMessage(Message msg)
		{
			// Every message redraws the grid first, so the final state is shown even when the
			// message is an error.
			adapter.notifyDataSetChanged();
			if (msg.what == 1)
			{
				openPdf((PdfDownloadListInfo) msg.obj);
			}
			else if (msg.what == -1)
			{
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 下载数据包并解压到 DIR_DOWNLOAD/issueMagguID/
	class DownloadThread implements Runnable
	{
		private PdfDownloadListInfo info;
		
		DownloadThread(PdfDownloadListInfo info)
		{
			this.info = info;
		}
		
		@Override
		public void run()
		{
			// Each issue unpacks into its own folder named by issueMagguID under DIR_DOWNLOAD, and
			// the zip is saved in that same folder.
			File dir = new File(FileUtils.DIR_DOWNLOAD, info.issueMagguID);
			File zip = new File(dir, FileUtils.getFileName(info.dataPackageURL));
			// The && stops after a failed download, so unzip never runs on a partial file.
			boolean ok = download(zip) && unzip(zip, dir);
			if (ok)
			{
				info.downloadState = 4;
			}
			else
			{
				// On any failure the whole issue folder is removed and the state reset, so no
				// half-written PDF can pass the isFile check later.
				FileUtils.delete(dir);
				info.resetState();
			}
			// The outcome is saved to the database whether it is success or failure, so the grid
			// shows the same state the next time it opens.
			DbCrudServer.getInstance(mContext).updateIssueState(info);
			// With ok the message is 1 and opens the PDF; otherwise it is -1 and shows the network
			// error toast.
			handler.sendMessage(handler.obtainMessage(ok ? 1 : -1, info));
		}
		
		/** 下载完整（与数据包大小相同）时为true */
		private boolean download(File zip)
		{
			HttpURLConnection conn = null;
			try
			{
				zip.getParentFile().mkdirs();
				conn = (HttpURLConnection) new URL(info.dataPackageURL).openConnection();
				// Timeouts in milliseconds: 10 s to connect and 20 s between reads. An expired
				// timeout throws and ends in the catch as false.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return false;
				}
				// Content-Length is -1 when the server leaves it out; then the stored
				// dataPackageSize is kept.
				if (conn.getContentLength() > 0)
				{
					info.dataPackageSize = conn.getContentLength();
				}
				// State 2 is set only after an HTTP 200 response, so a refused request never shows
				// the downloading icon.
				info.downloadState = 2;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(zip);
				byte[] buffer = new byte[8192];
				int len;
				long last = 0;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					info.downloadedFileSize += len;
					// Progress messages are throttled to one per 200 ms. For example, 50 chunks
					// read within 150 ms post only the first message.
					if (System.currentTimeMillis() - last > 200)
					{
						last = System.currentTimeMillis();
						handler.sendEmptyMessage(0);
					}
				}
				out.close();
				in.close();
				// Success depends on getFinished, which compares downloadedFileSize with
				// dataPackageSize, not just on reaching end of stream.
				return info.getFinished();
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
		
		/** 解压（只解到dir中）并删除zip，得到 PDF 时为true */
		private boolean unzip(File zip, File dir)
		{
			// This redraw makes the cell show the unzip icon, because state is still 2 while the
			// size now counts as finished.
			handler.sendEmptyMessage(0);
			if (!FileUtils.unzip(zip, dir))
			{
				return false;
			}
			// The zip is deleted only after a successful unpack; on failure the caller deletes the
			// whole folder anyway.
			zip.delete();
			// Unpacking succeeds only if the archive really contained the PDF at the path
			// getPdfFilename expects.
			return new File(info.getPdfFilename()).isFile();
		}
	}
	
	class ShelfAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return issueList.size();
		}
		
		public Object getItem(int position)
		{
			return issueList.get(position);
		}
		
		public long getItemId(int position)
		{
			// The row id is the issue's issueID, not its position.
			return issueList.get(position).issueID;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shelfgriditem, parent, false);
			}
			PdfDownloadListInfo info = issueList.get(position);
			ImageView cover = (ImageView) convertView.findViewById(R.id.coverimage);
			// The tag is the cover URL. The async callback finds the view by this tag, so a
			// recycled cell now showing another issue is not overwritten.
			cover.setTag(info.coverPath_Medium);
			Drawable drawable = asyncImageLoader.loadDrawable(info.journalID, info.issueID, info.coverPath_Medium,
					info.coverPath_Medium, new AsyncImageLoader.ImageCallback()
			{
				public void imageLoaded(Drawable imageDrawable, String imageUrl)
				{
					// Returns null when no visible cell carries this URL any more; in that case
					// the image is dropped.
					ImageView view = (ImageView) gridView.findViewWithTag(imageUrl);
					if (view != null && imageDrawable != null)
					{
						view.setImageDrawable(imageDrawable);
					}
				}
			});
			if (drawable != null)
			{
				cover.setImageDrawable(drawable);
			}
			else
			{
				// Shown until the callback fills in the cover, or for good if loading fails.
				cover.setImageResource(R.drawable.wamda_default_cover);
			}
			((TextView) convertView.findViewById(R.id.issuename)).setText(info.issueName);
			((TextView) convertView.findViewById(R.id.publish_date)).setText(info.publishedDate);
			
			// 状态：0 等待，1 未下载，2 下载中（下载完在解压），3 停止，4 已下载
			boolean downloading = info.downloadState == 2 && !info.getFinished();
			// States 1 (not downloaded) and 3 (stopped) keep this default icon.
			int icon = R.drawable.cover_none;
			if (info.downloadState == 0)
			{
				icon = R.drawable.cover_wait;
			}
			else if (info.downloadState == 2)
			{
				// State 2 with all bytes received means the zip is being unpacked.
				icon = downloading ? R.drawable.cover_downing : R.drawable.cover_unzip;
			}
			else if (info.downloadState == 4)
			{
				icon = R.drawable.cover_done;
			}
			((ImageView) convertView.findViewById(R.id.downloadimage)).setImageResource(icon);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.downloadprogressView);
			TextView value = (TextView) convertView.findViewById(R.id.downloadprogressValue);
			bar.setVisibility(downloading ? View.VISIBLE : View.GONE);
			value.setVisibility(downloading ? View.VISIBLE : View.GONE);
			if (downloading)
			{
				// Example: 512000 of 2048000 bytes gives max 2048000, progress 512000 and the text
				// 512000*100/2048000 = 25%.
				bar.setMax(info.dataPackageSize);
				bar.setProgress(info.downloadedFileSize);
				value.setText(info.dataPackageSize > 0 ? info.downloadedFileSize * 100 / info.dataPackageSize + "%" : "");
			}
			return convertView;
		}
	}
}
