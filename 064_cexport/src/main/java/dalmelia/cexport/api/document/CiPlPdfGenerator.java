/*
 * Turns a CiPlPdfData into a commercial invoice and packing list PDF. generate picks one of two
 * classpath HTML templates by ship type, and loadTemplate reads the template and re-serializes it
 * as XML. fillTemplate then substitutes {{KEY}} placeholders and expands the item-row block
 * between two comment markers into one row per item, keeping running totals. renderPdf turns the
 * filled markup into PDF bytes. Text values are HTML-escaped on the way in, except the grand-total
 * and image snippets, which go in as markup, and no state is kept between calls.
 */
package dalmelia.cexport.api.document;

import dalmelia.cexport.global.pdf.PdfGlyphs;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * CI&PL PDF 생성기.
 * OpenHTMLtoPDF로 렌더링. 한글은 NanumGothic 폰트 등록으로 지원.
 * 양식 분리: RORO / CONTAINER.
 */
@Component
@Slf4j
public class CiPlPdfGenerator {

    /**
     * The template must contain this pair with START before END; everything between them is the
     * markup of one item row, which is copied once per item.
     */
    private static final String ROW_START = "<!--ITEM_ROWS_START-->";
    private static final String ROW_END   = "<!--ITEM_ROWS_END-->";

    /**
     * Only a ship type equal to CONTAINER, in any letter case, selects the container template;
     * null or any other value gets the RORO one. Every failure, including a missing template or
     * missing row markers, is logged and rethrown as IllegalStateException with the cause
     * attached.
     */
    public byte[] generate(CiPlPdfData data) {
        boolean isContainer = "CONTAINER".equalsIgnoreCase(data.getShipType());
        String tplPath = isContainer ? "/templates/ci_pl_container.html" : "/templates/ci_pl_roro.html";

        try {
            String html = loadTemplate(tplPath);
            html = fillTemplate(html, data, isContainer);
            return renderPdf(html);
        } catch (Exception e) {
            log.error("[CiPlPdfGenerator] PDF 생성 실패 shipType={}", data.getShipType(), e);
            throw new IllegalStateException("CI&PL PDF 생성 실패", e);
        }
    }

    // ── 템플릿 로딩 ───────────────────────────────────────────────────────────────

