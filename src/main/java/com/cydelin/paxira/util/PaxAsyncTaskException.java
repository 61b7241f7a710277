/*
 * A checked exception whose message is either a plain string or the data field of a
 * StringResponse.
 */
package com.cydelin.paxira.util;

import com.cydelin.paxira.bean.StringResponse;

public class PaxAsyncTaskException extends Exception{
	private static final long serialVersionUID = -4350273851540885657L;

	/**
	 * A null response throws NullPointerException before the message is set.
	 */
	public PaxAsyncTaskException(StringResponse message){
        super(message.data);
    }

  
    public PaxAsyncTaskException(String message){
        super(message);
    }
}
