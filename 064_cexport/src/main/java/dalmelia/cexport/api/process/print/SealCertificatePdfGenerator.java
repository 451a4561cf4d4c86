/*
 * Produces the seal-usage certificate PDF from four company fields. generate loads the classpath
 * template and re-serializes it as XML with jsoup. It then replaces the five {{...}} placeholders
 * with trimmed, escaped values and today's date, and renders the string to PDF bytes with
 * openhtmltopdf. Failures, including a missing template, are logged with the company name and
 * rethrown as one IllegalStateException.
 */
package dalmelia.cexport.api.process.print;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 사용인감계 PDF 생성기.
 * 템플릿 classpath:/templates/사용인감계.html 에 {{변수}} 치환 후 openhtmltopdf 로 렌더링.
 */
@Slf4j
@Component
public class SealCertificatePdfGenerator {

    private static final String TEMPLATE = "/templates/사용인감계.html";
    private static final String FONT_PATH = "/fonts/NanumGothic-Regular.ttf";
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy년  MM월  dd일");

    public byte[] generate(String companyName, String bizNo, String ceoName, String address) {
        try {
            String html = loadTemplate(TEMPLATE);
            // Null arguments are accepted; safe turns them into empty strings, so their
            // placeholders are simply blanked.
            html = fillTemplate(html, companyName, bizNo, ceoName, address);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[SealCertificatePdfGenerator] 사용인감계 PDF 생성 실패 companyName={}", companyName, e);
            throw new IllegalStateException("사용인감계 PDF 생성 실패", e);
        }
    }

    private String loadTemplate(String path) throws java.io.IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(raw);
            // XML syntax output gives openhtmltopdf's XML parser well-formed markup.
            doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    private String fillTemplate(String html, String companyName, String bizNo, String ceoName, String address) {
        // The date is always the current day in the server's default zone, unlike the vehicle
        // confirmation, which prefers stored dates.
        String date = LocalDate.now().format(DATE_FMT);
        html = html.replace("{{COMPANY_NAME}}", esc(safe(companyName)));
        html = html.replace("{{BIZ_NO}}", esc(safe(bizNo)));
        html = html.replace("{{CEO_NAME}}", esc(safe(ceoName)));
        html = html.replace("{{ADDRESS}}", esc(safe(address)));
        html = html.replace("{{DATE}}", esc(date));
        return html;
    }

    private byte[] renderPdf(String html) throws Exception {
        html = dalmelia.cexport.global.pdf.PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // If the font resource is absent, the renderer falls back to its own fonts instead of
            // failing.
            if (getClass().getResource(FONT_PATH) != null) {
                builder.useFont(() -> getClass().getResourceAsStream(FONT_PATH), "NanumGothic");
            }
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    private static String safe(String v) { return v != null ? v.trim() : ""; }

    private static String esc(String s) {
        // & goes first so the entities added for < and > are not re-escaped.
        if (s == null || s.isEmpty()) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
