package com.zalrelor.android.netdisk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.coolwind.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Maps file name endings (with their dot, as FileUtils.getFileEnding gives them) to the netdisk file types: 1 image, 2 audio, 3 video, 4 document,
 * 5 package, 6 anything else; and opens a local file with the matching viewer.
 */
public class FileType {

	public static final String[] Mine_Table_Image = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
	public static final String[] Mine_Table_Audio = {".mp3", ".wav", ".amr", ".aac", ".ogg", ".wma", ".m4a", ".flac", ".mid"};
	public static final String[] Mine_Table_Video = {".mp4", ".3gp", ".avi", ".rmvb", ".mkv", ".flv", ".wmv", ".mov", ".rm"};
	public static final String[] Mine_Table_Doc = {".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".wps", ".htm", ".html", ".xml"};
	public static final String[] Mine_Table_Package = {".apk", ".zip", ".rar", ".7z"};

	private static final FileType instance = new FileType();
	private final HashMap<String, Integer> typeMap = new HashMap<String, Integer>();

	private FileType() {
		put(Mine_Table_Image, 1);
		put(Mine_Table_Audio, 2);
		put(Mine_Table_Video, 3);
		put(Mine_Table_Doc, 4);
		put(Mine_Table_Package, 5);
	}

	private void put(String[] endings, int type) {
		for (String ending : endings) {
			typeMap.put(ending, type);
		}
	}

	public static FileType getInstance() {
		return instance;
	}

	/** The tables are built with the instance; this only makes sure it exists. */
	public static void initFileTypeDataHandler(Context context) {
		getInstance();
	}

	public int getMIMETypeInt(String path) {
		Integer type = typeMap.get(FileUtils.getFileEnding(path).toLowerCase(Locale.US));
		return type == null ? 6 : type;
	}

	/** The downloaded copy of a server file, or null when it is not in the download folder. */
	public File fileIsExist(Context context, String serverPath) {
		File file = new File(FileUtils.getFileSaveAbsulatePath(context, serverPath));
		return file.exists() ? file : null;
	}

	public void openFile(final Context context, File file) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FileUtils.getFileEnding(file.getName()).replace(".", "").toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Download callbacks call this off the main thread, so the toast is posted there.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.zalrelor_netdisk_toast_no_app_opens_file, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
