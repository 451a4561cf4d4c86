package com.cyralor.onerx.service.component;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.openhtmltopdf.util.XRLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

/**
 * Renders Thymeleaf templates to HTML and, with OpenHTMLtoPDF, to PDF.
 */
@Component(value = DocumentPdfComponent.BEAN_NAME)
public class DocumentPdfComponent {

    private static final Logger log = LogManager.getLogger(DocumentPdfComponent.class);

    public static final String BEAN_NAME = "documentPdfComponent";

    @Autowired
    private TemplateEngine templateEngine;

    /**
     * Merges {@code variables} into the named template and returns the resulting HTML.
     */
    public String toHtml(final String template, final Map<String, Object> variables) {
        final Context ctx = new Context();
        // Null variables give an empty context.
        if (variables != null) {
            variables.forEach(ctx::setVariable);
        }
        return templateEngine.process(template, ctx);
    }

    /**
     * Renders the named template, merged with {@code variables}, into a PDF.
     *
     * @return the PDF bytes, or {@code null} if rendering fails
     */
    public byte[] toPdf(final String template, final Map<String, Object> variables) {
        // This runs outside the try, so template errors propagate instead of giving null.
        final String html = toHtml(template, variables);

        // Silence OpenHTMLtoPDF's own logging; failures are still caught and logged below.
        XRLog.setLoggingEnabled(false);

        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            final PdfRendererBuilder builder = new PdfRendererBuilder();
            // Base URI used to resolve relative resources in the HTML.
            builder.withHtmlContent(html, "/");
            builder.useFastMode();
            builder.toStream(os);
            builder.run();
            // The bytes are copied before try-with-resources closes the stream.
            return os.toByteArray();
        } catch (IOException | RuntimeException ex) {
            log.error("Unable to render {} to PDF", template, ex);
            return null;
        }
    }
}
