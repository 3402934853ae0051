package com.garletra.oidp;

/**
 * The JSON body of a frame. The codes are 1-based positions in their enums; da carries the OSTP
 * message.
 */
public class OidpMessage {
	/** message ID */
	public int mi;
	/** message type, OidpMessageType */
	public int mt;
	/** operation type, OidpOperType */
	public int ot;
	/** transaction capability, OidpTransCapType */
	public int tc;
	/** format type, OidpFormatType */
	public int ft;
	/** the OSTP message */
	public String da;

	public void setOt(OidpOperType type) {
		ot = type.ordinal() + 1;
	}
}
