/*
 * Checks the host's line-art endpoint end to end. It draws a 200x120 image with text and a border,
 * embeds it losslessly in a one-page PDF and posts it with edgeLevel 2. It then expects the image
 * in the returned PDF to have 1 bit per component, and expects an edgeLevel of 7 to give 500.
 */
package stirling.software.proprietary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

class LineArtServiceTest extends HostTest {

    @Test
    void theHostsLineArtToolRunsThroughThePlugIn() throws Exception {
        var image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        var g = image.createGraphics();
        g.setColor(new Color(240, 230, 200));
        g.fillRect(0, 0, 200, 120);
        g.setColor(new Color(40, 20, 20));
        g.drawString("line art", 20, 60);
        g.drawRect(5, 5, 190, 110);
        g.dispose();
        var pdf = new ByteArrayOutputStream();
        try (var doc = new PDDocument()) {
            var page = new PDPage();
            doc.addPage(page);
            try (var content = new PDPageContentStream(doc, page)) {
                // The image is placed at (50, 500) in PDF points from the bottom-left of the page,
                // at its pixel size of 200 by 120.
                content.drawImage(LosslessFactory.createFromImage(doc, image), 50, 500);
            }
            doc.save(pdf);
        }

        // The reply is a PDF, so it is read as bytes rather than through send, which decodes text.
        var response = http.send(multipart("/api/v1/misc/line-art", Map.of("edgeLevel", "2"), "in.pdf", pdf.toByteArray()),
                java.net.http.HttpResponse.BodyHandlers.ofByteArray());

        assertEquals(200, response.statusCode());
        try (var doc = Loader.loadPDF(response.body())) {
            var resources = doc.getPage(0).getResources();
            // The page holds a single image, so the first XObject name is the converted image.
            var converted = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
            // A bit depth of 1 shows the image was reduced to two tones.
            assertEquals(1, converted.getBitsPerComponent());
        }
        // An edge level the library does not know is refused.
        assertEquals(500, send(multipart("/api/v1/misc/line-art", Map.of("edgeLevel", "7"), "in.pdf", pdf.toByteArray())).statusCode());
    }
}
