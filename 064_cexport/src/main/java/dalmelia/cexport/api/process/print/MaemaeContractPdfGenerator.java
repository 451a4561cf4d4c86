/*
 * Builds a vehicle sales-contract PDF from a vehicle record and its company. generate picks one of
 * two bundled HTML templates by the company's transfer form type and fills its {{...}}
 * placeholders from the vehicle, seller, shipper and payment data. It then renders the result to
 * PDF with openhtmltopdf and stamps seal images onto page one with PDFBox. Template-loading,
 * filling or rendering failures become an IllegalStateException. A failure while stamping only
 * logs a warning and returns the unstamped PDF.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.company.TransferFormType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.pdf.PdfGlyphs;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.springframework.stereotype.Component;

/**
 * 자동차매매계약서 PDF 자동 생성기.
 * HTML 템플릿을 회사의 양도양식(DIRECT 여부)에 따라 분기 선택 → 변수 채움 → PDF 렌더 →
 * 도장 오버레이(셀러 + 원매수인/바이어).
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MaemaeContractPdfGenerator {

    /**
     * Classpath template paths. generate chooses between them per call, and loadTemplate throws if
     * the chosen one is absent.
     */
    private static final String TEMPLATE = "/templates/매매계약서.html";                       // DIRECT 외
    private static final String TEMPLATE_DIRECT = "/templates/자동차양도증명서_직접거래.html";     // DIRECT용
    private static final String FONT_PATH = "/fonts/NanumGothic-Regular.ttf";
    /**
     * Every name here is registered for the same bundled NanumGothic file, so a template that asks
     * for any of these font families is drawn with that one font.
     */
    private static final String[] FONT_FAMILIES = {
            "NanumGothic", "맑은 고딕", "Malgun Gothic", "돋움", "Dotum", "바탕", "Batang", "Calibri"
    };

    /**
     * Used only in overlaySeals, to fetch shipper and company stamp images by key.
     */
    private final S3Upload s3Upload;

    /**
     * Shared y coordinate, in PDF points from the bottom edge, of both signature stamps on the
     * DIRECT form.
     */
    private static final float DIRECT_SIGN_Y = 253f;
    /**
     * Gives a zero-padded year, month and day with Korean unit suffixes. It is used for contract
     * dates, payment dates and the sign date.
     */
    private static final DateTimeFormatter CONTRACT_DATE_FMT = DateTimeFormatter.ofPattern("yyyy년 MM월 dd일");

    public byte[] generate(Vehicle vehicle, Company company) {
        try {
            // A null company or any transfer form type other than DIRECT selects the general
            // contract template.
            boolean direct = company != null && company.getTransferFormTypeOrDefault() == TransferFormType.DIRECT;
            String html = loadTemplate(direct ? TEMPLATE_DIRECT : TEMPLATE);
            html = direct ? fillDirectTemplate(html, vehicle) : fillTemplate(html, vehicle);
            byte[] pdfBytes = renderPdf(html);
            pdfBytes = overlaySeals(vehicle, company, pdfBytes, direct);
            return pdfBytes;
        } catch (Exception e) {
            log.error("[MaemaeContractPdfGenerator] 매매계약서 PDF 생성 실패 vehicleId={}", vehicle.getId(), e);
            throw new IllegalStateException("매매계약서 PDF 생성 실패", e);
        }
    }

    /**
     * Parses the raw template with jsoup and writes it back in XML syntax. This gives the renderer
     * well-formed markup, such as closed void tags, which its XML-based parser needs.
     */
    private String loadTemplate(String path) throws IOException {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is == null) throw new IllegalStateException("템플릿을 찾을 수 없습니다: " + path);
            String raw = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(raw);
            doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
            return doc.outerHtml();
        }
    }

    /** DIRECT(직접거래): 자리표시자 치환.
     *  매매대금 = declaredPrice(요청단가), 없으면 purchaseAmount(매입가). 특약은 비움. */
    private String fillDirectTemplate(String html, Vehicle vehicle) {
        // Joint owner names become "A, B" with share percentages removed; see
        // formatJointOwnerName.
        String sellerName = formatJointOwnerName(safe(vehicle.getOwnerName()));
        String buyerName = vehicle.getShipper() != null ? safe(vehicle.getShipper().getName()) : "";

        // A positive declaredPrice wins. A null, zero or negative one falls back to
        // purchaseAmount, which may itself be null; formatAmount then prints an empty string.
        BigDecimal contractAmount = vehicle.getDeclaredPrice() != null && vehicle.getDeclaredPrice().signum() > 0
                ? vehicle.getDeclaredPrice() : vehicle.getPurchaseAmount();
        // Contract date fallback order: purchasedAt, then the date part of createdAt, then today.
        LocalDate contractDate = vehicle.getPurchasedAt() != null ? vehicle.getPurchasedAt()
                : (vehicle.getCreatedAt() != null ? vehicle.getCreatedAt().toLocalDate() : LocalDate.now());

        // String.replace substitutes every occurrence. Values are escaped because the markup is
        // parsed as XML, where a bare '&' or '<' would break rendering.
        html = html.replace("{{SELLER_NAME}}", esc(sellerName));
        html = html.replace("{{SELLER_SSN}}", esc(safe(vehicle.getOwnerSsn())));
        html = html.replace("{{SELLER_ADDRESS}}", esc(safe(vehicle.getOwnerAddress())));
        html = html.replace("{{BUYER_NAME}}", esc(buyerName));
        html = html.replace("{{BUYER_BIZNO}}", esc(vehicle.getShipper() != null ? safe(vehicle.getShipper().getBusinessNo()) : ""));
        html = html.replace("{{BUYER_TEL}}", esc(vehicle.getShipper() != null ? safe(vehicle.getShipper().getPhone()) : ""));
        html = html.replace("{{BUYER_ADDRESS}}", esc(vehicle.getShipper() != null ? safe(vehicle.getShipper().getAddress()) : ""));
        html = html.replace("{{PLATE_NO}}", esc(safe(vehicle.getPlateNo())));
        html = html.replace("{{CAR_DESC}}", esc(buildVehicleDesc(vehicle)));
        html = html.replace("{{VIN}}", esc(safe(vehicle.getVin())));
        html = html.replace("{{CONTRACT_DATE}}", esc(contractDate.format(CONTRACT_DATE_FMT)));
        // On this form the price is shown only in digits, for example 48000000 becomes
        // "48,000,000", with no Korean-word amount.
        html = html.replace("{{PRICE}}", esc(formatAmount(contractAmount)));
        // The balance date and the delivery date both come from remainderPaidAt. A null date
        // prints the blank fill-in line from dateText.
        html = html.replace("{{BALANCE_DATE}}", esc(dateText(vehicle.getRemainderPaidAt())));
        html = html.replace("{{DELIVERY_DATE}}", esc(dateText(vehicle.getRemainderPaidAt())));
        // Mileage uses the default locale's grouping, so 123456 becomes "123,456km" under a
        // comma-grouping locale. A null mileage leaves the field empty.
        html = html.replace("{{MILEAGE}}", esc(vehicle.getMileage() != null ? String.format("%,d", vehicle.getMileage()) + "km" : ""));
        html = html.replace("{{SIGN_DATE}}", esc(contractDate.format(CONTRACT_DATE_FMT)));
        // The special-terms slots on this form are always cleared. Clearing them keeps the literal
        // placeholder text out of the PDF.
        html = html.replace("{{SPECIAL_1}}", "");
        html = html.replace("{{SPECIAL_2}}", "");
        return html;
    }

    private String fillTemplate(String html, Vehicle vehicle) {
        String sellerName = formatJointOwnerName(safe(vehicle.getOwnerName()));
        String sellerSsn = safe(vehicle.getOwnerSsn());
        String sellerAddress = safe(vehicle.getOwnerAddress());

        String buyerName = "";
        String buyerBizno = "";
        String buyerAddress = "";
        // Without a shipper, every buyer field stays an empty string rather than null.
        if (vehicle.getShipper() != null) {
            buyerName = safe(vehicle.getShipper().getName());
            buyerBizno = safe(vehicle.getShipper().getBusinessNo());
            buyerAddress = safe(vehicle.getShipper().getAddress());
        }

        String plateNo = safe(vehicle.getPlateNo());
        // Only the number is kept here; the "년식" suffix is attached in the YEAR replacement so
        // that a missing year leaves no stray suffix.
        String year = vehicle.getYear() != null ? String.valueOf(vehicle.getYear()) : "";
        String carType = safe(vehicle.getCarType());
        // 차종: "{제조사} {모델}" 형식 (예: "현대 그랜저 3.5 가솔린 2WD")
        String vehicleDesc = buildVehicleDesc(vehicle);
        String vin = safe(vehicle.getVin());
        String mileage = vehicle.getMileage() != null ? String.format("%,d", vehicle.getMileage()) + "km" : "";

        // 매매대금: declaredPrice(요청단가)가 양수면 사용, 아니면 purchaseAmount(매입가)
        BigDecimal contractAmount = vehicle.getDeclaredPrice() != null && vehicle.getDeclaredPrice().signum() > 0
                ? vehicle.getDeclaredPrice() : vehicle.getPurchaseAmount();
        // The price shows Korean words followed by digits, for example 48000000 becomes "사천팔백만
        // (48,000,000)". With no positive amount, toKoreanAmount returns empty and the whole field
        // stays empty.
        String price = toKoreanAmount(contractAmount);
        if (!price.isEmpty()) {
            price = price + " (" + formatAmount(contractAmount) + ")";
        }
        String contractDate = vehicle.getPurchasedAt() != null
                ? vehicle.getPurchasedAt().format(CONTRACT_DATE_FMT)
                : (vehicle.getCreatedAt() != null ? vehicle.getCreatedAt().toLocalDate() : LocalDate.now()).format(CONTRACT_DATE_FMT);

        // 치환
        html = html.replace("{{SELLER_NAME}}", esc(sellerName));
        html = html.replace("{{SELLER_SSN}}", esc(sellerSsn));
        html = html.replace("{{SELLER_ADDRESS}}", esc(sellerAddress));

        html = html.replace("{{BUYER_NAME}}", esc(buyerName));
        html = html.replace("{{BUYER_BIZNO}}", esc(buyerBizno));
        html = html.replace("{{BUYER_ADDRESS}}", esc(buyerAddress));

        html = html.replace("{{PLATE_NO}}", esc(plateNo));
        // The placeholder is matched together with its suffix, so an empty year removes both and
        // not just the number.
        html = html.replace("{{YEAR}}년식", year.isEmpty() ? "" : esc(year) + "년식");
        html = html.replace("{{CAR_TYPE}}", esc(carType));
        html = html.replace("{{VEHICLE_DESC}}", esc(vehicleDesc));
        html = html.replace("{{VIN}}", esc(vin));
        html = html.replace("{{MILEAGE}}", esc(mileage));

        html = html.replace("{{PRICE}}", esc(price));

        // 계약금/잔금
        // 계약금·중도금·잔금·일시불완불은 합계가 매매대금과 정확히 떨어질 때만 기재하고 그 외엔 전부 공란.
        // 금액과 '앞글자'는 항상 함께 둔다.
        boolean splitMatches = splitMatchesTotal(vehicle, contractAmount);
        // When the deposit, interim and balance do not add up to the price, all six payment fields
        // are blanked together, including the dates and the lump-sum note.
        html = html.replace("{{DEPOSIT}}",      splitMatches ? esc(amountText(vehicle.getDepositAmount())) : "");
        // 중도금은 다회 지급이므로 합계를 기재한다.
        html = html.replace("{{INTERIM}}",      splitMatches ? esc(amountText(interimTotal(vehicle))) : "");
        // Shows the latest interim payment date. A null date shows the blank "년 월 일" line.
        html = html.replace("{{INTERIM_DATE}}", splitMatches ? esc(dateText(interimLastPaidAt(vehicle))) : "");
        html = html.replace("{{BALANCE}}",      splitMatches ? esc(amountText(vehicle.getRemainderAmount())) : "");
        html = html.replace("{{BALANCE_DATE}}", splitMatches ? esc(dateText(vehicle.getRemainderPaidAt())) : "");
        // The lump-sum note is written whenever splitMatches is true. That includes the case where
        // no split amounts are recorded at all.
        html = html.replace("{{BALANCE_NOTE}}", splitMatches ? "일시불완불" : "");

        // 계약일자
        html = html.replace("{{CONTRACT_DATE}}", esc(contractDate));

        return html;
    }

    /**
     * Glyph normalization runs before rendering, so the renderer only sees the normalized text.
     */
    private byte[] renderPdf(String html) throws Exception {
        // 렌더 전에 글리프 정규화
        html = PdfGlyphs.normalize(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // When the font resource is missing, no fonts are registered and the renderer falls
            // back to its built-in fonts. The supplier reopens the stream each time the renderer
            // asks for the font.
            if (getClass().getResource(FONT_PATH) != null) {
                for (String family : FONT_FAMILIES) {
                    builder.useFont(() -> getClass().getResourceAsStream(FONT_PATH), family);
                }
            }
            // The base URI is empty, so the template cannot resolve relative links to images or
            // stylesheets.
            builder.withHtmlContent(html, "");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    /** PDF 1페이지 위에 셀러 + 원매수인/바이어 도장(shipper.stampImageKey 우선, 없으면 company.stampImageKey) 오버레이.
     *  [DIRECT] 양도자/양수자 서명 위치 (231,253) / (538,253) 에 찍음.
     *  [그 외] 상단 양도인/양수인 2곳 + 하단 2곳(총 4곳). */
    private byte[] overlaySeals(Vehicle vehicle, Company company, byte[] pdfBytes, boolean direct) {
        // Only the first page is stamped. A PDF with no pages is returned as it was.
        try (PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdfBytes))) {
            if (doc.getNumberOfPages() == 0) return pdfBytes;
            PDPage page = doc.getPage(0);
            float pageWidth = page.getMediaBox().getWidth();
            float pageHeight = page.getMediaBox().getHeight();

            // 셀러 도장 — 차주명 텍스트로 동적 생성 (company 설정으로 끈 경우 생략)
            String ownerName = primaryOwnerName(safe(vehicle.getOwnerName()));
            // Seller seals are on by default when there is no company. If the first owner name is
            // blank, no seller seal is made.
            boolean ownerSeal = company == null || company.isOwnerSealEnabled();
            byte[] sellerSealBytes = ownerSeal && !ownerName.isBlank()
                    ? dalmelia.cexport.api.process.print.SealImageGenerator.generate(ownerName) : null;
            PDImageXObject sellerImg = sellerSealBytes != null
                    ? PDImageXObject.createFromByteArray(doc, sellerSealBytes, "seller_seal.png") : null;

            // 바이어 도장 — 원매수인(shipper) 업로드 도장 우선, 없으면 회사 도장(AGENCY 제외). 정규화해 사용
            byte[] stampBytes = null;
            // The shipper's uploaded stamp takes priority. Its bytes go through
            // StampImageUtil.normalize before they are embedded.
            if (vehicle.getShipper() != null && vehicle.getShipper().getStampImageKey() != null) {
                stampBytes = StampImageUtil.normalize(s3Upload.download(vehicle.getShipper().getStampImageKey()));
            }
            // The company stamp is tried only when the shipper gave no usable stamp and the
            // company is not of type AGENCY.
            if ((stampBytes == null || stampBytes.length == 0) && company != null
                    && company.getType() != CompanyType.AGENCY && company.getStampImageKey() != null) {
                stampBytes = StampImageUtil.normalize(s3Upload.download(company.getStampImageKey()));
            }
            PDImageXObject buyerImg = stampBytes != null && stampBytes.length > 0
                    ? PDImageXObject.createFromByteArray(doc, stampBytes, "buyer_seal.png") : null;

            // The stream appends to the existing page content with compression on, and resets the
            // graphics context so earlier transforms cannot shift the stamp coordinates.
            try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                // Each stamp is drawn as a 24 x 24 point square; its x and y are the lower-left
                // corner.
                float stampSize = 24f;

                if (direct) {
                    // PDF 좌표계(좌하단 원점) 기준 셀러/바이어 서명 위치
                    if (sellerImg != null) cs.drawImage(sellerImg, 231, DIRECT_SIGN_Y, stampSize, stampSize);
                    // Either stamp is skipped on its own when its image is null, so a PDF may
                    // carry only one seal or none.
                    if (buyerImg != null) cs.drawImage(buyerImg, 538, DIRECT_SIGN_Y, stampSize, stampSize);
                } else {
                    // The top positions are offsets from the page's top-right corner, so they
                    // follow the page size. The bottom pair further down uses fixed y values from
                    // the bottom edge.
                    float topX = pageWidth - 100;      // 양도인/양수인 우측 상단 도장 x (상단 2곳 공통)
                    float topSellerY = pageHeight - 128; // 양도인 도장 y
                    float topBuyerY = pageHeight - 152;  // 양수인 도장 y
                    if (sellerImg != null) cs.drawImage(sellerImg, topX, topSellerY, stampSize, stampSize); // 양도인 도장 1
                    if (buyerImg != null) cs.drawImage(buyerImg, topX, topBuyerY, stampSize, stampSize);   // 양수인 도장 1

                    // 하단 2곳 (y 고정)
                    float bottomX = pageWidth - 120;     // 아래 2곳 공통 x
                    float bottom1Y = 222;                // 하단 도장 1 y
                    float bottom2Y = 175;                // 하단 도장 2 y
                    if (sellerImg != null) cs.drawImage(sellerImg, bottomX, bottom1Y, stampSize, stampSize); // 하단 도장 1 (셀러)
                    if (buyerImg != null) cs.drawImage(buyerImg, bottomX, bottom2Y, stampSize, stampSize);  // 하단 도장 2 (바이어)
                }
            }

            // The document is saved again even when no image was drawn.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } catch (Exception e) {
            // Swallowing the error here lets generate still return a usable contract, without
            // seals, when a download or image decode fails.
            log.warn("[MaemaeContractPdfGenerator] 도장 오버레이 실패 vehicleId={}: {}", vehicle.getId(), e.getMessage());
            return pdfBytes;
        }
    }

    /**
     * 쉼표로 구분된 공동명의 ownerName(괄호 안 지분 % 포함 가능)을
     * PDF 양식용 "A, B, C" 형식으로 변환.
     * - 빈 토큰은 건너뛰고 괄호 % 정보는 제거
     */
    private static String formatJointOwnerName(String raw) {
        if (raw == null || raw.isBlank()) return "";
        // Example: "홍길동(60%), ,김철수 (40%)" becomes "홍길동, 김철수". Blank tokens disappear, and the
        // separator is added only between kept names.
        String[] parts = raw.split(",");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            String name = stripPercent(p);
            if (name.isEmpty()) continue;  // 빈 토큰 스킵
            if (sb.length() > 0) sb.append(", ");
            sb.append(name);
        }
        return sb.toString();
    }

    /** ownerName 의 첫 명의자 (셀러 도장 생성용, % 정보 제거). */
    private static String primaryOwnerName(String raw) {
        if (raw == null || raw.isBlank()) return "";
        // Only the text before the first comma is used. A leading comma yields "", which makes
        // overlaySeals skip the seller seal.
        String[] parts = raw.split(",");
        return stripPercent(parts[0]);
    }

    /** "이름(49%)" → "이름" / "이름 (50%)" → "이름" */
    private static String stripPercent(String s) {
        if (s == null) return "";
        // The pattern only removes parentheses that contain a '%', together with the whitespace
        // around them. "이름(법인)" is left as it is.
        return s.replaceAll("\\s*\\([^)]*%[^)]*\\)\\s*", "").trim();
    }

    /**
     * Joins make and model with one space and drops whichever side is blank, so "현대" plus a blank
     * model gives "현대".
     */
    private static String buildVehicleDesc(Vehicle vehicle) {
        String make = safe(vehicle.getMake());
        String model = safe(vehicle.getModel());
        if (make.isBlank() && model.isBlank()) return "";
        if (make.isBlank()) return model;
        if (model.isBlank()) return make;
        return make + " " + model;
    }

    /** "{한글금액} ({숫자})" — 금액이 없거나 0이면 빈문자열 */
    private static String amountText(BigDecimal amount) {
        // Zero and null both give an empty string. Example: 5000000 becomes "오백만 (5,000,000)".
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) return "";
        String korean = toKoreanAmount(amount);
        return korean.isEmpty() ? "" : korean + " (" + formatAmount(amount) + ")";
    }

    private static String dateText(LocalDate date) {
        // With no date, a blank line with spaces for handwritten year, month and day is printed
        // instead.
        return date != null ? date.format(CONTRACT_DATE_FMT) : "    년   월   일";
    }

    /** 계약금+중도금합계+잔금이 매매대금(PRICE)과 정확히 일치하면 true.
     *  합계가 0이거나 매매대금이 없으면(0 포함) 역시 true. */
    private static boolean splitMatchesTotal(Vehicle vehicle, BigDecimal contractAmount) {
        // Null parts count as zero. Example: 5,000,000 deposit plus 0 interim plus 43,000,000
        // balance equals a 48,000,000 price, so the result is true.
        BigDecimal sum = nz(vehicle.getDepositAmount())
                .add(nz(interimTotal(vehicle)))
                .add(nz(vehicle.getRemainderAmount()));
        // With no split recorded, or no price to check against, the fields are still written.
        // amountText then leaves the zero or null amounts blank.
        if (sum.signum() == 0) return true;
        if (contractAmount == null || contractAmount.signum() == 0) return true;
        return sum.compareTo(contractAmount) == 0;
    }

    private static BigDecimal nz(BigDecimal v) { return v != null ? v : BigDecimal.ZERO; }

    /** 중도금 합계 — timeline(VehicleInterimPayment)이 있으면 금액 합, 없으면 단일 interimAmount. */
    private static BigDecimal interimTotal(Vehicle vehicle) {
        // Interim payment entries with a null amount are skipped. An empty list falls back to the
        // single interimAmount, which may be null.
        if (vehicle.getInterimPayments() != null && !vehicle.getInterimPayments().isEmpty()) {
            return vehicle.getInterimPayments().stream()
                    .map(dalmelia.cexport.domain.vehicle.VehicleInterimPayment::getAmount)
                    .filter(java.util.Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return vehicle.getInterimAmount();
    }

    /** 중도금 날짜 표기용 — timeline이면 가장 최근 지급일, 없으면 interimPaidAt. */
    private static LocalDate interimLastPaidAt(Vehicle vehicle) {
        if (vehicle.getInterimPayments() != null && !vehicle.getInterimPayments().isEmpty()) {
            // The latest non-null paid date wins. If every entry's date is null, interimPaidAt is
            // used instead.
            return vehicle.getInterimPayments().stream()
                    .map(dalmelia.cexport.domain.vehicle.VehicleInterimPayment::getPaidAt)
                    .filter(java.util.Objects::nonNull)
                    .max(LocalDate::compareTo)
                    .orElse(vehicle.getInterimPaidAt());
        }
        return vehicle.getInterimPaidAt();
    }

    private static String formatAmount(BigDecimal amount) {
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) return "";
        NumberFormat fmt = NumberFormat.getNumberInstance(Locale.KOREA);
        // The fraction is dropped through longValue before formatting, and Locale.KOREA groups
        // digits with commas.
        return fmt.format(amount.longValue());
    }

    /**
     * Null becomes "" and other values are trimmed, so later isBlank and isEmpty checks see clean
     * text.
     */
    private static String safe(String v) { return v != null ? v.trim() : ""; }

    private static String esc(String s) {
        if (s == null || s.isEmpty()) return "";
        // '&' is replaced first, so the '&' in the entities added later is not escaped a second
        // time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 금액 → 한글 금액 표기.
     * 예: 48_000_000 → "사천팔백만", 105_000_000 → "일억오백만", 30_500_000 → "삼천오십만"
     */
    private static String toKoreanAmount(BigDecimal amount) {
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) return "";
        long n = amount.longValue();
        // Negative amounts also give an empty string, and so does anything whose whole part is
        // zero.
        if (n <= 0) return "";

        String[] digits = {"", "일", "이", "삼", "사", "오", "육", "칠", "팔", "구"};
        String[] units4 = {"", "십", "백", "천"};
        // 산출 단위
        long eok = (n / 100_000_000L);
        long man = (n % 100_000_000L) / 10_000L;
        long rest = n % 10_000L;

        StringBuilder sb = new StringBuilder();
        // Groups that are zero are left out entirely, so 30500000 gives only the 만 group, "삼천오십만".
        if (eok > 0) sb.append(group4Ko(eok, digits, units4)).append("억");
        if (man > 0) sb.append(group4Ko(man, digits, units4)).append("만");
        if (rest > 0) sb.append(group4Ko(rest, digits, units4));
        return sb.toString();
    }

    /** 1~9999 사이 4자리 그룹을 한글로 (천·백·십 자리의 1은 일 생략). */
    private static String group4Ko(long n, String[] digits, String[] units4) {
        StringBuilder sb = new StringBuilder();
        long d3 = n / 1000;
        long d2 = (n % 1000) / 100;
        long d1 = (n % 100) / 10;
        long d0 = n % 10;
        // A 1 in the thousands, hundreds or tens place prints only the unit. A 1 in the ones place
        // prints "일", so 1 gives "일" but 10 gives "십".
        if (d3 > 0) { sb.append(d3 == 1 ? "천" : digits[(int) d3] + "천"); }
        if (d2 > 0) { sb.append(d2 == 1 ? "백" : digits[(int) d2] + "백"); }
        if (d1 > 0) { sb.append(d1 == 1 ? "십" : digits[(int) d1] + "십"); }
        if (d0 > 0) { sb.append(digits[(int) d0]); }
        return sb.toString();
    }
}
