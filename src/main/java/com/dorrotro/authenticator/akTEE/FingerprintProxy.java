package com.dorrotro.authenticator.akTEE;

import android.content.Context;
import android.util.Base64;

import com.garletra.android.utils.Logger;
import com.samsung.android.sdk.pass.fido.SpassFingerprintFIDO;

import java.util.List;

/**
 * 
 * proxy to communicate with the Fingerprint HAL service.
 */
public class FingerprintProxy {
	
	private static final String TAG = "FingerprintProxy";

	private SpassFingerprintFIDO fingerprint = null;

	/**
	 * @throws Exception if the context is null
	 */
	public FingerprintProxy(Context context) throws Exception {
		if (context != null) {
			fingerprint = new SpassFingerprintFIDO(context);
		}else{
			throw new Exception();
		}
	}

	/**
	 * sets the given value as challenge and fetches the wrapped object.
	 * 
	 * @param fidoPublicKey which is base64-encoded.
	 * @param appId app's ID
	 * @return base64-encoded wrapped object
	 * @throws Exception
	 */
	public String identify(String fidoPublicKey, String appId)
			throws Exception {
		// Two round trips with the same value: SET_CHALLENGE returns null and is discarded, then
		// GET_WRAPPED_OBJECT yields the result. A failed first step throws before the second runs.
		processFIDO(FingerprintProxy$OpCode.SET_CHALLENGE, fidoPublicKey);
		return processFIDO(FingerprintProxy$OpCode.GET_WRAPPED_OBJECT, fidoPublicKey);
	}

	/**
	 * sets the register challenge and fetches the wrapped object.
	 *
	 * @param registerchallenge which is base64-encoded.
	 * @return base64-encoded wrapped object
	 * @throws Exception
	 */
	public String enroll(String registerchallenge, String appId)
			throws Exception {
		// Same two-step sequence as identify: the challenge must be set before the wrapped object
		// is fetched.
		processFIDO(FingerprintProxy$OpCode.SET_CHALLENGE, registerchallenge);
		return processFIDO(FingerprintProxy$OpCode.GET_WRAPPED_OBJECT, registerchallenge);
	}

	/**
	 * 
	 * @return the fido message as base64 or plain string, null for SET_CHALLENGE.
	 * @throws Exception 
	 */
	public String processFIDO(int opCode, String arg) throws Exception {
		String ret = null;
		{
			byte[] fidoData = generateFIDORequest(opCode, arg);
			// Response frame: bytes 0-1 are the status, bytes 2-3 are the payload length (both low
			// byte first), and the payload follows.
			byte[] response = fingerprint.processFIDO(fidoData);
			if (response == null || response.length == 0) {
				throw new Exception();
			}

			// Masking keeps 16 bits despite sign extension of response[1]; e.g. {0x02, 0x80} gives
			// 0x8002.
			int statusCode = 0xffff & (response[0] & 0xFF | response[1] << 8);
			if(statusCode != FingerprintProxy$StatusCode.SUCCESS){
				throw new Exception("Status code returned non-successful code.");
			}
			// The length must equal the bytes after the 4-byte header; e.g. a 20-byte response
			// needs payloadLen 16.
			int payloadLen = 0xffff & (response[2] & 0xFF | response[3] << 8);
			if(payloadLen != response.length-4){
				throw new Exception("Data size does not match.");
			}
			if (opCode == FingerprintProxy$OpCode.SET_CHALLENGE) {
				ret = null;
			} else if (opCode == FingerprintProxy$OpCode.GET_WRAPPED_OBJECT) {
				// Encodes the payload, the payloadLen bytes after the header.
				ret = Base64.encodeToString(response, 4, payloadLen, Base64.NO_WRAP);
			} else if (opCode == FingerprintProxy$OpCode.FIDO) {
				// Decodes with the platform default charset.
				ret = new String(response, 4, payloadLen);
			}
		}
		return ret;
	}