    private String loadTemplate(String path) throws IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            // Jsoup parses lenient HTML, and switching its output to XML syntax yields well-formed
            // markup for the renderer's XML parsing. Comments survive this round trip, so the row
            // markers are still present when fillTemplate runs.
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            // Jsoup으로 정규화 — XML 문법으로 다시 출력
            Document doc = Jsoup.parse(raw);
            doc.outputSettings()
                    .syntax(Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    // ── 치환 ──────────────────────────────────────────────────────────────────────

    String fillTemplate(String html, CiPlPdfData d, boolean isContainer) {
        // USD is the fallback when no currency is given. This code labels the unit price, amount
        // and total cells and is the default for freight and insurance.
        String cur = d.getCurrency() != null ? d.getCurrency().toUpperCase() : "USD";

        // ── 날짜/번호
        html = rep(html, "{{INVOICE_NUMBER}}", d.getInvoiceNumber());
        html = rep(html, "{{INVOICE_DATE}}",   d.getInvoiceDate());

        // ── Shipper
        html = rep(html, "{{SHIPPER_NAME}}",    d.getShipperName());
        html = rep(html, "{{SHIPPER_COUNTRY}}", d.getShipperCountry());
        html = rep(html, "{{SHIPPER_ADDRESS}}", d.getShipperAddress());
        html = rep(html, "{{SHIPPER_TAX_ID}}",  d.getShipperTaxId());
        html = rep(html, "{{SHIPPER_PHONE}}",   d.getShipperPhone());
        html = rep(html, "{{SHIPPER_FAX}}",     d.getShipperFax());
        html = rep(html, "{{SHIPPER_EMAIL}}",   d.getShipperEmail());

        // ── Consignee
        html = rep(html, "{{CONSIGNEE_NAME}}",    d.getConsigneeName());
        html = rep(html, "{{CONSIGNEE_COUNTRY}}", d.getConsigneeCountry());
        html = rep(html, "{{CONSIGNEE_ADDRESS}}", d.getConsigneeAddress());
        html = rep(html, "{{CONSIGNEE_TAX_ID}}",  d.getConsigneeTaxId());
        html = rep(html, "{{CONSIGNEE_PHONE}}",   d.getConsigneePhone());
        html = rep(html, "{{CONSIGNEE_FAX}}",     d.getConsigneeFax());
        html = rep(html, "{{CONSIGNEE_EMAIL}}",   d.getConsigneeEmail());

        // ── 수출 정보
        html = rep(html, "{{COUNTRY_OF_EXPORT}}", "SOUTH KOREA");  // 항상 한국
        html = rep(html, "{{PORT_OF_LOADING}}",   d.getPortOfLoading());
        // The destination country falls back to the consignee's country when it is null or blank.
        html = rep(html, "{{DEST_COUNTRY}}",      StringUtils.hasText(d.getDestCountry())
                ? d.getDestCountry() : d.getConsigneeCountry());
        html = rep(html, "{{CURRENCY}}",          cur);

        // ── 결제 + 운송
        html = rep(html, "{{PAYMENT_METHOD}}",    d.getPaymentMethod());
        html = rep(html, "{{PAYMENT_TERMS}}",     d.getPaymentTerms());
        html = rep(html, "{{LC_NUMBER_DATE}}",    d.getLcNumberDate());
        html = rep(html, "{{DELIVERY_TERMS}}",    d.getDeliveryTerms());

        // ── CONTAINER 전용
        if (isContainer) {
            html = rep(html, "{{CONTAINER_NO}}",  d.getContainerNumber());
            html = rep(html, "{{SEAL_NO}}",        d.getSealNumber());
            html = rep(html, "{{SHORING_YARD}}",   d.getShoringYard());
            html = rep(html, "{{CY_GATE_IN}}",     d.getCyGateIn());
        } else {
            html = rep(html, "{{WAREHOUSE_LOCATION}}", d.getWarehouseLocation());
        }

        // ── Remark
        html = rep(html, "{{REMARK}}", d.getRemark());

        // ── 차량 행 생성
        List<CiPlPdfData.ItemData> items = d.getItems() != null ? d.getItems() : List.of();

        BigDecimal totalWtNet = BigDecimal.ZERO, totalWtGross = BigDecimal.ZERO;
        BigDecimal totalCbm = BigDecimal.ZERO, totalAmt = BigDecimal.ZERO;

        // Header keys have already been replaced across the whole document, so any that sit inside
        // the row region are filled in the extracted row template and repeat unchanged in every
        // row.
        String rowTpl = extractRowTemplate(html);
        StringBuilder rowsHtml = new StringBuilder();
        int no = 0;
        for (CiPlPdfData.ItemData it : items) {
            no++;
            // A missing quantity counts as 1, so the amount equals the unit price. A missing unit
            // price counts as 0, and because the formatters blank zero, both the price and amount
            // cells print empty. Example: unit price 12500 and quantity 2 give an amount of 25000,
            // shown as USD 25,000.
            int qty = it.getQty() != null ? it.getQty().intValue() : 1;
            BigDecimal up  = nvl(it.getUnitPrice());
            BigDecimal amt = up.multiply(BigDecimal.valueOf(qty));

            String row = rowTpl;
            row = rep(row, "{{NO}}",           String.valueOf(no));
            row = rep(row, "{{ITEM_TYPE}}",    nvlStr(it.getItemType()));
            row = rep(row, "{{MODEL}}",        nvlStr(it.getModel()));
            row = rep(row, "{{YEAR}}",         nvlStr(it.getYear()));
            row = rep(row, "{{VIN}}",          nvlStr(it.getVin()));
            row = rep(row, "{{FUEL_TYPE}}",    nvlStr(it.getFuelType()));
            row = rep(row, "{{ENGINE_CC}}",    it.getEngineCc() != null ? String.valueOf(it.getEngineCc()) : "");
            row = rep(row, "{{HS_CODE}}",      nvlStr(it.getHsCode()));
            row = rep(row, "{{WEIGHT_NET}}",   fmt(it.getWeightNet()));
            row = rep(row, "{{WEIGHT_GROSS}}", fmt(it.getWeightGross()));
            row = rep(row, "{{CBM}}",          fmt(it.getCbm()));
            row = rep(row, "{{UNIT_PRICE}}",   fmtUsd(up, cur));
            row = rep(row, "{{QTY}}",          String.valueOf(qty));
            row = rep(row, "{{AMOUNT}}",       fmtUsd(amt, cur));

            rowsHtml.append(row);

            // Null weights and volumes are skipped instead of being added. An item with only null
            // values adds nothing, and a total that stays zero prints as an empty cell.
            if (it.getWeightNet()   != null) totalWtNet   = totalWtNet.add(it.getWeightNet());
            if (it.getWeightGross() != null) totalWtGross = totalWtGross.add(it.getWeightGross());
            if (it.getCbm()         != null) totalCbm     = totalCbm.add(it.getCbm());
            totalAmt = totalAmt.add(amt);
        }

        // The whole marker region is replaced, markers included, so the output carries no marker
        // comments; with no items the region becomes empty.
        html = replaceRowRegion(html, rowsHtml.toString());

        // ── Freight / Insurance — 행 없음, Footer에만 반영
        BigDecimal freight   = nvl(d.getFreightCharge());
        BigDecimal insurance = nvl(d.getInsurancePremium());
        // Freight and insurance may carry their own currency, which is trimmed and upper-cased,
        // and a blank one falls back to the invoice currency. These amounts never enter the item
        // totals; they reach only the footer cells and the grand total.
        String freightCur   = itemCurrency(d.getFreightCurrency(),   cur);
        String insuranceCur = itemCurrency(d.getInsuranceCurrency(), cur);

        html = rep(html, "{{TOTAL_WEIGHT_NET}}",   fmt(totalWtNet));
        html = rep(html, "{{TOTAL_WEIGHT_GROSS}}", fmt(totalWtGross));
        html = rep(html, "{{TOTAL_CBM}}",          fmt(totalCbm));
        html = rep(html, "{{TOTAL_AMOUNT}}",       fmtUsd(totalAmt, cur));

        // Footer cells
        html = rep(html, "{{FREIGHT}}",
                freight.compareTo(BigDecimal.ZERO) > 0 ? fmtUsd(freight, freightCur) : "");
        html = rep(html, "{{INSURANCE}}",
                insurance.compareTo(BigDecimal.ZERO) > 0 ? fmtUsd(insurance, insuranceCur) : "");

        html = html.replace("{{GRAND_TOTAL}}",
                grandTotalHtml(cur, totalAmt, freightCur, freight, insuranceCur, insurance)); // HTML — rep() 제외

        // ── 서명 이미지
        byte[] signBytes = d.getShipperSignatureImageBytes();
        html = html.replace("{{STAMP_IMAGE}}", "");  // 항상 제거
        html = html.replace("{{SIGNATURE_IMAGE}}", buildImgTag(signBytes, "signature"));

        // 서명 이미지가 없으면 서명 컬럼 높이를 21px로 줄임
        if (signBytes == null || signBytes.length == 0) {
            // This replaces every occurrence of this exact style text anywhere in the document,
            // not only in the signature cell.
            html = html.replace("height: 35px", "height: 21px");
        }

        return html;
    }

    // ── 유틸 ─────────────────────────────────────────────────────────────────────

    private static String itemCurrency(String itemCurrency, String cur) {
        return StringUtils.hasText(itemCurrency) ? itemCurrency.trim().toUpperCase() : cur;
    }

    /**
     * 총계 HTML. 같은 통화끼리만 합산해 한 줄.
     * Freight/Insurance가 Total과 다른 통화면 별도 라인으로 분리 표기 (USD+KRW 직접 합산 방지).
     */
    private static String grandTotalHtml(String cur, BigDecimal goods,
                                         String freightCur, BigDecimal freight,
                                         String insuranceCur, BigDecimal insurance) {
        // The goods currency comes first because of insertion order. merge adds freight or
        // insurance into an existing currency entry, so same-currency charges collapse into one
        // sum. Example: USD 10,000 goods, USD 500 freight and KRW 300,000 insurance give entries
        // USD 10,500 and KRW 300,000.
        java.util.Map<String, BigDecimal> byCurrency = new java.util.LinkedHashMap<>();
        byCurrency.put(cur, goods);
        byCurrency.merge(freightCur, freight, BigDecimal::add);
        byCurrency.merge(insuranceCur, insurance, BigDecimal::add);

        java.util.List<String> lines = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, BigDecimal> e : byCurrency.entrySet()) {
            String amount = escHtml(fmtUsd(e.getValue(), e.getKey()));
            // fmtUsd returns an empty string for zero, so a currency whose sum is zero drops out.
            // Every line after the first kept one gets a plus-sign prefix.
            if (amount.isEmpty()) continue;
            lines.add(lines.isEmpty() ? amount : "+ " + amount);
        }
        // A single line is returned bare. Several lines are each wrapped in a div, for example
        // <div>USD 10,500</div><div>+ KRW 300,000</div>. When every amount is zero the result is
        // an empty string.
        if (lines.size() == 1) return lines.get(0);
        StringBuilder html = new StringBuilder();
        for (String line : lines) {
            html.append("<div>").append(line).append("</div>");
        }
        return html.toString();
    }

