package com.garletra.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * To convert byte[] to list of TLV types and reverse direction.
 * <p/>
 * IMPLEMENTED: Decoding byte[] to list of TLV objects;<br>
 * IMPLEMENTED: Encoding from list of TLV objects to byte[].
 */

public class TLVType {

	/**
	 * Empty constructor. (Use addTLVSegment method to fill the list of TLV objects)
	 */
	public TLVType() {

	}

	/**
	 * Constructor to decode byte[] to a list of TLV objects.
	 *
	 * @param bytes Will decode array of bytes as sequence of concatenated TLV objects
	 * @throws IOException
	 */
	public TLVType(byte[] bytes) throws IOException {
		// A null array yields an empty list. Each pass consumes one whole segment of 3 + length
		// bytes. Input that stops inside a segment throws IOException rather than returning a
		// partial list. E.g. 01 00 02 AA BB decodes to tag 1 with data AA BB and advances 5 bytes.
		if (bytes != null) {
			int numberOfBytesWithInstance = 0;
			while (numberOfBytesWithInstance != bytes.length) {
				TLVSegment tlvSegment = new TLVSegment(bytes, numberOfBytesWithInstance);
				numberOfBytesWithInstance += tlvSegment.getSegmentLength();
				addTLVSegment(tlvSegment.tag, tlvSegment.data);
			}
		}
	}

	/**
	 * List of TLV objects.
	 */
	List<TLVSegment> mTlvs = Collections.synchronizedList(new ArrayList<TLVSegment>());

	/**
	 * Adding single TLV segment utility
	 *
	 * @param tag    Identifier of TLV type.
	 * @param length An unsigned short (16-bits) value e.g. specifying the length of the immediately following value, if the value is interpreted as a series of octets.
	 * @param value  A byte[] with the specified length.
	 */
	public void addTLVSegment(byte tag, short length, byte[] value) {
		TLVSegment tv = new TLVSegment(tag, length, value);
		mTlvs.add(tv);
	}

	/**
	 * Adding single TLV segment utility. <br>
	 * The length calculated automatically from value.length
	 *
	 * @param tag   Identifier of TLV type.
	 * @param value A byte[] with the specified length.
	 */
	public void addTLVSegment(byte tag, byte[] value) {
		addTLVSegment(tag, (short) value.length, value);
	}

	/**
	 * Retrieves the first data (in the byte[] form) exactly matched to tag
	 *
	 * @param tag
	 * @return Returns the first data (in the byte[] form) exactly matched to tag
	 */
	public byte[] getValueOfTag(byte tag) {
		// Returns null when no segment has the tag. Later segments with the same tag are ignored.
		byte[] retVal = null;
		for (TLVSegment tlv : mTlvs) {
			if (tag == tlv.tag) {
				retVal = tlv.data;
				break;
			}
		}
		return retVal;
	}

	public byte[] getTLVBytes() throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		// Iterating a synchronized list requires holding its lock by hand; otherwise a concurrent
		// add can break the loop.
		synchronized (mTlvs) {
			for (TLVSegment tlv : mTlvs) {
				bOut.write(tlv.getSegmentBytes());
			}
		}
		return bOut.toByteArray();
	}

	/**
	 The basic data structure is tag-length-value (TLV): TLV data structure

	 <-- Tag --> Length <-------- Value ------------->
	 ----------- --------- ----------------------------
	 | 1 Byte  |  2 Bytes |    0 - 65,535 Bytes      |
	 ----------- --------- ----------------------------

	 Tag: An 8-bit (one octet) value specifying the type of data contained in the immediately following value.
	 Length: An unsigned short (16-bits) value e.g. specifying the length of the immediately following value, if the value is interpreted as a series of octets.
	 Value: A variable number of octets is used for the value. This field shall not contain any padding octets.

	 */
	static class TLVSegment {

		TLVSegment(byte t, short l, byte[] d) {
			tag = t;
			length = l;
			data = d;
		}

		TLVSegment(byte[] bytes, int offset) throws IOException {
			int index = offset;
			// Check there is room for tag and length
			if (bytes.length < index + 1 + 2) {
				throw new IOException();
			}
			tag = bytes[index++];
			// Getting length data
			ByteBuffer buffer = ByteBuffer.allocate(2);
			buffer.order(BYTE_ORDER);
			for (int i = 0; i < 2; i++) {
				buffer.put(bytes[index++]);
			}
			length = buffer.getShort(0);
			// The length is big-endian. A high byte of 0x80 or more reads as a negative short and
			// is rejected, so the largest accepted length is 32767.
			if (length < 0) {
				throw new IOException(); // Java limitation: Currently our implementation is limited to a
				// maximum length of Short.MAX_VALUE, and does not support unsigned
				// shorts.
			}

			// Check length
			if (bytes.length < index + length) {
				throw new IOException();
			}

			// Getting data data (offset + length data+ tag+length)
			data = new byte[length];
			for (int i = 0; i < data.length; i++) {
				data[i] = bytes[index++];
			}
		}

		/**
		 * The output size comes from length, so data must hold exactly length bytes for the
		 * segment to encode as it decodes.
		 */
		public byte[] getSegmentBytes() {
			byte[] retVal = new byte[getSegmentLength()];
			ByteBuffer buffer = ByteBuffer.wrap(retVal);
			buffer.order(BYTE_ORDER);
			buffer.put(tag).putShort(length).put(data);
			retVal = buffer.array();
			return retVal;
		}

		public int getSegmentLength() {
			return 1 + 2 + length;
		}

		/**
		 * Byte order in TLV.
		 */
		final static ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;

		/**
		 * Identifier of TLV type.
		 */
		byte tag;

		/**
		 * An unsigned short (16-bits) value e.g. specifying the length of the immediately following value, if the value is interpreted as a series of octets.
		 */
		short length;

		/**
		 * A byte[] with the specified length.
		 */
		byte[] data;
	}

}
