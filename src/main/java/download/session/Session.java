package download.session;

import android.content.Context;

import download.beans.RequestBean;
import download.beans.ResponseBodyBean;
import download.exceptions.NFSException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange of the net framework. A request that is not synchronous runs on its own
 * thread and reports through PersistentCallbacks.
 */
public class Session
{
	public interface PersistentCallbacks
	{
		void onResponse(ResponseBodyBean response);
	}

	private final RequestBean mRequest;
	private final PersistentCallbacks mCallbacks;
	private Context mContext;
	private String mLocalPath;
	private HttpURLConnection mConnection;
	private ResponseBodyBean mResponseBody;

	private Session(RequestBean request, PersistentCallbacks callbacks)
	{
		mRequest = request;
		mCallbacks = callbacks;
	}

	public static Session getInstance(RequestBean request, PersistentCallbacks callbacks)
	{
		return new Session(request, callbacks);
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public void setLocalPath(String localPath, Context context)
	{
		mLocalPath = localPath;
		mContext = context;
	}

	/** Opens the connection and sends the body; an asynchronous request also reads the answer. */
	public void connect() throws NFSException
	{
		if (!mRequest.isSync())
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						open();
						read();
					}
					catch (IOException e)
					{
						mResponseBody = new ResponseBodyBean(-1, e.getMessage(), null);
					}
					disconnect();
					if (mCallbacks != null)
					{
						mCallbacks.onResponse(mResponseBody);
					}
				}
			}).start();
			return;
		}
		try
		{
			open();
		}
		catch (IOException e)
		{
			throw new NFSException(e);
		}
	}

	private void open() throws IOException
	{
		mConnection = (HttpURLConnection) new URL(mRequest.getURI()).openConnection();
		mConnection.setConnectTimeout(20000);
		mConnection.setReadTimeout(30000);
		boolean post = "Post".equalsIgnoreCase(mRequest.getType());
		mConnection.setRequestMethod(post ? "POST" : "GET");
		if (post && mRequest.getSendDta() != null)
		{
			mConnection.setDoOutput(true);
			OutputStream out = mConnection.getOutputStream();
			out.write(mRequest.getSendDta());
			out.close();
		}
	}

	/** Reads the answer: into the local file when one is set, else into the body text. */
	public void getResponse() throws NFSException
	{
		try
		{
			read();
		}
		catch (IOException e)
		{
			throw new NFSException(e);
		}
	}

	private void read() throws IOException
	{
		int status = mConnection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK)
		{
			mResponseBody = new ResponseBodyBean(status, mConnection.getResponseMessage(), null);
			return;
		}
		InputStream in = mConnection.getInputStream();
		if (mLocalPath != null)
		{
			File file = new File(mLocalPath);
			if (file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			mResponseBody = new ResponseBodyBean(0, null, mLocalPath);
		}
		else
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			String body = mRequest.isNeedBodyData() || !mRequest.isDownload()
					? out.toString(mRequest.getFileEncodeing() == null ? "utf-8" : mRequest.getFileEncodeing()) : null;
			mResponseBody = new ResponseBodyBean(0, body, null);
		}
		in.close();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
	}

	public ResponseBodyBean getResponseBody()
	{
		return mResponseBody;
	}

	public void disconnect()
	{
		if (mConnection != null)
		{
			mConnection.disconnect();
		}
	}
}
