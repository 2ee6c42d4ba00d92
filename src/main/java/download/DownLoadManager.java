package download;

import android.content.Context;

import download.beans.RequestBean;
import download.beans.ResponseBodyBean;
import download.session.Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue of background downloads: each request is saved to its file path, one after another.
 */
public class DownLoadManager
{
	public interface DownloadListener
	{
		void onDownloadFinished(String uri, boolean success);
	}

	private static DownLoadManager sInstance;
	private final Context mContext;
	private final ExecutorService mQueue = Executors.newSingleThreadExecutor();

	private DownLoadManager(Context context)
	{
		mContext = context;
	}

	public static synchronized DownLoadManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new DownLoadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void addOneToQueue(final RequestBean request, final DownloadListener listener)
	{
		request.setSync(true);
		mQueue.execute(new Runnable()
		{
			public void run()
			{
				boolean success = false;
				Session session = null;
				try
				{
					session = Session.getInstance(request, null);
					session.setLocalPath(request.getFilePath(), mContext);
					session.connect();
					session.getResponse();
					ResponseBodyBean body = session.getResponseBody();
					success = body != null && body.getErrCode() == 0;
				}
				catch (Exception e)
				{
					success = false;
				}
				finally
				{
					if (session != null)
					{
						try
						{
							session.disconnect();
						}
						catch (Exception e)
						{
							// ignore
						}
					}
				}
				if (listener != null)
				{
					listener.onDownloadFinished(request.getURI(), success);
				}
			}
		});
	}
}
