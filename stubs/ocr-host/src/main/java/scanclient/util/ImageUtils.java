// Stand-in for the host's image helpers.
package scanclient.util;

import com.imagetrust.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

public final class ImageUtils
{
    private static final double DEFAULT_DPI = 300;

    private ImageUtils()
    {
    }

    /** Size and resolution of the image's first page; 300 dpi where the file names none. */
    public static RenditionInfo getImageSize(File file) throws IOException
    {
        try (ImageInputStream in = ImageIO.createImageInputStream(file))
        {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext())
            {
                throw new IOException("Unsupported image " + file);
            }
            ImageReader reader = readers.next();
            try
            {
                reader.setInput(in);
                IIOMetadata meta = reader.getImageMetadata(0);
                double dpiX = DEFAULT_DPI;
                double dpiY = DEFAULT_DPI;
                if (meta != null && meta.isStandardMetadataFormatSupported())
                {
                    IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_1.0");
                    dpiX = dpi(root.getElementsByTagName("HorizontalPixelSize"), dpiX);
                    dpiY = dpi(root.getElementsByTagName("VerticalPixelSize"), dpiY);
                }
                return new RenditionInfo(reader.getWidth(0), reader.getHeight(0), dpiX, dpiY);
            }
            finally
            {
                reader.dispose();
            }
        }
    }

    private static double dpi(NodeList nodes, double dflt)
    {
        if (nodes.getLength() == 0)
        {
            return dflt;
        }
        double mmPerPixel = Double.parseDouble(((IIOMetadataNode) nodes.item(0)).getAttribute("value"));
        return mmPerPixel > 0 ? Math.round(25.4 / mmPerPixel) : dflt;
    }
}
