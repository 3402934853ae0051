package com.garletra.ostp;

//OSTP commands types.
public enum CommandType 
{
	/** Registration command type. */
	Reg,

	/** Authentication command type. */
	Auth,

	/** Deregistration command type. */
	Dereg
}
