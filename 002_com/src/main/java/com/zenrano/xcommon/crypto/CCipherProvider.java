/*
 * Keeps one process-wide ISymmetricCipher in a static field and hands encrypt and decrypt calls to
 * it. setInstance must run first; until then both methods throw IllegalStateException.
 */
package com.zenrano.xcommon.crypto;

public class CCipherProvider
{
    private static ISymmetricCipher cipherInstance = null;

    /**
     * Replaces any earlier cipher; passing null brings back the state where both calls throw.
     */
    public static void setInstance(ISymmetricCipher cipher)
    {
        cipherInstance = cipher;
    }

    public static byte[] encrypt(String toEncrypt)
    {
        if(cipherInstance == null)
        {
            throw new IllegalStateException("CCipherProvider.setInstance() must be called before encrypt() is used");
        }
        return cipherInstance.encrypt(toEncrypt);
    }

    public static byte[] decrypt(String toDecrypt)
    {
        if(cipherInstance == null)
        {
            throw new IllegalStateException("CCipherProvider.setInstance() must be called before decrypt() is used");
        }
        return cipherInstance.decrypt(toDecrypt);
    }
}
