package download.exceptions;

/**
 * A request of the net framework failed; process() gives the reason.
 */
public class NFSException extends BaseException
{
	public NFSException(String msg)
	{
		super(msg);
	}

	public NFSException(Exception e)
	{
		super(e);
	}

	@Override
	public Object process()
	{
		return getMessage();
	}
}
