// Stand-in for the host's file types.
package scanclient.util;

public enum FileType
{
    TIF
}
