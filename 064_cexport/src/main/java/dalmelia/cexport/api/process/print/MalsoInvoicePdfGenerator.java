/*
 * Builds a one-page commercial invoice and packing list PDF for a single vehicle. generate cleans
 * up the vehicle's make, model, year and VIN, picks a shipper name (English name, else a
 * translated name, else a placeholder), and derives a unit price, invoice number and sailing date.
 * It hands these to buildHtml, which assembles an XHTML string from fixed rows, one filled item
 * row and six blank ones from buildItemRow, and the CSS from buildCss. Shipper, invoice number and
 * item text pass through esc on the way in. The markup is rendered to PDF bytes in memory with
 * openhtmltopdf.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.domain.vehicle.Vehicle;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * A Spring component whose one dependency, the translation service, is injected through the
 * Lombok-generated constructor for the final field.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MalsoInvoicePdfGenerator {

    /**
     * Used only when a shipper has no usable English name, to turn the stored name into English
     * before it is upper-cased.
     */
    private final KorEnTranslateService korEnTranslateService;

    /**
     * Unit price used when the purchase amount is missing, zero or negative; it then flows into
     * the item row and every money total.
     */
    private static final long  DEFAULT_UNIT_PRICE = 1000L;
    /**
     * Weight printed for the single item and repeated in the sub total and grand total rows,
     * without a grouping separator, as 1500 KGS; the vehicle's own data is not consulted.
     */
    private static final long  DEFAULT_WEIGHT_KG  = 1500L;
    /**
     * Volume printed for the item and in the totals; as a double it is concatenated into the
     * markup as 10.0.
     */
    private static final double DEFAULT_CBM       = 10.0;

    /**
     * Returns the rendered PDF bytes for one non-null vehicle, whose shipper may be null, or
     * throws IllegalStateException when rendering fails.
     */
    public byte[] generate(Vehicle vehicle) {
        // Make and model are joined with a space, and the joined result goes through blankOr again
        // so that a lone space collapses. Example: make Hyundai with model null gives "Hyundai ",
        // which trims to HYUNDAI; both missing gives a single space, which is blank, so USED
        // VEHICLE. The result is therefore never empty, which buildItemRow relies on to number the
        // first row.
        String model   = blankOr(blankOr(vehicle.getMake(), "") + " " + blankOr(vehicle.getModel(), ""), "USED VEHICLE").toUpperCase();
        // A missing year prints as a dash rather than the word null.
        String year    = vehicle.getYear() != null ? String.valueOf(vehicle.getYear()) : "-";
        String vin     = blankOr(vehicle.getVin(), "-");
        String plateNo = blankOr(vehicle.getPlateNo(), "-");

        // The chosen name fills the exporter box, the consignee value and the signature line.
        String shipper;
        if (vehicle.getShipper() != null) {
            String nameEn = vehicle.getShipper().getNameEn();
            String name   = vehicle.getShipper().getName();
            // hasText rejects null, empty and whitespace-only names, so a blank English name falls
            // through to the translated Korean name.
            if (StringUtils.hasText(nameEn)) {
                shipper = nameEn.trim().toUpperCase();
            } else if (StringUtils.hasText(name)) {
                // The name is trimmed before translation and the translation is upper-cased, so
                // this branch prints in the same style as the English-name branch.
                shipper = korEnTranslateService.translateToEnglish(name.trim()).toUpperCase();
            } else {
                // This no-usable-name case and the no-shipper case below print the same
                // placeholder.
                shipper = "SHIPPER";
            }
        } else {
            shipper = "SHIPPER";
        }
        // Only a positive purchase amount is used, and longValue drops any fraction, so 25000.75
        // becomes 25000. A null, zero or negative amount falls back to 1000.
        long   unitPrice  = (vehicle.getPurchaseAmount() != null && vehicle.getPurchaseAmount().compareTo(BigDecimal.ZERO) > 0)
                ? vehicle.getPurchaseAmount().longValue() : DEFAULT_UNIT_PRICE;
        // Today's date plus the vehicle id; see buildInvoiceNo.
        String invoiceNo  = buildInvoiceNo(vehicle);
        // The sailing date is seven days after today in the system default time zone, printed as
        // yyyy-MM-dd; it does not come from the vehicle.
        String sailingDate = LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        String html = buildHtml(invoiceNo, shipper, vin, model, year, plateNo, unitPrice, sailingDate);

        // The whole PDF is built in memory. Closing a ByteArrayOutputStream has no effect, so the
        // try block mainly serves to scope the catch below.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // The second argument is the base URI. Passing null leaves relative links in the
            // markup unresolvable, which is why the styles are embedded inline rather than linked.
            builder.withHtmlContent(html, null);
            builder.toStream(out);
            // run parses, lays out and writes the document, so any failure during rendering
            // surfaces as an exception here.
            builder.run();
            // The bytes are read only after run returns, so a failed render reaches the catch
            // instead of returning a partial document.
            return out.toByteArray();
        } catch (Exception e) {
            // Every exception is logged with the vehicle id and rethrown as an unchecked
            // IllegalStateException that keeps the cause, so callers handle a single failure type.
            log.error("[MalsoInvoicePdfGenerator] PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("Invoice PDF 생성 실패", e);
        }
    }

    // ── HTML 생성 ─────────────────────────────────────────────────────────────

    private String buildHtml(String invoiceNo, String shipper, String vin,
                             String model, String year, String plateNo,
                             long unitPrice, String sailingDate) {

        // %,d groups digits with the default locale's separator, for example 25000 becomes USD
        // 25,000. The same string fills the sub total, collected and grand total cells, since
        // there is one item and ocean freight is printed as USD 0.
        String usdFormatted = String.format("USD %,d", unitPrice);

        // The renderer parses this as XML, so the markup must stay well-formed, with self-closed
        // br and meta and &amp; for ampersands. Every row's colspans add up to 11 columns,
        // counting the cells covered by the three-row exporter rowspan. A row that sums
        // differently shifts the grid. Shipper, invoice number and item text go through esc. Dates
        // and amounts are inserted as formatted.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta charset=\"UTF-8\"/>"
            + "<style>" + buildCss() + "</style>"
            + "</head><body>"
            + "<table class=\"main\">"
            + "<colgroup><col class=\"ca\"/><col class=\"cb\"/><col class=\"cc\"/><col class=\"cd\"/><col class=\"ce\"/><col class=\"cf\"/>"
            + "<col class=\"cg\"/><col class=\"ch\"/><col class=\"ci\"/><col class=\"cj\"/><col class=\"ck\"/></colgroup>"

            // ── 제목 ──
            + "<tr class=\"r-title\">"
            + "  <td colspan=\"9\" class=\"title-cell\">COMMERCIAL INVOICE &amp; PACKING LIST</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-spacer\"><td colspan=\"11\"></td></tr>"

            // 헤더 시작
            // Exporter(Shipper) 박스 (3행 병합)
            + "<tr class=\"r-hdr\">"
            + "  <td rowspan=\"3\" colspan=\"4\" class=\"exporter-cell\">"
            + "    <span class=\"lbl\">1) Exporter(Shipper)</span><br/>"
            + "    <span class=\"val\">" + esc(shipper) + "</span>"
            + "  </td>"
            + "  <td class=\"lbl-cell\">Invoice No.</td>"
            + "  <td colspan=\"2\" class=\"val-cell inv-no\">" + esc(invoiceNo) + "</td>"
            + "  <td colspan=\"4\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-hdr\">"
            + "  <td class=\"lbl-cell\">Date</td>"
            + "  <td colspan=\"2\" class=\"val-cell\">" + LocalDate.now() + "</td>"
            + "  <td colspan=\"4\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-hdr\">"
            + "  <td class=\"lbl-cell\">L/C No.</td>"
            + "  <td colspan=\"2\" class=\"val-cell\">&nbsp;</td>"
            + "  <td colspan=\"4\" class=\"empty-cell\"></td>"
            + "</tr>"

            // Payment Terms
            + "<tr class=\"r-pt\">"
            + "  <td colspan=\"4\" class=\"empty-cell\"></td>"
            + "  <td class=\"lbl-cell\">Payment Terms</td>"
            + "  <td colspan=\"2\" class=\"val-cell\">*T/T BASE</td>"
            + "  <td colspan=\"4\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-spacer\"><td colspan=\"11\"></td></tr>"

            // ── CONSIGNEE ──
            + "<tr class=\"r-lbl\">"
            + "  <td colspan=\"4\" class=\"sec-lbl\">2) CONSIGNEE</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-val\">"
            + "  <td colspan=\"4\" class=\"sec-val\">" + esc(shipper) + "</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-spacer\"><td colspan=\"11\"></td></tr>"
            + "<tr class=\"r-spacer\"><td colspan=\"11\"></td></tr>"

            // ── Notify Party ──
            + "<tr class=\"r-lbl\">"
            + "  <td colspan=\"4\" class=\"sec-lbl\">3) Notify Party</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-val\">"
            + "  <td colspan=\"4\" class=\"sec-val\">SAME AS CONSIGNEE</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-spacer\"><td colspan=\"11\"></td></tr>"

            // ── Port of Loading / Final Destination ──
            + "<tr class=\"r-lbl\">"
            + "  <td colspan=\"2\" class=\"sec-lbl\">4) Port of Loading</td>"
            + "  <td colspan=\"2\" class=\"sec-lbl\">5) Final Destination</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-val\">"
            + "  <td colspan=\"2\" class=\"sec-val\">KOREA</td>"
            + "  <td colspan=\"2\" class=\"sec-val\">N/A</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"

            // ── Vessel / Sailing ──
            + "<tr class=\"r-lbl\">"
            + "  <td colspan=\"2\" class=\"sec-lbl\">6) Vessel Name</td>"
            + "  <td colspan=\"2\" class=\"sec-lbl\">7) Sailing On or About</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            + "<tr class=\"r-val\">"
            + "  <td colspan=\"2\" class=\"sec-val\">RORO VESSEL</td>"
            + "  <td colspan=\"2\" class=\"sec-val\">" + sailingDate + "</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"

            // ── 테이블 헤더 ──
            + "<tr class=\"r-colhdr\">"
            + "  <td class=\"colhdr-cell\">11) MARKS &amp; Nos.</td>"
            + "  <td class=\"colhdr-cell\">12) Description of Goods</td>"
            + "  <td class=\"colhdr-cell\"></td>"
            + "  <td class=\"colhdr-cell\"></td>"
            + "  <td class=\"colhdr-cell\">13) Quantity</td>"
            + "  <td class=\"colhdr-cell\">14) Unit Price</td>"
            + "  <td class=\"colhdr-cell\">15) Amount</td>"
            + "  <td class=\"colhdr-cell\">16) WEIGHT (KGS)</td>"
            + "  <td class=\"colhdr-cell\">17) CBM</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            // Goods Description
            + "<tr class=\"r-goods\">"
            + "  <td class=\"goods-lbl\"></td>"
            + "  <td class=\"goods-val\">KOREAN USED CAR</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "  <td class=\"goods-delivery\">FOB KOREA</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            // (Q'ty : UNIT)
            + "<tr class=\"r-unit\">"
            + "  <td colspan=\"11\" class=\"unit-cell\">(Q'ty : UNIT)</td>"
            + "</tr>"
            // 품목 컬럼 헤더
            + "<tr class=\"r-tblhdr\">"
            + "  <td class=\"th-cell\">NO.</td>"
            + "  <td class=\"th-cell\">Model</td>"
            + "  <td class=\"th-cell\">Year</td>"
            + "  <td class=\"th-cell\">Chassis No.</td>"
            + "  <td class=\"th-cell\">Qty</td>"
            + "  <td class=\"th-cell\">Unit Price</td>"
            + "  <td class=\"th-cell\">Amount</td>"
            + "  <td class=\"th-cell\">Weight</td>"
            + "  <td class=\"th-cell\">CBM</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            // 아이템 1
            + buildItemRow(1, model, year, vin, 1, unitPrice, DEFAULT_WEIGHT_KG, DEFAULT_CBM)
            // 아이템 2~7 빈 행
            + buildItemRow(2, "", "", "", 0, 0, 0, 0)
            + buildItemRow(3, "", "", "", 0, 0, 0, 0)
            + buildItemRow(4, "", "", "", 0, 0, 0, 0)
            + buildItemRow(5, "", "", "", 0, 0, 0, 0)
            + buildItemRow(6, "", "", "", 0, 0, 0, 0)
            + buildItemRow(7, "", "", "", 0, 0, 0, 0)
            // SHIPPING 행
            + "<tr class=\"r-ship\">"
            + "  <td colspan=\"3\" class=\"empty-cell\"></td>"
            + "  <td class=\"ship-val\">RORO</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            // SUB TOTAL
            + "<tr class=\"r-total\">"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td colspan=\"2\" class=\"total-lbl\">SUB TOTAL:</td>"
            + "  <td class=\"total-val\">" + usdFormatted + "</td>"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td class=\"total-val\">" + usdFormatted + "</td>"
            + "  <td class=\"total-val\">" + DEFAULT_WEIGHT_KG + " KGS</td>"
            + "  <td class=\"total-val\">" + DEFAULT_CBM + "</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            // OCEAN FREIGHT
            + "<tr class=\"r-total\">"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td colspan=\"3\" class=\"total-lbl\">OCEAN FREIGHT (운임료)</td>"
            + "  <td class=\"total-val\">USD 0</td>"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td class=\"total-val\">FOB</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            // COLLECTED
            + "<tr class=\"r-total\">"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td colspan=\"2\" class=\"total-lbl\">COLLECTED</td>"
            + "  <td class=\"total-val\">" + usdFormatted + "</td>"
            + "  <td colspan=\"7\" class=\"empty-cell\"></td>"
            + "</tr>"
            // GRAND TOTAL
            + "<tr class=\"r-grand\">"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td colspan=\"2\" class=\"grand-lbl\">GRAND TOTAL:</td>"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td class=\"empty-cell\"></td>"
            + "  <td class=\"grand-val\">" + usdFormatted + "</td>"
            + "  <td class=\"grand-val\">" + DEFAULT_WEIGHT_KG + " KGS</td>"
            + "  <td class=\"grand-val\">" + DEFAULT_CBM + "</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"
            // Signed By
            + "<tr class=\"r-sign\">"
            + "  <td colspan=\"4\" class=\"empty-cell\"></td>"
            + "  <td colspan=\"5\" class=\"sign-cell\">Signed By&#160;&#160;&#160;&#160;" + esc(shipper) + "</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>"

            + "</table></body></html>";
    }

    /**
     * Builds one 11-column item row of nine bordered cells plus a two-column empty span. Zero or
     * empty arguments give blank cells, which is how rows 2 to 7 stay empty.
     */
    private static String buildItemRow(int no, String model, String year, String vin,
                                       int qty, long unitPrice, long weight, double cbm) {
        // The number appears only on row 1 when it has a model; the blank rows get an empty cell
        // even though buildHtml passes them their numbers.
        String noStr   = (no == 1 && !model.isEmpty()) ? String.valueOf(no) : "";
        // Vehicle text is escaped because it is inserted directly into XML.
        String modelStr = esc(model);
        String yearStr  = esc(year);
        String vinStr   = esc(vin);
        // Each numeric field prints only when positive, so the zeros passed for blank rows produce
        // empty cells rather than 0 or USD 0.
        String qtyStr   = qty > 0 ? String.valueOf(qty) : "";
        String upStr    = unitPrice > 0 ? String.format("USD %,d", unitPrice) : "";
        // The amount cell shows the same figure as the unit price; the only filled row has a
        // quantity of 1.
        String amtStr   = unitPrice > 0 ? String.format("USD %,d", unitPrice) : "";
        String wStr     = weight > 0 ? weight + " KGS" : "";
        // String.valueOf on a double prints 10.0 for the default, not 10.
        String cbmStr   = cbm > 0 ? String.valueOf(cbm) : "";

        return "<tr class=\"r-item\">"
            + "  <td class=\"item-cell c-center\">" + noStr + "</td>"
            + "  <td class=\"item-cell c-left\">"   + modelStr + "</td>"
            + "  <td class=\"item-cell c-center\">" + yearStr + "</td>"
            + "  <td class=\"item-cell c-left\">"   + vinStr + "</td>"
            + "  <td class=\"item-cell c-center\">" + qtyStr + "</td>"
            + "  <td class=\"item-cell c-right\">"  + upStr + "</td>"
            + "  <td class=\"item-cell c-right\">"  + amtStr + "</td>"
            + "  <td class=\"item-cell c-right\">"  + wStr + "</td>"
            + "  <td class=\"item-cell c-right\">"  + cbmStr + "</td>"
            + "  <td colspan=\"2\" class=\"empty-cell\"></td>"
            + "</tr>";
    }

    // ── CSS ───────────────────────────────────────────────────────────────────

    private static String buildCss() {
        // CSS embedded in the page head: A4 landscape with 12mm top and bottom margins and 10mm
        // side margins. With table-layout fixed, column widths come from the eleven col rules and
        // not from cell content. The percentages sum to 100.0 (5.5 + 11.2 + 7.3 + 17.2 + 8.1 + 5.7
        // + 10.2 + 8.8 + 7.5 + 9.2 + 9.3), so changing one width needs an offsetting change
        // elsewhere. The class names must match those emitted by buildHtml and buildItemRow.
        return "@page { size: A4 landscape; margin: 12mm 10mm; }"
            + "body { font-family: Arial, Helvetica, sans-serif; font-size: 8pt; margin: 0; padding: 0; }"

            // table.main: 11열, 전체 폭 100%
            + "table.main { width: 100%; border-collapse: collapse; table-layout: fixed; }"
            + "col.ca { width: 5.5%; }"
            + "col.cb { width: 11.2%; }"
            + "col.cc { width: 7.3%; }"
            + "col.cd { width: 17.2%; }"
            + "col.ce { width: 8.1%; }"
            + "col.cf { width: 5.7%; }"
            + "col.cg { width: 10.2%; }"
            + "col.ch { width: 8.8%; }"
            + "col.ci { width: 7.5%; }"
            + "col.cj { width: 9.2%; }"
            + "col.ck { width: 9.3%; }"

            // 제목
            + ".r-title td { height: 22pt; }"
            + ".title-cell { font-size: 14pt; font-weight: bold; text-align: center; vertical-align: middle; "
            + "             border: 1px solid #000; }"

            + ".r-spacer td { height: 4pt; }"

            // 헤더 블록
            + ".r-hdr td, .r-pt td { height: 11pt; }"
            + ".exporter-cell { font-size: 7.5pt; vertical-align: top; padding: 3pt 4pt; "
            + "                 border: 1px solid #000; }"
            + ".exporter-cell .lbl { font-size: 6pt; color: #555; }"
            + ".exporter-cell .val { font-size: 9pt; font-weight: bold; }"
            + ".lbl-cell { font-size: 7pt; color: #333; padding: 1pt 3pt; border: 1px solid #ccc; }"
            + ".val-cell { font-size: 8pt; padding: 1pt 3pt; border: 1px solid #ccc; }"
            + ".inv-no { font-weight: bold; }"
            + ".empty-cell { }"

            // 섹션 레이블 (CONSIGNEE 등)
            + ".r-lbl td { height: 9pt; }"
            + ".r-val td { height: 12pt; }"
            + ".sec-lbl { font-size: 6.5pt; color: #444; padding: 1pt 3pt; border-bottom: 1px solid #ccc; }"
            + ".sec-val { font-size: 9pt; font-weight: bold; text-align: center; padding: 2pt 3pt; "
            + "           border-bottom: 1px solid #000; }"

            // 아이템 테이블
            + ".r-colhdr td { height: 9pt; }"
            + ".colhdr-cell { font-size: 6pt; color: #333; padding: 1pt 2pt; "
            + "               border-top: 1px solid #000; border-left: 1px solid #ccc; }"
            + ".r-goods td { height: 10pt; }"
            + ".goods-lbl { font-size: 7pt; padding: 1pt 3pt; }"
            + ".goods-val { font-size: 8pt; font-weight: bold; padding: 1pt 3pt; }"
            + ".goods-delivery { font-size: 8pt; padding: 1pt 3pt; }"
            + ".r-unit td { height: 8pt; }"
            + ".unit-cell { font-size: 6.5pt; color: #666; padding: 0 3pt; }"
            + ".r-tblhdr td { height: 12pt; }"
            + ".th-cell { font-size: 7.5pt; font-weight: bold; text-align: center; vertical-align: middle; "
            + "           padding: 1pt 2pt; border: 1px solid #000; background-color: #f5f5f5; }"
            + ".r-item td { height: 14pt; }"
            + ".item-cell { font-size: 8pt; padding: 1pt 3pt; vertical-align: middle; "
            + "             border: 1px solid #000; }"
            + ".c-center { text-align: center; }"
            + ".c-left   { text-align: left; }"
            + ".c-right  { text-align: right; }"

            // 합계 영역
            + ".r-ship td { height: 10pt; }"
            + ".ship-val { font-size: 8pt; font-weight: bold; text-align: center; padding: 1pt 3pt; }"
            + ".r-total td { height: 11pt; }"
            + ".total-lbl { font-size: 8pt; font-weight: bold; text-align: right; padding: 1pt 4pt; "
            + "             border-top: 1px solid #000; }"
            + ".total-val { font-size: 8pt; text-align: right; padding: 1pt 4pt; "
            + "             border-top: 1px solid #000; border-left: 1px solid #000; border-right: 1px solid #000; }"
            + ".r-grand td { height: 12pt; }"
            + ".grand-lbl { font-size: 9pt; font-weight: bold; text-align: right; padding: 1pt 4pt; "
            + "             border-top: 2px solid #000; border-bottom: 2px solid #000; }"
            + ".grand-val { font-size: 9pt; font-weight: bold; text-align: right; padding: 1pt 4pt; "
            + "             border: 2px solid #000; }"

            // 서명
            + ".r-sign td { height: 14pt; }"
            + ".sign-cell { font-size: 8.5pt; font-weight: bold; padding: 3pt 6pt; "
            + "             border: 1px solid #000; vertical-align: middle; }";
    }

    // ── 헬퍼 ──────────────────────────────────────────────────────────────────

    private static String buildInvoiceNo(Vehicle vehicle) {
        // BASIC_ISO_DATE gives eight digits with no separators, using today's date in the default
        // zone, so vehicle 42 yields INV- followed by those digits and -42.
        String date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // A vehicle without an id gets TEMP in place of the id.
        String id   = vehicle.getId() != null ? String.valueOf(vehicle.getId()) : "TEMP";
        return "INV-" + date + "-" + id;
    }

    private static String blankOr(String value, String fallback) {
        // Null or whitespace-only input returns the fallback unchanged; any other value is
        // returned trimmed.
        return (value == null || value.isBlank()) ? fallback : value.trim();
    }

    /**
     * Escapes text for XML element content and double-quoted attributes; null becomes an empty
     * string.
     */
    private static String esc(String s) {
        if (s == null) return "";
        // The ampersand must be replaced first, or the & inside entities added later would become
        // &amp;lt; and similar. Example: A&B<C becomes A&amp;B&lt;C.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
