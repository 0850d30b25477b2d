/*
 * Lists the current user's saved pictures and recordings. onResume calls loadFiles every time the
 * screen returns, which clears mFiles and walks the user's folder recursively. It then sorts the
 * files newest first and refreshes the adapter that wraps mFiles. A tap opens the file, and a long
 * press confirms, deletes the file and reloads the list.
 */
package com.pritevo.anycam.activity.localfile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.message.ImageShower;
import com.pritevo.anycam.views.TitleBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本地文件：当前用户保存的截图和录像（SD 卡 /jaldezo/<用户名>/ 下），新的在前。
 * 点击图片用 ImageShower 打开，点击录像交给系统播放器；长按删除。
 */
public class LocalFileActivity extends BaseActivity {

	private ListView mListView;
	private TextView mEmpty;
	/**
	 * The adapter wraps this same list, so the list is changed in place and notifyDataSetChanged
	 * is called afterwards.
	 */
	private final List<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<File> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_file);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.local_file_title);
		mListView = (ListView) findViewById(R.id.local_file_list);
		mEmpty = (TextView) findViewById(R.id.local_file_empty);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// super.getView fills text1 with File.toString(), the full path, and the name then
		// replaces it. The size uses integer division, so 1536 bytes shows as 1 KB and any file
		// under 1024 bytes shows as 0 KB.
		mAdapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mFiles) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				File file = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(file.getName());
				((TextView) view.findViewById(android.R.id.text2)).setText(
						sdf.format(new Date(file.lastModified())) + "  " + file.length() / 1024 + " KB");
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up files saved or removed while the user was on another
		// screen.
		loadFiles();
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mFiles.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final File file = mFiles.get(position);
				new AlertDialog.Builder(LocalFileActivity.this).setTitle(file.getName())
						.setMessage(R.string.local_file_delete)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The result of delete() is ignored. The reload shows whatever is
								// actually on disk.
								file.delete();
								loadFiles();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	private void loadFiles() {
		mFiles.clear();
		// If Constants.userName is null, the path ends in "null". A folder that is missing gives
		// an empty list and shows the empty text.
		collect(new File(Environment.getExternalStorageDirectory() + "/jaldezo/" + Constants.userName));
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Compares b with a, so newer files sort first. Long comparison avoids the
				// overflow that subtracting two timestamps could cause.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		mAdapter.notifyDataSetChanged();
		mEmpty.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void collect(File dir) {
		// listFiles returns null for a missing path, a non-directory or an I/O error, and that
		// branch is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f);
			} else if (isPicture(f) || isVideo(f)) {
				mFiles.add(f);
			}
		}
	}

	private static boolean isPicture(File f) {
		// Lowercasing with Locale.US keeps the result the same on every device language. For
		// example, "SHOT.JPG" still matches.
		String name = f.getName().toLowerCase(Locale.US);
		return name.endsWith(".png") || name.endsWith(".jpg");
	}

	private static boolean isVideo(File f) {
		String name = f.getName().toLowerCase(Locale.US);
		return name.endsWith(".mp4") || name.endsWith(".barestream");
	}

	private void open(File file) {
		if (isPicture(file)) {
			Intent intent = new Intent(this, ImageShower.class);
			// Pictures go to ImageShower as an absolute path under extra "url".
			intent.putExtra("url", file.getAbsolutePath());
			startActivity(intent);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority must match the FileProvider declared in the manifest. getUriForFile throws
		// IllegalArgumentException for a file outside the provider's configured paths.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "video/*");
		// Without this grant, the receiving player cannot read the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.local_file_no_player);
		}
	}
}
