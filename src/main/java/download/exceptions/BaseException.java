/*
 * Abstract checked exception base whose subclasses carry a message or a cause and must implement
 * process().
 */
package download.exceptions;

import java.io.Serializable;

public abstract class BaseException extends Exception implements Serializable
{
	public BaseException(){}
	
	public BaseException(String msg)
	{
		super(msg);
	}

	public BaseException(Exception e)
	{
		super(e);
	}

	public abstract Object process();

}
