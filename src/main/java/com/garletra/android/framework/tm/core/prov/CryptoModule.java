/*
 * Implements ICryptoModule in software through the JCE: SHA-1 digests, lowercase hex, and
 * PIN-based encryption. EncryptViaPIN and DecryptViaPIN share crypt, which derives an AES-128 key
 * from the PIN, and agree on stored data being a 16-byte IV followed by the AES-CBC ciphertext.
 */
package com.garletra.android.framework.tm.core.prov;

import android.content.Context;

import com.garletra.android.framework.tm.core.inf.ICryptoModule;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Software crypto of a token module: hashing, hex ids, and data encrypted under a PIN (AES with a
 * key derived from the PIN; the random IV is stored in front of the data).
 */
public class CryptoModule implements ICryptoModule {
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	/**
	 * AES block size; both the IV length and the ciphertext's offset in stored data.
	 */
	private static final int IV_SIZE = 16;

	/**
	 * Everything is computed in software, so neither the module's directory nor the context is
	 * kept.
	 */
	public CryptoModule(String appRoot, Context context) {
	}

	@Override
	public byte[] sha1(byte[] message) throws TmException {
		try {
			return MessageDigest.getInstance("SHA-1").digest(message);
		} catch (GeneralSecurityException e) {
			throw new TmException(TmError$Error.FAILURE, e.getMessage());
		}
	}

	@Override
	public byte[] EncryptViaPIN(byte[] data, byte[] epin) throws TmException {
		byte[] iv = new byte[IV_SIZE];
		// A fresh IV per call makes equal data under one PIN encrypt differently.
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, data, epin, iv);
		// IV fills bytes 0 to 15; arraycopy fills the rest. Example: 20 data bytes pad to 32,
		// giving 48.
		byte[] out = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
		System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
		return out;
	}

	@Override
	public byte[] DecryptViaPIN(byte[] data, byte[] epin) throws TmException {
		// Data of 16 bytes or fewer holds no ciphertext after the IV.
		if (data == null || data.length <= IV_SIZE) {
			throw new TmException(TmError$Error.FAILURE, "DecryptViaPIN. Bad parameter");
		}
		return crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, IV_SIZE, data.length), epin,
				Arrays.copyOf(data, IV_SIZE));
	}

	private static byte[] crypt(int mode, byte[] data, byte[] epin, byte[] iv) throws TmException {
		try {
			// Key is the first 16 bytes of SHA-256 of the PIN, so each PIN gives one fixed AES-128
			// key.
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(epin), 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			// A wrong PIN usually fails the padding check, surfacing as a FAILURE TmException.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new TmException(TmError$Error.FAILURE, e.getMessage());
		}
	}

	@Override
	public String bytesToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask removes sign extension: byte -1 shifts to -1, masks to 15, giving "ff".
			hex.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return hex.toString();
	}
}
