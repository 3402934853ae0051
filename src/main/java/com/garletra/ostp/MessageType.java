package com.garletra.ostp;

//Message types.
public enum MessageType 
{
	/** Request message type. */
	Request,

	/** Response message type. */
	Response

}
