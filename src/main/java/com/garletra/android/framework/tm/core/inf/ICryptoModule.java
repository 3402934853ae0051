/*
 * Declares SHA-1 hashing, PIN-keyed encryption and decryption, and byte-to-hex formatting; the
 * first three declare TmException.
 */
package com.garletra.android.framework.tm.core.inf;

import com.garletra.android.framework.types.TmException;

public interface ICryptoModule {
	byte[] sha1(byte[] message) throws TmException;

	byte[] EncryptViaPIN(byte[] data, byte[] epin) throws TmException;

	byte[] DecryptViaPIN(byte[] data, byte[] epin) throws TmException;

	String bytesToHexString(byte[] bytes);
}
