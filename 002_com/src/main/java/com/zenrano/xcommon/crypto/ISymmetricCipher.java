/*
 * Cipher contract used through CCipherProvider: both operations take a String and return bytes.
 */
package com.zenrano.xcommon.crypto;

public interface ISymmetricCipher
{
    byte[] encrypt(String toEncrypt);

    byte[] decrypt(String toDecrypt);
}
