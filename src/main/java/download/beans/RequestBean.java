package download.beans;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One request of the net framework: method ("Get" or "Post"), address, body and where a download
 * is saved.
 */
public class RequestBean
{
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final long requestID = NEXT_ID.getAndIncrement();
	private String type = "Get";
	private String uri;
	private boolean sync;
	private String fileEncoding = "utf-8";
	private boolean needBodyData;
	private byte[] sendData;
	private boolean download;
	private boolean useDownloadManager;
	private String filePath;

	public long getRequestID()
	{
		return requestID;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getURI()
	{
		return uri;
	}

	public void setURI(String uri)
	{
		this.uri = uri;
	}

	public boolean isSync()
	{
		return sync;
	}

	public void setSync(boolean sync)
	{
		this.sync = sync;
	}

	public String getFileEncodeing()
	{
		return fileEncoding;
	}

	public void setFileEncodeing(String fileEncoding)
	{
		this.fileEncoding = fileEncoding;
	}

	public boolean isNeedBodyData()
	{
		return needBodyData;
	}

	public void setNeedBodyData(boolean needBodyData)
	{
		this.needBodyData = needBodyData;
	}

	public byte[] getSendDta()
	{
		return sendData;
	}

	public void setSendDta(byte[] sendData)
	{
		this.sendData = sendData;
	}

	public boolean isDownload()
	{
		return download;
	}

	public void setDownload(boolean download)
	{
		this.download = download;
	}

	public boolean isUseDownloadManager()
	{
		return useDownloadManager;
	}

	public void setUseDownloadManager(boolean useDownloadManager)
	{
		this.useDownloadManager = useDownloadManager;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
}
