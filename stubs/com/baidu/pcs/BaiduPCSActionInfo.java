// Stand-in for the storage SDK's result types (the vendor SDK is not served).
package com.baidu.pcs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BaiduPCSActionInfo {

	public static class PCSSimplefiedResponse {
		public int errorCode = -1;
		public String message = "";

		@Override
		public String toString() {
			return errorCode + " " + message;
		}
	}

	public static class PCSCommonFileInfo {
		public String path;
		public long mTime;
		public long cTime;
		public String blockList;
		public long size;
		public boolean isDir;
		public boolean hasSubFolder;
	}

	public static class PCSFileInfoResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public PCSCommonFileInfo commonFileInfo;

		@Override
		public String toString() {
			return status + " " + (commonFileInfo == null ? "" : commonFileInfo.path);
		}
	}

	public static class PCSListInfoResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public List<PCSCommonFileInfo> list = new ArrayList<PCSCommonFileInfo>();
	}

	public static class PCSQuotaResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public long total;
		public long used;
	}

	public static class PCSThumbnailResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public Bitmap bitmap;
	}

	/** What the server does when the target name is taken. */
	public enum PCSUploadSameNameFile {
		overwrite, rename
	}
}
