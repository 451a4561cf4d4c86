/*
 * Renders text as a 600x600 PNG QR code and, when a logo can be loaded, stamps it in the middle of
 * the code. The public method encodes the content into a bit matrix, paints it pixel by pixel,
 * asks loadLogo for an image and, if one comes back, passes it to overlayLogo before writing PNG
 * bytes. Logo images are fetched over the network once per URL and kept in a per-instance
 * concurrent map. Failed fetches are cached too, so a bad URL is not retried for the life of the
 * bean.
 */
package com.cyralor.onerx.service.chemist.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.cyralor.onerx.common.exception.model.SystemException;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Generates a 600x600 QR PNG with an optional center logo overlay.
 * If no chemist logo URL is given, the configured default logo URL is used.
 * Loaded logos (and failed loads) are cached per URL.
 */
@Component
public class QrCodeUtil {

    private static final Logger log = LogManager.getLogger(QrCodeUtil.class);
    /**
     * Used as both the requested encode size and the image size, so matrix coordinates map
     * one-to-one onto pixels.
     */
    private static final int QR_SIZE = 600;
    @Value("${chemist.qr.logo.url:https://cdn.medshop.example/static/icons/logo.png}")
    private String defaultLogoUrl;
    /**
     * Sentinel stored in the cache for URLs that failed to load, because ConcurrentHashMap cannot
     * hold null values; it is compared by reference and never drawn.
     */
    private static final BufferedImage MISSING = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    private final Map<String, BufferedImage> logoCache = new ConcurrentHashMap<>();

    /**
     * Convenience overload; a null logo URL makes loadLogo fall back to the configured default
     * logo.
     */
    public byte[] generateQrWithLogo(final String content) throws SystemException {
        return generateQrWithLogo(content, null);
    }

    public byte[] generateQrWithLogo(final String content, final String chemistLogoUrl) throws SystemException {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // high: logo covers ~20% of the width
            // Two modules of quiet zone; ZXing scales the code to fill the remaining 600 pixels.
            hints.put(EncodeHintType.MARGIN, 2);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            // Throws WriterException for content the encoder rejects, which is turned into a
            // SystemException below.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            BufferedImage qrImage = new BufferedImage(QR_SIZE, QR_SIZE, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < QR_SIZE; x++) {
                for (int y = 0; y < QR_SIZE; y++) {
                    // Each set matrix bit becomes opaque black and each clear bit opaque white, so
                    // the image has no transparent pixels before the logo is added.
                    qrImage.setRGB(x, y, matrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
                }
            }

            BufferedImage logo = loadLogo(chemistLogoUrl);
            // A null logo means no URL was available or the download failed; the plain QR code is
            // still returned.
            if (logo != null) overlayLogo(qrImage, logo);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(qrImage, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            // Only the message is kept; the original exception and stack trace are not attached.
            throw new SystemException("Failed to generate QR code: " + e.getMessage());
        }
    }

    private BufferedImage loadLogo(final String requestedUrl) {
        // A blank requested URL falls back to the default; if the default is also blank, no logo
        // is drawn.
        String url = StringUtils.isNotBlank(requestedUrl) ? requestedUrl : defaultLogoUrl;
        if (StringUtils.isBlank(url)) return null;

        BufferedImage cached = logoCache.get(url);
        // A cached MISSING entry is reported as null, so callers never see the sentinel.
        if (cached != null) return cached == MISSING ? null : cached;

        BufferedImage loaded = null;
        try (InputStream in = new URL(url).openStream()) {
            loaded = ImageIO.read(in);
        } catch (Exception e) {
            log.warn("Failed to load QR logo from {}: {}", url, e.getMessage());
        }

        // Caches the outcome either way, so later calls with the same URL skip the network.
        logoCache.put(url, loaded == null ? MISSING : loaded);
        return loaded;
    }

    private void overlayLogo(final BufferedImage qr, final BufferedImage logo) {
        int logoTargetSize = QR_SIZE / 5;   // 120px center logo
        // With a 120px logo this is (600 - 120) / 2 = 240, giving a logo spanning pixels 240 to
        // 359 on both axes.
        int x = (QR_SIZE - logoTargetSize) / 2;
        int y = (QR_SIZE - logoTargetSize) / 2;

        Graphics2D g = qr.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Color.WHITE);
        // Clears an 8px white border around the logo, a 136x136 square starting at 232, so modules
        // touching the logo edge are not confused with it.
        g.fillRect(x - 8, y - 8, logoTargetSize + 16, logoTargetSize + 16);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        // The logo is scaled to 120x120 whatever its source size or aspect ratio, using the
        // bilinear hint set above.
        g.drawImage(logo, x, y, logoTargetSize, logoTargetSize, null);
        g.dispose();
    }
}
