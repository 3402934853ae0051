/*
 * Frames a message as an 8-byte header followed by the JSON form of mMessagePart, and parses such
 * frames back. buildOidpMessage validates the message fields and serializes them with Gson. It
 * then fills the header with a CRC32 checksum, version, compression flag and a big-endian 16-bit
 * length, and returns the bytes. parseOidpMessage reverses this: it checks length and checksum,
 * then deserializes and validates both parts. Both methods read and overwrite the shared
 * mHeaderPart and mMessagePart fields, so an instance holds whatever the last call left there.
 */
package com.garletra.oidp;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class Oidp {
	/**
	 * Overwritten by each buildOidpMessage call, and that same array is returned to the caller.
	 */
	private byte[] oidpMessage;
	
	/*
	 * Checksum
	 * Version Number : 1 byte
	 * Compression : 1 byte
	 * messLength : 2 bytes 
	 */
	public OidpHeader mHeaderPart;

	public OidpMessage mMessagePart;

	public Oidp(){
		mHeaderPart=new OidpHeader();
		mMessagePart=new OidpMessage();

	}
	private void validateHeader() throws OidpException
	{
		if (mHeaderPart.CheckSum == 0) {
			throw new OidpException(OidpError.FAILURE, "Checksum field is empty.");
		}
		if (mHeaderPart.Compression != 0 && mHeaderPart.Compression != 1) {
			throw new OidpException(OidpError.FAILURE, "Compression field value is invalid.");
		}
		if (mHeaderPart.messageLength == 0) {
			throw new OidpException(OidpError.FAILURE, "Message length field field value is invalid.");
		}

	}

	/**
	 * Each enum-coded field is 1-based and must lie in 1..values().length, so a type with four
	 * constants accepts 1 through 4 and rejects 0 and 5.
	 */
	private void validateMessage() throws OidpException
	{
		if (mMessagePart.mi == 0) {
			throw new OidpException(OidpError.FAILURE, "Message ID field is empty.");
		}
		if (mMessagePart.mt==0||mMessagePart.mt > OidpMessageType.values().length) {
			throw new OidpException(OidpError.FAILURE, "Message type field value is invalid.");
		}
		
		if (mMessagePart.ot==0||mMessagePart.ot > OidpOperType.values().length) {
			throw new OidpException(OidpError.FAILURE, "Operation type field value is invalid.");
		}
		if (mMessagePart.tc==0||mMessagePart.tc > OidpTransCapType.values().length) {
			throw new OidpException(OidpError.FAILURE, "Transaction capability field value is invalid.");
		}

		if (mMessagePart.ft==0||mMessagePart.ft > OidpFormatType.values().length) {
			throw new OidpException(OidpError.FAILURE, "format type field value is invalid.");
		}

	}

	public byte[] buildOidpMessage() throws OidpException
	{
		System.out.println("OIDP message building started");
		byte[] tempCheckSum;

		validateMessage();
		
		System.out.println("OSTP message to send is :"+mMessagePart.da);
		Gson gson = new Gson();
		String jsonMessage = gson.toJson(mMessagePart);
		// getBytes here and new String in parseOidpMessage both use the platform default charset,
		// and the header length counts these bytes, not characters.
		byte[] tempMessagePart = jsonMessage.getBytes();

		System.out.println("OIDP message JSON message is :"+jsonMessage);

		// The length is set before validateHeader so its zero check sees the real JSON size.
		mHeaderPart.messageLength=tempMessagePart.length;
		validateHeader();
		
		byte[] tempHeadrPart=new byte[8];
		int position=0;

		//Add check sum, currently its 0
		tempCheckSum = ByteBuffer.allocate(4).putInt(0).array();
		// The checksum slot is zero-filled here and overwritten once the whole frame exists,
		// because the CRC covers bytes written after it.
		System.arraycopy(tempCheckSum, 0, tempHeadrPart, position, tempCheckSum.length);
		position+=tempCheckSum.length;

		//Add version number
		tempHeadrPart[position]=mHeaderPart.versionNuber;
		position++;

		//Add compression number
		tempHeadrPart[position]=mHeaderPart.Compression;
		position++;

		//Add message length
		byte[] messageLength=ByteBuffer.allocate(2).putShort((short) mHeaderPart.messageLength).array();
		// The cast keeps only the low 16 bits of the length, written big-endian into bytes 6 and
		// 7.
		System.arraycopy(messageLength, 0, tempHeadrPart, position, messageLength.length);

		
		//OIDP message = Header + message
		oidpMessage=new byte[tempHeadrPart.length+tempMessagePart.length];
		position=0;
		System.arraycopy(tempHeadrPart, 0, oidpMessage, position, tempHeadrPart.length);
		position+=tempHeadrPart.length;
		System.arraycopy(tempMessagePart, 0, oidpMessage, position, tempMessagePart.length);
		
		//compute checksum
		byte data[]=new byte[oidpMessage.length-4];
		System.arraycopy(oidpMessage,4,data,0,data.length);
		final CRC32 crc= new CRC32();
		
		crc.update(data);

		// The int cast keeps the same 32 bits of the unsigned CRC value that parseOidpMessage
		// compares against.
		mHeaderPart.CheckSum=(int) crc.getValue();
		tempCheckSum = ByteBuffer.allocate(4).putInt(mHeaderPart.CheckSum).array();
		System.arraycopy(tempCheckSum, 0, oidpMessage,0,tempCheckSum.length);

		return oidpMessage;
	}

	public String parseOidpMessage(byte[] oidMessage) throws OidpException
	{
		System.out.println("OIDP parsing started");
		// wrap sets the position to the offset, so getInt reads bytes 0 to 3 big-endian.
		ByteBuffer byteBuffer = ByteBuffer.wrap(oidMessage,0,4);
		mHeaderPart.CheckSum = byteBuffer.getInt();
		System.out.println("OIDP checkSum is "+mHeaderPart.CheckSum);

		mHeaderPart.versionNuber = oidMessage[4];
		System.out.println("OIDP versionNuber is "+mHeaderPart.versionNuber);

		mHeaderPart.Compression = oidMessage[5];
		System.out.println("OIDP Compression is "+mHeaderPart.Compression);

		byteBuffer = ByteBuffer.wrap(oidMessage,6,2);
		// getShort is signed, so a stored length above 32767 reads back negative and fails the
		// length check below.
		mHeaderPart.messageLength = byteBuffer.getShort();
		System.out.println("OIDP messageLength is "+mHeaderPart.messageLength);

		System.out.println("header is parsed");

		// The declared length plus the 8 header bytes must equal the whole array, so a length of
		// 100 requires exactly 108 bytes.
		if(mHeaderPart.messageLength==0||mHeaderPart.messageLength+8!=oidMessage.length)
			throw new OidpException(OidpError.FAILURE, "Message length is invalid.");

		byte[] jsonMessage=new byte[mHeaderPart.messageLength];
		System.arraycopy(oidMessage, 8, jsonMessage, 0, jsonMessage.length);

		byte data[]=new byte[oidMessage.length-4];
		System.arraycopy(oidMessage,4,data,0,data.length);
		final CRC32 crc= new CRC32();
		crc.update(data);
		if ((int) crc.getValue() != mHeaderPart.CheckSum)
		{
			throw new OidpException(OidpError.FAILURE, "Message checksum is invalid.");
		}
		String tempJson=new String(jsonMessage);
		System.out.println("OIDP JSON message is "+tempJson);
		Gson gson = new Gson();
		try	{
			mMessagePart = gson.fromJson(tempJson, OidpMessage.class);
		} catch (Exception ex) {
			throw new OidpException(OidpError.FAILURE, "Message json format is invalid.");
		}

		validateHeader();
		validateMessage();

		return mMessagePart.da;
		
	}

}
