package download.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a RequestBean: 0 or the HTTP status as error code, and the decoded body.
 */
public class ResponseBodyBean implements Parcelable
{
	private long errCode;
	private String msgBody;
	private String localPath;

	public ResponseBodyBean()
	{
	}

	public ResponseBodyBean(long errCode, String msgBody, String localPath)
	{
		this.errCode = errCode;
		this.msgBody = msgBody;
		this.localPath = localPath;
	}

	public long getErrCode()
	{
		return errCode;
	}

	public String getMsgBody()
	{
		return msgBody;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(errCode);
		dest.writeString(msgBody);
		dest.writeString(localPath);
	}

	public static final Parcelable.Creator<ResponseBodyBean> CREATOR = new Parcelable.Creator<ResponseBodyBean>()
	{
		@Override
		public ResponseBodyBean createFromParcel(Parcel source)
		{
			return new ResponseBodyBean(source.readLong(), source.readString(), source.readString());
		}

		@Override
		public ResponseBodyBean[] newArray(int size)
		{
			return new ResponseBodyBean[size];
		}
	};
}
