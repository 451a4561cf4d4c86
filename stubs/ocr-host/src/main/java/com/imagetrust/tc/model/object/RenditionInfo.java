// Stand-in for the host's page rendition: the pixel size and resolution of one page image.
package com.imagetrust.tc.model.object;

public class RenditionInfo
{
    private final int width;
    private final int height;
    private final double dpiX;
    private final double dpiY;

    public RenditionInfo(int width, int height, double dpiX, double dpiY)
    {
        this.width = width;
        this.height = height;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public double getDpiX()
    {
        return dpiX;
    }

    public double getDpiY()
    {
        return dpiY;
    }

    /** Width divided by height. */
    public double getAspectRatio()
    {
        return (double) width / height;
    }
}