	/**
	 * build a byte array request which is compatible with Fingerprint HAL FIDO
	 * command.
	 * 
	 * @throws Exception 
	 */
	public static byte[] generateFIDORequest(int opCode, String challenge)
			throws Exception {
		byte[] requestBytes = null;

		switch (opCode) {
        	case FingerprintProxy$OpCode.SET_CHALLENGE:
        	case FingerprintProxy$OpCode.GET_WRAPPED_OBJECT: {
        		byte[] challengeAry = Base64.decode(challenge.getBytes(), Base64.NO_WRAP);
        		int challenageLength = challengeAry.length;
        		// Limit on decoded bytes, not characters: a 44-character Base64 string decoding to
        		// 32 bytes passes, 33 bytes fails.
        		if (challenageLength > 32) {
        			throw new Exception("Challenge length too large.");
        		}
        		requestBytes = new byte[4 + challenageLength];
        		Logger.i(TAG, "SetChallenge: challenge length: " + challenageLength);
        		// Header is the opcode, then the payload length, each as two bytes with the low
        		// byte first.
        		requestBytes[0] = (byte) (opCode              & 0xFF);
        		requestBytes[1] = (byte) (opCode   >>> 8      & 0xFF);
        		requestBytes[2] = (byte) (challenageLength    & 0xFF);
        		requestBytes[3] = (byte) (challenageLength >>> 8 & 0xFF);
        		System.arraycopy(challengeAry, 0, requestBytes, 4, challengeAry.length);
        	}break;
        	case FingerprintProxy$OpCode.FIDO: {
        		// payload is the string's bytes followed by a terminating null byte
        		final byte[] challengeBytes = challenge.getBytes();
        		final int challengeLength = challengeBytes.length + 1;
				// The length field is 16 bits; a 65534-byte string plus its null byte is the
				// largest accepted.
				if (challengeLength > 0xFFFF) {
        			throw new Exception("FIDO request size too large.");
        		}
        		requestBytes = new byte[4 + challengeLength];
        		Logger.i(TAG, "SetChallenge: challenge length (with null): " + challengeLength);
        		requestBytes[0] = (byte) (opCode              & 0xFF);
        		requestBytes[1] = (byte) (opCode   >>> 8      & 0xFF);
        		requestBytes[2] = (byte) (challengeLength    & 0xFF);
        		requestBytes[3] = (byte) (challengeLength >>> 8 & 0xFF);
        		System.arraycopy(challengeBytes, 0, requestBytes, 4, challengeLength - 1);
        		requestBytes[4 + challengeLength - 1] = 0;
        	}break;
        	// ISIDVALID requests need the List overload below.
        	case FingerprintProxy$OpCode.ISIDVALID: {
        		throw new Exception("Invalid parameter. Expect (int, ArrayList<String>)");
        	}
        	default:
        		throw new Exception("no operation");
		}
		return requestBytes;
	}

	public static byte[] generateFIDORequest(int opCode, List<String> ids)
			throws Exception {
		byte[] requestBytes = null;
		// build IdArray List into requestBytes
		if (opCode != FingerprintProxy$OpCode.ISIDVALID || ids.size() <= 0) {
			throw new Exception("Invalid op code.");
		}
		// a 16-byte data per ID
		int dataSize = 16 * ids.size();
		requestBytes = new byte[4 + dataSize];
		requestBytes[0] = (byte) (opCode              & 0xFF);
		requestBytes[1] = (byte) (opCode   >>> 8      & 0xFF);
		requestBytes[2] = (byte) (dataSize            & 0xFF);
		requestBytes[3] = (byte) (dataSize >>> 8      & 0xFF);
		for (int i = 0; i < ids.size(); ++i) {
			byte[] idAry = Base64.decode(ids.get(i), Base64.NO_WRAP);
			// Each ID must decode to exactly 16 bytes; malformed Base64 makes Base64.decode throw
			// IllegalArgumentException instead.
			if (idAry == null || idAry.length != 16) {
				throw new Exception("One of the IDs is invalid.");
			}
			System.arraycopy(idAry, 0, requestBytes, 4 + i * 16, 16);
		}
		Logger.i(TAG, "requestBytes size: " + requestBytes.length);
		return requestBytes;
	}
}