    /** 서명 이미지 인라인 img 태그. 없으면 빈 문자열. 매직바이트로 MIME 판별. */
    private static String buildImgTag(byte[] bytes, String alt) {
        if (bytes == null || bytes.length == 0) return "";
        // Bytes that do not start with the JPEG signature are labelled PNG. The image is embedded
        // as a base64 data URI, so the renderer reads it from the markup itself.
        String mime = isJpeg(bytes) ? "image/jpeg" : "image/png";
        String b64 = Base64.getEncoder().encodeToString(bytes);
        return "<img class=\"stamp\" src=\"data:" + mime + ";base64," + b64 + "\" alt=\"" + alt + "\"/>";
    }

    private static String extractRowTemplate(String html) {
        int s = html.indexOf(ROW_START);
        int e = html.indexOf(ROW_END);
        if (s < 0 || e < 0 || e < s) {
            throw new IllegalStateException("CI&PL 템플릿에 아이템 행 마커가 없습니다");
        }
        // The first occurrence of each marker is used, and the markers themselves are left out of
        // the row template.
        return html.substring(s + ROW_START.length(), e);
    }

    // hardcoded marker slice — safe on well-formed template
    private static String replaceRowRegion(String html, String rowsHtml) {
        int s = html.indexOf(ROW_START);
        int e = html.indexOf(ROW_END) + ROW_END.length();
        return html.substring(0, s) + rowsHtml + html.substring(e);
    }

