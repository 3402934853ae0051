package com.garletra.ostp;

/**
 * Base for parsed and built messages. mMessageXML holds the whitespace-compacted XML after parsing
 * or serialization.
 */
public class Message {
	
	protected CommandType mCommand;
	protected MessageType mMessageType;

	public String mMessageXML;

	//Returns the command type for the message.
	public CommandType getCommand()
	{
		return mCommand;
	}

	
	//Returns the type of the message.
	public MessageType getType()
	{
		return mMessageType;
	}
}
