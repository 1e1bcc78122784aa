/*
 * Checked exception for a full SD card whose constructors pass straight through to Exception.
 */
package com.tencent.zebra.logic.exception;

public class SdCardFullException extends Exception 
{

    public SdCardFullException() 
    {
    	super();
    }

    public SdCardFullException(String detailMessage) 
    {
    	super(detailMessage);
    }

    public SdCardFullException(String detailMessage, Throwable throwable) 
    {
    	super(detailMessage, throwable);
    }

    public SdCardFullException(Throwable throwable) 
    {
    	// Passes a null message, so getMessage() returns null instead of the cause's text.
    	super(null, throwable);
    }
}
