// Stand-in for the host's encryption of secrets stored in profiles. The host's scheme is not
// part of this build: profiles made for this stand-in hold their secrets as they are, so
// decryptString hands the stored value back.
package scanclient.util;

public final class EncryptUtils
{
    private EncryptUtils()
    {
    }

    public static String decryptString(String stored)
    {
        return stored;
    }
}
