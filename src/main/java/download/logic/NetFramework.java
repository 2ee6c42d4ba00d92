/*
 * Entry point that turns a RequestBean into either a session request or a queued download.
 * requestData opens a Session with the given callback, and only for synchronous requests reads the
 * body and disconnects; asynchronous calls return null and leave the session to report through the
 * callback. The listener-taking downloadFile flags the request for the download manager, queues it
 * and returns its URI. The one-argument downloadFile forces synchronous mode, binds the local file
 * path, and blocks until the body is read.
 */
package download.logic;

import android.content.Context;

import download.DownLoadManager;
import download.beans.RequestBean;
import download.beans.ResponseBodyBean;
import download.exceptions.NFSException;
import download.session.Session;

/**
 * 封装了NetFramework的各种功能，对外API的入口类。
 */
public final class NetFramework
{
	private Context mContext;
	
	private NetFramework(Context ctx)
	{
		mContext = ctx;
	}
	
	public static NetFramework getInstance(Context ctx)
	{
		return new NetFramework(ctx);
	}
	
	/**
	 * 从网络上请求资源。<br>
	 * 
	 * @param reqBean 请求参数
	 * @param callback 异步请求时返回请求结果的一个回调接口
	 * @return 响应对象
	 * @throws NFSException
	 */
	public ResponseBodyBean requestData(RequestBean reqBean, Session.PersistentCallbacks callback) throws NFSException
	{
		ResponseBodyBean resBost = null;
		try
		{
			final Session session = Session.getInstance(reqBean, callback);
			session.setContext(mContext);
			session.connect();//建立请求
			
			if(reqBean.isSync())
			{
				try
				{
					session.getResponse();
					final ResponseBodyBean rsBody = session.getResponseBody();
					// The finally block still disconnects if reading the response throws.
					resBost = rsBody;
				}
				finally
				{
					session.disconnect();
				}
			}
		}
		catch (Exception e)
		{
			// Any failure from creating, connecting or reading the session reaches the caller as
			// an NFSException.
			throw new NFSException(e);
		}
		
		return resBost;
	}
	
	/**
	 * 从DownloadManager中下载指定资源到本地。
	 * @param reqBean 请求参数
	 * @throws NFSException
	 */
	public String downloadFile(RequestBean reqBean, DownLoadManager.DownloadListener listener) throws NFSException
	{
		DownLoadManager downloadManager = DownLoadManager.getInstance(mContext);		
		// With no manager instance, the request is left unmodified and nothing is queued.
		if(downloadManager == null)
			return null;
		
		reqBean.setDownload(true);		
		reqBean.setUseDownloadManager(true);					
		downloadManager.addOneToQueue(reqBean, listener);
		return reqBean.getURI();
	}
	
	/**
	 * 获取指定资源，并保存为本地文件。
	 * @param reqBean 请求参数
	 * @throws NFSException
	 */
	public ResponseBodyBean downloadFile(RequestBean reqBean) throws NFSException
	{
		ResponseBodyBean rsBody = null;
		if(reqBean != null)
		{
			reqBean.setSync(true);		
			
			final Session session = Session.getInstance(reqBean, null);
			session.setLocalPath(reqBean.getFilePath(), mContext);
			session.connect();//建立请求
			try
			{
				session.getResponse();
				rsBody = session.getResponseBody();
			}
			finally
			{
				session.disconnect();
			}
		}
		
		return rsBody;
	}
}
