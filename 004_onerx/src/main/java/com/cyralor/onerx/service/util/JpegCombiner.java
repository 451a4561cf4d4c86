/*
 * Stacks several JPEG images top to bottom into one JPEG. Every input is decoded first so the
 * canvas size is known, then the images are drawn in list order and re-encoded.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.common.exception.model.SystemException;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

public class JpegCombiner {

    public static byte[] combineJpegsVertically(List<byte[]> jpegPages) throws IOException, SystemException {
        // Step 1: Decode all JPEGs into BufferedImages
        BufferedImage[] images = new BufferedImage[jpegPages.size()];
        int totalHeight = 0;
        int maxWidth = 0;

        // Heights are summed and the widest page is tracked, so pages of 800x600 and 700x400 make
        // an 800x1000 canvas. An empty list leaves both at zero, which the BufferedImage
        // constructor rejects with IllegalArgumentException.
        for (int i = 0; i < jpegPages.size(); i++) {
            byte[] jpegBytes = jpegPages.get(i);
            try (ByteArrayInputStream bais = new ByteArrayInputStream(jpegBytes)) {
                BufferedImage img = ImageIO.read(bais);
                // ImageIO.read returns null when no installed reader recognises the bytes, and
                // that case becomes a SystemException naming the page index.
                if (img == null) {
                    throw new SystemException("Failed to read JPEG page at index " + i);
                }
                images[i] = img;
                totalHeight += img.getHeight();
                maxWidth = Math.max(maxWidth, img.getWidth());
            }
        }

        // Step 2: Create combined image
        BufferedImage combined = new BufferedImage(
                maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB
        );

        Graphics g = combined.getGraphics();
        int currentHeight = 0;
        for (BufferedImage img : images) {
            // Each page is drawn at x 0 directly below the previous one. Pages narrower than the
            // canvas leave the rest of their rows black, the zero-initialised colour of a
            // TYPE_INT_RGB image.
            g.drawImage(img, 0, currentHeight, null);
            currentHeight += img.getHeight();
        }
        g.dispose();

        // Step 3: Write combined image to byte[]
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // ImageIO.write returns false when no writer handles the format for this image type.
            boolean written = ImageIO.write(combined, "jpeg", baos);
            if (!written) {
                throw new SystemException("Failed to write combined JPEG");
            }
            return baos.toByteArray();
        }
    }
}
