package com.garletra.oidp;

/**
 * The 8-byte frame header: CRC32 of the rest of the frame, version, compression (0 or 1) and
 * body length.
 */
public class OidpHeader {
	public int CheckSum;
	public byte versionNuber;
	public byte Compression;
	public int messageLength;
}
