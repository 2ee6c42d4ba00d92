package download.provider;

/**
 * 用于存放文件下载的相关信息。<br>
 * NetFramework封装DownloadManager时用到。
 */
public final class DownloadInfo
{
	/**
	 * Fields are public and unchecked; unset ones keep Java's zero or null defaults.
	 */
	public long mId; // 下载的ID

	public String mUri; // 下载的URI
	
	public String mFileName; // 文件名
	
	public String mPackage; // 包名
	
	public String mTitle; // 标题
	public String mDescription; // 描述信息

	public int mVisibility; // 可见性
	
	public int mStatus; // 状态

	public long mTotalBytes; // 总共下载的字节数

	public long mCurrentBytes; // 当前下载字节数

	public long mLastMod; // 上一次修改时间
}
