/*
 * Byte-array Encrypt and Decrypt pair; unlike ICryptoModule, neither method declares a checked
 * exception.
 */
package com.garletra.android.framework.tm.core.inf;

public interface ITmEncryptDecrypt {
    byte[] Encrypt(byte[] data);
    byte[] Decrypt(byte[] data);
    
}
