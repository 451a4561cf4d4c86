package stirling.software.officeconvert.jpx;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;

/**
 * Makes a JPEG 2000 ImageIO reader available, which PDFBox needs to decode JPXDecode images. The
 * class path scan does not find it when this library is loaded by a class loader other than the
 * one ImageIO scanned, so the reader is registered by hand when missing.
 */
public final class JpxImageIO {

    private static volatile boolean installed;

    private JpxImageIO() {}

    public static void install() {
        if (installed) {
            return;
        }
        synchronized (JpxImageIO.class) {
            if (!installed && !ImageIO.getImageReadersByFormatName("JPEG2000").hasNext()) {
                IIORegistry.getDefaultInstance().registerServiceProvider(new J2KImageReaderSpi());
            }
            installed = true;
        }
    }
}
