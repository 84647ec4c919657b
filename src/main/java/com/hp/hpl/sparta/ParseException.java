package com.hp.hpl.sparta;

/**
 * This is an exception class for issues that arise when parsing a Document.
 * 
 */
@SuppressWarnings("serial")
public class ParseException extends Exception
{
    
	/**
	 * No constructor in this class assigns this field, so it stays null unless set elsewhere.
	 */
	private Throwable cause;

	/**
	 * Returns the cause of this throwable or null if the cause is nonexistent or unknown. (The
	 * cause is the throwable that caused this throwable to get thrown.).
	 * 
	 * @return the cause
	 */
	@Override
	public Throwable getCause()
	{
		return this.cause;
	}
}