    private byte[] renderPdf(String html) throws Exception {
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();

            // NanumGothic 폰트가 리소스에 있으면 등록
            if (getClass().getResource("/fonts/NanumGothic-Regular.ttf") != null) {
                builder.useFont(
                        () -> getClass().getResourceAsStream("/fonts/NanumGothic-Regular.ttf"),
                        "NanumGothic");
            }

            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    // ── 문자열 헬퍼 ───────────────────────────────────────────────────────────────

    private static String rep(String html, String key, String value) {
        // Null values become empty. All other values are escaped so that ampersands or angle
        // brackets in user data cannot break the markup the renderer parses.
        return html.replace(key, value != null ? escHtml(value) : "");
    }

    private static String escHtml(String s) {
        // Blank or whitespace-only text also becomes empty. The ampersand is escaped first so that
        // the entities added afterwards are not escaped twice.
        if (s == null || s.isBlank()) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String nvlStr(String s) { return s != null ? s : ""; }
    private static BigDecimal nvl(BigDecimal v) { return v != null ? v : BigDecimal.ZERO; }

    private static String fmt(BigDecimal v) {
        if (v == null || v.compareTo(BigDecimal.ZERO) == 0) return "";
        // Zero and null print as empty. Other values are rounded half-up to two places with
        // grouping, so 1234.5 gives 1,234.50, and the separators follow the JVM default locale.
        return String.format("%,.2f", v.setScale(2, RoundingMode.HALF_UP));
    }

    private static String fmtUsd(BigDecimal v, String currency) {
        if (v == null || v.compareTo(BigDecimal.ZERO) == 0) return "";
        boolean isKrw = currency != null && currency.equalsIgnoreCase("KRW");
        BigDecimal scaled = v.setScale(2, RoundingMode.HALF_UP);
        // Cents appear only when the rounded value has a fraction and the currency is not KRW.
        // Examples: USD 1234.5 gives USD 1,234.50, USD 1500 gives USD 1,500, and KRW 1234.56
        // rounds to KRW 1,235.
        boolean hasCents = !isKrw && scaled.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0;
        String pattern = hasCents ? "%,.2f" : "%,.0f";
        int scale = hasCents ? 2 : 0;
        return currency + " " + String.format(pattern, scaled.setScale(scale, RoundingMode.HALF_UP));
    }

    /** JPEG magic bytes (FF D8)로 MIME 판별. */
    private static boolean isJpeg(byte[] b) {
        // Masking with 0xFF compares the signed bytes as unsigned values, and arrays shorter than
        // two bytes never count as JPEG.
        return b != null && b.length >= 2
                && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
    }
}
