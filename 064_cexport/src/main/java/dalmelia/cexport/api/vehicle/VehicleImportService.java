/*
 * Reads vehicle rows from an uploaded spreadsheet laid out by the fixed Korean template, turns
 * each row into a vehicle creation request plus optional ledger and vehicle update requests, and
 * records an OK, SKIP or ERROR result for each row. importExcel drives the loop: it rejects files
 * over the row limit, skips plates or VINs already in the company or earlier in the same file, and
 * parses every column before writing anything. Only when commit is true does it call the vehicle
 * and ledger services. Name lookups turn shipper, supplier and buyer names into ids through the
 * repositories. buildTemplate writes the same header list and a matching example row as an .xlsx,
 * so uploads and the template share one column definition.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.ledger.LedgerService;
import dalmelia.cexport.api.ledger.dto.request.LedgerVehicleUpdateRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleCreateRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleUpdateRequest;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.excel.ImportExcelReader;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.SupplierRepository;
import dalmelia.cexport.repository.VehicleRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 엑셀 일괄 차량 등록.
 *
 * <p>고정 양식 템플릿의 한글 헤더를 읽어 행마다 차량을 등록합니다. 미리보기(commit=false)와
 * 실제 등록(commit=true)은 같은 경로를 탑니다. 행마다 따로 처리해 한 행이 실패해도 나머지 행은
 * 계속 처리되며, 이미 등록된 차량은 오류가 아니라 SKIP 으로 분류합니다.
 * 가져온 행 수가 {@value #MAX_ROWS} 를 넘으면 파일 단위로 거절합니다.</p>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VehicleImportService {

    /** 한 번에 가져올 수 있는 최대 행 수. 넘으면 부분 처리 없이 파일 단위로 거절. */
    private static final int MAX_ROWS = 300;

    /** ISO 날짜 형식. */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE;

    /** 템플릿 헤더 = 업로드 엑셀이 전제하는 고정 양식(한글 칼럼명으로 필드를 찾음). */
    private static final String[] TEMPLATE_HEADERS = {
            "화주", "차량번호", "차대번호", "차량명", "연식",
            "차주유형", "거래구분", "색상", "연료", "배기량(cc)",
            "주행거리(km)", "차종", "용도", "원동기 형식", "최초등록일",
            "제작연월", "승차정원", "중량(kg)", "길이(mm)", "너비(mm)",
            "높이(mm)", "최대적재량(kg)", "출력", "형식승인번호", "변속기",
            "차주명", "차주 주소", "차주 주민(법인)번호",
            "매입처", "매입일", "매입금액(원)", "말소일", "면장일", "면장번호", "수출일", "저당건수", "압류건수", "비고", "담당자", "위탁료",
            "매입 계약금", "매입 중도금", "매입 잔금",
            "매입 계약금일", "매입 중도금일", "매입 잔금일",
            "신고가격", "세금환급 신고월", "선지급금 회수", "선지급금 회수 계좌",
            "바이어", "매출통화", "매출환율", "매출금액(원)",
            "매출 계약금", "매출 중도금", "매출 잔금",
            "매출 계약금일", "매출 중도금일", "매출 잔금일",
            "부가비용1 항목", "부가비용1 금액", "부가비용1 지급일", "부가비용1 은행", "부가비용1 환급가능",
            "부가비용2 항목", "부가비용2 금액", "부가비용2 지급일", "부가비용2 은행", "부가비용2 환급가능",
            "부가비용3 항목", "부가비용3 금액", "부가비용3 지급일", "부가비용3 은행", "부가비용3 환급가능",
            "부가비용4 항목", "부가비용4 금액", "부가비용4 지급일", "부가비용4 은행", "부가비용4 환급가능"
    };

    /** 부가비용 슬롯 개수 — 항목·금액·지급일·은행·환급가능 칼럼 묶음을 고정 개수로 제공. */
    private static final int EXTRA_COST_SLOTS = 4;

    /** 템플릿 예시 1행의 셀 값 — TEMPLATE_HEADERS 와 인덱스가 1:1. */
    private static final String[] TEMPLATE_EXAMPLE = {
            "한국자동차수출(주)", "12가1234", "KMHLN41EETU100900", "아반떼", "2020",
            "개인", "수출", "흰색", "가솔린", "1591",
            "45000", "승용자동차", "자가용", "G4FG", "2020-03-15",
            "2020-02", "5", "1250", "4620", "1800",
            "1440", "", "97kW", "", "자동",
            "홍길동", "서울시 강남구 테헤란로 123", "900101-1234567",
            "", "2026-01-10", "12000000", "", "", "", "", "0", "0", "",
            "김민지", "", "1000000", "2000000", "9000000",
            "2026-01-05", "2026-01-08", "2026-01-10",
            "11500000", "2026-01", "500000", "사업자",
            "ABC TRADING", "USD", "1350.5", "13505000",
            "3000", "2000", "5000", "2026-02-01", "2026-02-10", "2026-02-20",
            "탁송비", "150000", "2026-01-12", "국민은행", "Y",
            "고정비 및 말소", "300000", "2026-01-15", "국민은행", "Y",
            "구전(이승민)", "350000", "2026-01-15", "사업자", "N",
            "", "", "", "", ""
    };

    /** 매출 계약금·중도금·잔금 헤더에 붙는 메모. */
    private static final String SALE_UNIT_NOTE =
            "매출통화 단위로 적습니다. 매출통화가 USD 면 달러(센트 없이 정수), 비우면 원.";

    /** 헤더 셀 메모 — 헤더에 마우스를 올리면 보이는 입력 안내. */
    private static final Map<String, String> HEADER_NOTES = Map.of(
            "매출통화",
            "KRW·USD·EUR·JPY·CNY 중 하나(비우면 KRW). 매출통화가 USD 면 매출 계약금·중도금·잔금은 달러, 매출금액(원)은 원화 총액으로 적습니다.",
            "매출환율",
            "외화 1단위당 원화(예: 1350.5). 외화 매출이면 필수. 소수 4자리까지 쓰고 넘는 자리는 버립니다.",
            "매출금액(원)",
            "원화 총매출. 외화 매출이어도 원화 총액(외화 판매가 × 환율)으로 적습니다. 미수금 = 매출금액(원) − 받은 금액 × 환율. 받은 금액 × 환율보다 작으면(달러를 적은 경우) 오류로 돌려줍니다.",
            "매출 계약금", SALE_UNIT_NOTE,
            "매출 중도금", SALE_UNIT_NOTE,
            "매출 잔금", SALE_UNIT_NOTE,
            "세금환급 신고월",
            "세금환급을 신고할 달(예: 2025-09). 비우면 매입일(없으면 등록일) 기준으로 잡힙니다.",
            "위탁료",
            "화주에게 이 차 1대로 받는 위탁료(원, 정수). 비우면 화주에 등록된 건별 위탁료가 들어갑니다."
    );

    /** 매출 입력 허용 통화. */
    private static final java.util.Set<String> SALE_CURRENCIES =
            java.util.Set.of("KRW", "USD", "EUR", "JPY", "CNY");

    /** 매출환율 소수 자릿수. */
    private static final int SALE_RATE_SCALE = 4;

    /** 면장번호 길이 상한. */
    private static final int CERT_NO_MAX = 50;

    /** 비고 길이 상한. */
    private static final int REMARK_MAX = 1000;

    /**
     * 세금환급 신고월 허용 형식 — 연(4자리) 뒤에 "-"·"/" 와 한두 자리 월,
     * 또는 마침표(생략 가능)와 두 자리 월.
     */
    private static final Pattern TAX_REFUND_MONTH =
            Pattern.compile("(\\d{4})(?:[-/](\\d{1,2})|\\.?(\\d{2}))");

    /**
     * The nine final fields are filled by the Lombok-generated constructor. The Validator checks
     * the create request, the ObjectMapper turns payload maps into request DTOs, and the reader
     * supplies the cell parsing and error-message formatting used throughout.
     */
    private final VehicleService vehicleService;
    private final Validator validator;
    private final LedgerService ledgerService;
    private final BuyerRepository buyerRepository;
    private final VehicleRepository vehicleRepository;
    private final ShipperRepository shipperRepository;
    private final SupplierRepository supplierRepository;
    private final ObjectMapper objectMapper;
    private final ImportExcelReader reader;

    /** 행 1건의 처리 결과(OK/SKIP/ERROR). */
    public record RowResult(int row, String plateNo, String vin, String status, String message) {}

    /**
     * 업로드 결과.
     *
     * @param committed DB에 실제 반영됐는지(false = 미리보기)
     * @param total     엑셀 데이터 행 총수
     * @param ok        등록 성공한(또는 미리보기에서 등록 가능한) 행 수
     * @param skipped   기등록(중복) 행 수 — 오류가 아니라 안내
     * @param failed    필수 누락·형식 오류 등으로 실패한 행 수
     * @param rows      행별 상세
     */
    public record ImportResult(boolean committed, int total, int ok, int skipped, int failed,
                               List<RowResult> rows) {}

    /**
     * 엑셀 업로드 일괄 차량 등록.
     *
     * @param commit false = 미리보기(DB 무변경), true = 실제 등록
     */
    public ImportResult importExcel(Long companyId, MultipartFile file, boolean commit) {
        // The full template header set goes to the reader as the known columns, and the four names
        // below go to it as the mandatory ones.
        List<Map<String, String>> rows = reader.readRows(file, java.util.Set.of(TEMPLATE_HEADERS),
                // 반드시 있어야 하는 헤더 — 화주/차량번호/차대번호/차주유형
                List.of("화주", "차량번호", "차대번호", "차주유형"));
        // The size check runs before the loop, so an oversized file produces no partial results
        // and, on commit, writes nothing; 301 data rows, for example, throw at once.
        if (rows.size() > MAX_ROWS) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "한 번에 " + MAX_ROWS + "행까지만 가져올 수 있습니다. 파일을 나눠주세요. (현재 " + rows.size() + "행)");
        }

        List<RowResult> results = new ArrayList<>(rows.size());
        // Each loop pass adds one RowResult and increments the matching counter, so the three
        // counters split the rows by outcome.
        int ok = 0, skipped = 0, failed = 0;
        // 이 파일에서 앞 행이 이미 등록(미리보기면 등록 가능)한 차대번호·차량번호
        Set<String> seenVins = new HashSet<>();
        // These sets catch repeats within one file and are filled only after a row succeeds. In
        // preview, a second row with the same VIN is therefore reported as SKIP even though the
        // first was never saved, which matches what a commit would do. A row that ended in ERROR
        // adds nothing, so a later copy of it is processed again.
        Set<String> seenPlates = new HashSet<>();

        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> row = rows.get(i);
            // 엑셀 행 번호 — 헤더가 1행이라 기본값은 i + 2
            int rowNo = reader.rowNumber(row, i + 2);
            // Plate and VIN are trimmed here only for the duplicate checks and the result row; a
            // missing column becomes an empty string rather than null.
            String plateNo = row.getOrDefault("차량번호", "").trim();
            String vin = row.getOrDefault("차대번호", "").trim();

            try {
                // 중복은 에러가 아니라 SKIP — 같은 파일을 다시 올려도 안전해야 함
                String skipReason = checkDuplicate(companyId, plateNo, vin);
                // The in-file checks run only when the database check found nothing, and the VIN
                // check wins over the plate check, following the same order as checkDuplicate.
                // Empty strings never match because only non-blank values are added to the sets.
                if (skipReason == null && seenVins.contains(vin)) {
                    skipReason = "이미 등록된 차대번호입니다.";
                } else if (skipReason == null && seenPlates.contains(plateNo)) {
                    skipReason = "이미 등록된 차량번호입니다.";
                }
                if (skipReason != null) {
                    results.add(new RowResult(rowNo, plateNo, vin, "SKIP", skipReason));
                    skipped++;
                    continue;
                }

                // All parsing happens before the commit branch: the payload, dates, certificate
                // number and money columns are each validated first. A bad value anywhere in the
                // row makes it ERROR without creating a vehicle, and preview reports the same
                // errors a commit would.
                Map<String, Object> payload = toCreatePayload(companyId, row);
                PipelineDates dates = parsePipelineDates(row);
                String certNo = parseCertNo(row);
                Financials money = parseFinancials(companyId, row);

                // convertValue maps payload keys onto VehicleCreateRequest fields; keys dropped
                // for being blank stay unset, and the Validator then reports any constraint the
                // request still breaks.
                VehicleCreateRequest req = objectMapper.convertValue(payload, VehicleCreateRequest.class);
                validateRequired(req);

                if (commit) {
                    // The follow-up calls below update this same vehicle, so they need the new id.
                    Long id = vehicleService.createVehicle(companyId, req);
                    // 말소일·면장일·수출일·면장번호는 하나라도 있을 때만 따로 반영
                    if (dates.any() || certNo != null) {
                        vehicleService.applyImportDates(companyId, id, dates.malso(), dates.cert(), dates.exported(), certNo);
                    }
                    // A failure here leaves the vehicle created, so the row becomes ERROR with a
                    // message telling the user which values to enter by hand. This throw also
                    // skips the seen-set updates below, so a later row with the same VIN is caught
                    // only by the database check.
                    try {
                        applyFinancials(companyId, id, money);
                    } catch (Exception lockRaised) {
                        log.warn("[VehicleImport] {}행 금액 반영 실패 plateNo={}: {}", rowNo, plateNo, lockRaised.toString());
                        // 차량은 이미 등록된 상태 — 금액만 빠졌다는 사실을 행 오류로 알림
                        throw new BusinessException(ErrorCode.INVALID_INPUT,
                                "차량은 등록됐지만 금액 반영에 실패했습니다. 금액·신고월·비고는 화면에서 직접 입력해 주세요. ("
                                        + reader.messageOf(lockRaised) + ")");
                    }
                }
                // Only rows that reach this point, either previewable or actually created, are
                // remembered for in-file duplicate detection.
                if (StringUtils.hasText(vin)) {
                    seenVins.add(vin);
                }
                if (StringUtils.hasText(plateNo)) {
                    seenPlates.add(plateNo);
                }
                // The OK message is the buyer notice from parseFinancials, which is null when the
                // buyer was found or not given.
                results.add(new RowResult(rowNo, plateNo, vin, "OK", money.notice()));
                ok++;
            } catch (BusinessException e) {
                // Business errors carry user-facing text, so their message is passed through
                // unchanged.
                results.add(new RowResult(rowNo, plateNo, vin, "ERROR", e.getMessage()));
                failed++;
            } catch (Exception e) {
                // 예외 원문은 로그로만 남기고 응답 메시지는 reader.messageOf 로 만든다
                log.warn("[VehicleImport] {}행 처리 실패 plateNo={}: {}", rowNo, plateNo, e.toString());
                results.add(new RowResult(rowNo, plateNo, vin, "ERROR", reader.messageOf(e)));
                failed++;
            }
        }

        log.info("[VehicleImport] companyId={}, commit={}, 총 {}행 → 성공 {} / 건너뜀 {} / 실패 {}",
                companyId, commit, rows.size(), ok, skipped, failed);
        // committed echoes the flag, so a preview result reports false even when every row is OK.
        return new ImportResult(commit, rows.size(), ok, skipped, failed, results);
    }

    /** 샘플 템플릿 .xlsx 바이트 생성. */
    public byte[] buildTemplate() {
        // Try-with-resources closes both the workbook and the byte stream; the bytes are taken
        // inside the block, so the returned array holds the complete written file.
        try (Workbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("차량");
            // One bold style is created and shared by every header cell instead of creating a
            // style per cell.
            CellStyle head = wb.createCellStyle();
            Font bold = wb.createFont();
            bold.setBold(true);
            head.setFont(bold);
            // A single drawing for the sheet holds all cell notes, so it is created once before
            // the loop and reused for each note.
            org.apache.poi.ss.usermodel.Drawing<?> drawing = sheet.createDrawingPatriarch();
            org.apache.poi.ss.usermodel.CreationHelper helper = wb.getCreationHelper();

            Row h = sheet.createRow(0);
            for (int i = 0; i < TEMPLATE_HEADERS.length; i++) {
                Cell c = h.createCell(i);
                c.setCellValue(TEMPLATE_HEADERS[i]);
                c.setCellStyle(head);
                // Width is in 1/256 of a character, with a floor of 12 characters. For "화주" (2
                // chars), max(12, 8) = 12 gives 3072; for "부가비용1 환급가능" (10 chars), max(12, 16) =
                // 16 gives 4096.
                sheet.setColumnWidth(i, Math.max(12, TEMPLATE_HEADERS[i].length() + 6) * 256);
                // 셀 메모 — 헤더에 마우스를 올리면 보이는 입력 안내
                String note = HEADER_NOTES.get(TEMPLATE_HEADERS[i]);
                // Only headers listed in HEADER_NOTES get a note; the other columns have none.
                if (note != null) {
                    org.apache.poi.ss.usermodel.ClientAnchor anchor = helper.createClientAnchor();
                    // The anchor makes the note box span from the header cell four columns right
                    // and five rows down, which sets the popup's size.
                    anchor.setCol1(i);
                    anchor.setCol2(i + 4);
                    anchor.setRow1(0);
                    anchor.setRow2(5);
                    org.apache.poi.ss.usermodel.Comment comment = drawing.createCellComment(anchor);
                    comment.setString(helper.createRichTextString(note));
                    c.setCellComment(comment);
                }
            }
            // The example row sits directly under the headers. TEMPLATE_EXAMPLE and
            // TEMPLATE_HEADERS both have 80 entries, so each example value lands under its own
            // header.
            Row ex = sheet.createRow(1);
            for (int i = 0; i < TEMPLATE_EXAMPLE.length; i++) {
                ex.createCell(i).setCellValue(TEMPLATE_EXAMPLE[i]);
            }
            wb.write(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "템플릿 생성에 실패했습니다.", e);
        }
    }

    // ──────────────────────────────────────── 행 처리

    /** 차대번호 → 차량번호 순으로 이 회사 기등록 여부를 확인 — 중복이면 건너뛰는 사유 메시지. */
    private String checkDuplicate(Long companyId, String plateNo, String vin) {
        // Blank values skip the query, so a row with neither VIN nor plate is not treated as a
        // duplicate here and is left to the later required-field checks.
        if (StringUtils.hasText(vin) && vehicleRepository.findByCompanyIdAndVin(companyId, vin).isPresent()) {
            return "이미 등록된 차대번호입니다.";
        }
        if (StringUtils.hasText(plateNo) && vehicleRepository.existsByCompanyIdAndPlateNo(companyId, plateNo)) {
            return "이미 등록된 차량번호입니다.";
        }
        // null means no duplicate; the caller treats any non-null return as a SKIP reason.
        return null;
    }

    /** 엑셀 행 → {@link VehicleCreateRequest} 로 변환할 페이로드 맵. null·빈 값은 빼 둡니다. */
    private Map<String, Object> toCreatePayload(Long companyId, Map<String, String> row) {
        Map<String, Object> p = new LinkedHashMap<>();
        // resolveShipperId throws when the name is blank or unknown, so an unmatched shipper makes
        // the row ERROR before any other column is read.
        p.put("shipperId", resolveShipperId(companyId, reader.text(row, "화주")));
        // 매입처 — 적었으면 이름으로 찾고, 비우면 넣지 않음
        String supplierName = reader.text(row, "매입처");
        if (StringUtils.hasText(supplierName)) {
            p.put("supplierId", resolveSupplierId(companyId, supplierName));
        }
        p.put("plateNo", reader.require(row, "차량번호"));
        String vin = reader.require(row, "차대번호");
        // 차대번호는 정확히 17자여야 함
        if (vin.length() != 17) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "차대번호는 17자여야 합니다. (현재 " + vin.length() + "자: " + vin + ")");
        }
        p.put("vin", vin);
        p.put("model", reader.require(row, "차량명"));
        p.put("year", reader.intOf(row, "연식"));
        // The owner type must be present and must map to a known key; ownerTypeKey throws for
        // anything else.
        p.put("ownerType", ownerTypeKey(reader.require(row, "차주유형")));
        // 거래구분 — 내수/domestic 이면 domestic, 그 외(빈값 포함)는 export
        p.put("tradeType", tradeTypeKey(reader.text(row, "거래구분")));
        p.put("color", reader.text(row, "색상"));
        p.put("fuelType", reader.text(row, "연료"));
        p.put("displacement", reader.intOf(row, "배기량(cc)"));
        p.put("mileage", reader.intOf(row, "주행거리(km)"));
        p.put("carType", reader.text(row, "차종"));
        p.put("vehicleUse", reader.text(row, "용도"));
        p.put("engineType", reader.text(row, "원동기 형식"));
        // Date and number cells go through the reader's typed helpers, so the payload already
        // holds converted values for convertValue.
        p.put("firstRegistratedAt", reader.dateOf(row, "최초등록일"));
        p.put("manufactureYearMonth", reader.text(row, "제작연월"));
        p.put("seating", reader.intOf(row, "승차정원"));
        p.put("weightKg", reader.intOf(row, "중량(kg)"));
        p.put("lengthMm", reader.intOf(row, "길이(mm)"));
        p.put("widthMm", reader.intOf(row, "너비(mm)"));
        p.put("heightMm", reader.intOf(row, "높이(mm)"));
        p.put("maxLoadKg", reader.intOf(row, "최대적재량(kg)"));
        p.put("power", reader.text(row, "출력"));
        p.put("approvalNo", reader.text(row, "형식승인번호"));
        p.put("transmission", reader.text(row, "변속기"));
        p.put("ownerName", reader.text(row, "차주명"));
        p.put("ownerAddress", reader.text(row, "차주 주소"));
        p.put("ownerSsn", reader.text(row, "차주 주민(법인)번호"));
        p.put("purchasedAt", reader.dateOf(row, "매입일"));
        p.put("purchaseAmount", reader.decimalOf(row, "매입금액(원)"));
        p.put("mortgageCount", reader.intOf(row, "저당건수"));
        p.put("seizureCount", reader.intOf(row, "압류건수"));
        // Removing null and empty-string values means absent columns leave their request fields
        // unset instead of binding empty text; LinkedHashMap keeps the keys in insertion order.
        p.values().removeIf(v -> v == null || "".equals(v));
        return p;
    }

    /** 말소일·면장일·수출일 — 등록 요청과 별도로 applyImportDates 로 반영합니다. */
    private PipelineDates parsePipelineDates(Map<String, String> row) {
        // The three dates are parsed to LocalDate here, so a malformed value fails the row before
        // the vehicle is created.
        return new PipelineDates(
                parse(reader.dateOf(row, "말소일")),
                parse(reader.dateOf(row, "면장일")),
                parse(reader.dateOf(row, "수출일")));
    }

    private LocalDate parse(String iso) {
        // LocalDate.parse accepts only ISO yyyy-MM-dd text; any other text throws
        // DateTimeParseException, which the row loop's generic handler turns into ERROR.
        return iso == null ? null : LocalDate.parse(iso);
    }

    /** 면장번호 — 공백(전각 공백·줄바꿈 없는 공백 포함)을 지우고, 상한을 넘으면 거절합니다. */
    private String parseCertNo(Map<String, String> row) {
        String raw = reader.text(row, "면장번호");
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        // All whitespace, including ideographic space U+3000 and no-break space U+00A0, is removed
        // before the length check; "AB 12 34", for example, becomes "AB1234".
        String certNo = raw.replaceAll("[\\s\u3000\u00A0]", "");
        // A cell holding only no-break spaces passes hasText, since Character.isWhitespace does
        // not count U+00A0, but it ends up empty here and is treated as absent.
        if (certNo.isEmpty()) {
            return null;
        }
        // The limit applies to the cleaned value, while the message shows the raw cell so the user
        // can find it.
        if (certNo.length() > CERT_NO_MAX) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "면장번호는 " + CERT_NO_MAX + "자까지 넣을 수 있습니다. (현재 "
                            + certNo.length() + "자: " + raw + ")");
        }
        return certNo;
    }

    // ──────────────────────────────────────── 이름 → id 해소

    /** 화주명 → shipperId(활성 화주 중 이름이 같은 첫 번째). 없으면 거절. */
    private Long resolveShipperId(Long companyId, String name) {
        if (!StringUtils.hasText(name)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "화주는 필수입니다.");
        }
        // Only active shippers match, and when several share a name the repository's first result
        // is used.
        return shipperRepository.findFirstByCompanyIdAndNameAndActiveTrue(companyId, name)
                .map(Shipper::getId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND,
                        "화주 '" + name + "' 를 찾을 수 없습니다. 화주를 먼저 등록해주세요."));
    }

    /** 매입처명 → supplierId(활성 여부는 보지 않음). 없으면 거절. */
    private Long resolveSupplierId(Long companyId, String name) {
        // Unlike the shipper lookup, this one also matches inactive suppliers.
        return supplierRepository.findFirstByCompanyIdAndName(companyId, name)
                .map(Supplier::getId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND,
                        "매입처 '" + name + "' 를 찾을 수 없습니다. 거래처를 먼저 등록해주세요."));
    }

    /** 거래구분 한글 → 엔티티 키. "내수"/domestic → domestic, 그 외(null·빈값 포함) export. */
    private String tradeTypeKey(String ko) {
        if (ko == null) {
            return "export";
        }
        String v = ko.trim();
        // "내수" after trimming, or "domestic" in any case, maps to domestic; any other text,
        // including a typo, becomes export rather than an error.
        return ("내수".equals(v) || "domestic".equalsIgnoreCase(v)) ? "domestic" : "export";
    }

    /** "개인사업자(일반·세금계산서)" 같은 한글 → 엔티티 키(공백 무시). */
    private String ownerTypeKey(String ko) {
        // All whitespace is removed first, so "개인 사업자(간이)" matches "개인사업자(간이)". Two business types
        // accept either a middle dot or a hyphen inside the parentheses, and an unknown value
        // throws with the original text.
        return switch (ko.replaceAll("\\s", "")) {
            case "개인" -> "personal";
            case "개인사업자(일반·세금계산서)", "개인사업자(일반-세금계산서)" -> "sole_tax";
            case "개인사업자(일반·비사업용)", "개인사업자(일반-비사업용)" -> "sole_waste";
            case "개인사업자(면세)" -> "sole_exempt";
            case "개인사업자(간이)" -> "sole_simple";
            case "개인사업자(증빙불가)" -> "sole_noproof";
            case "법인사업자(영리)" -> "corp_profit";
            case "법인사업자(비영리)" -> "corp_nonprofit";
            case "개인사업자(영세율)" -> "sole_zero";
            case "법인(영세율)", "법인사업자(영세율)" -> "corp_zero";
            case "폐차" -> "scrap";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "차주유형을 알 수 없습니다: " + ko);
        };
    }

    // ──────────────────────────────────────── 금액 반영

    /** 등록된 차량에 차량 수정 요청과 원장 수정 요청을 각각(있을 때만) 반영합니다. */
    private void applyFinancials(Long companyId, Long vehicleId, Financials f) {
        // Each request is null when its columns were all blank, so only parts with data are sent;
        // the vehicle update runs before the ledger update.
        if (f.vehicle() != null) {
            vehicleService.updateVehicle(companyId, vehicleId, f.vehicle(), true);
        }
        if (f.ledger() != null) {
            ledgerService.updateLedgerVehicle(companyId, vehicleId, f.ledger());
        }
    }

    /**
     * 행의 금액 관련 칼럼을 모읍니다 — 매입·매출·신고가격·세금환급 신고월·비고·바이어·부가비용은
     * {@link LedgerVehicleUpdateRequest} 로, 담당자·선지급금 회수·위탁료는
     * {@link VehicleUpdateRequest} 로. 바이어를 못 찾으면 거절하지 않고 안내 메시지만 남깁니다.
     */
    private Financials parseFinancials(Long companyId, Map<String, String> row) {
        // Keys in this map mirror LedgerVehicleUpdateRequest property names, and put drops null or
        // empty values so untouched columns stay out of the request.
        Map<String, Object> ledger = new LinkedHashMap<>();
        put(ledger, "depositAmount", reader.decimalOf(row, "매입 계약금"));
        BigDecimal interim = reader.decimalOf(row, "매입 중도금");
        // A purchase interim amount becomes a one-element interimPayments list, and only when it
        // is positive; a zero or negative value is dropped without error.
        if (interim != null && interim.signum() > 0) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("amount", interim);
            put(item, "paidAt", reader.dateOf(row, "매입 중도금일"));
            ledger.put("interimPayments", List.of(item));
        }
        put(ledger, "remainderAmount", reader.decimalOf(row, "매입 잔금"));
        put(ledger, "depositPaidAt", reader.dateOf(row, "매입 계약금일"));
        put(ledger, "remainderPaidAt", reader.dateOf(row, "매입 잔금일"));

        put(ledger, "declaredPrice", reader.decimalOf(row, "신고가격"));
        // The tax refund month and the remark are validated here, so a bad month or an overlong
        // remark fails the whole row.
        put(ledger, "taxRefundMonth", parseTaxRefundMonth(row));
        put(ledger, "remark", parseRemark(row));

        // 바이어 — 이름으로 찾아 buyerId 로 넣고, 못 찾으면 바이어 없이 등록하며 안내만 남김
        String buyerName = reader.text(row, "바이어");
        String notice = null;
        if (StringUtils.hasText(buyerName)) {
            // An unknown buyer is not an error: the row still succeeds, buyerId is omitted, and
            // the notice becomes the row's OK message.
            Long buyerId = findBuyerId(companyId, buyerName);
            if (buyerId != null) {
                put(ledger, "buyerId", buyerId);
            } else {
                notice = "바이어 '" + buyerName + "' 를 찾지 못해 바이어 없이 등록합니다. 등록 후 차량 상세(수정)에서 바이어를 골라 주세요(이미 있는 바이어면 목록에서 고르면 됩니다).";
            }
        }

        // The currency is parsed first because the rate rule depends on it. The three installments
        // are checked for whole units and then cross-checked against the KRW total before anything
        // is added to the map.
        String currency = parseSaleCurrency(row);
        BigDecimal saleRate = parseSaleRate(row, currency);
        BigDecimal saleAmountKrw = reader.decimalOf(row, "매출금액(원)");
        BigDecimal saleDeposit = parseSaleInstallment(row, "매출 계약금");
        BigDecimal saleInterim = parseSaleInstallment(row, "매출 중도금");
        BigDecimal saleRemainder = parseSaleInstallment(row, "매출 잔금");
        checkSaleTotalNotBelowReceived(currency, saleRate, saleAmountKrw,
                saleDeposit, saleInterim, saleRemainder);
        put(ledger, "saleCurrency", currency);
        put(ledger, "saleExchangeRate", saleRate);
        put(ledger, "saleAmountKrw", saleAmountKrw);
        put(ledger, "saleDepositAmount", saleDeposit);
        put(ledger, "saleInterimAmount", saleInterim);
        put(ledger, "saleRemainderAmount", saleRemainder);
        put(ledger, "saleDepositReceivedAt", reader.dateOf(row, "매출 계약금일"));
        put(ledger, "saleInterimReceivedAt", reader.dateOf(row, "매출 중도금일"));
        put(ledger, "saleRemainderReceivedAt", reader.dateOf(row, "매출 잔금일"));

        // extras is set only when at least one slot is filled, so rows without extra costs send no
        // extras key.
        List<Map<String, Object>> extras = parseExtraCosts(row);
        if (!extras.isEmpty()) {
            ledger.put("extras", extras);
        }

        Map<String, Object> vehicle = new LinkedHashMap<>();
        put(vehicle, "managerName", reader.text(row, "담당자"));
        put(vehicle, "advanceRecoveryAmount", reader.decimalOf(row, "선지급금 회수"));
        // Unrecognised account text maps to null and is then dropped by put.
        put(vehicle, "advanceRecoveryAccountType", accountTypeKey(reader.text(row, "선지급금 회수 계좌")));
        put(vehicle, "consignmentFee",
                Shipper.normalizeConsignmentFee(reader.decimalOf(row, "위탁료")));

        // An empty map yields a null request, which applyFinancials skips; the notice is carried
        // separately because it belongs to neither request.
        return new Financials(
                ledger.isEmpty() ? null : objectMapper.convertValue(ledger, LedgerVehicleUpdateRequest.class),
                vehicle.isEmpty() ? null : objectMapper.convertValue(vehicle, VehicleUpdateRequest.class),
                notice);
    }

    /** 부가비용 슬롯 {@value #EXTRA_COST_SLOTS}개 → 항목 리스트. 항목명이나 금액이 빈 슬롯은 생략. */
    private List<Map<String, Object>> parseExtraCosts(Map<String, String> row) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Header names are built from the slot number, so slot 2, for example, reads "부가비용2 항목"
        // and "부가비용2 금액".
        for (int i = 1; i <= EXTRA_COST_SLOTS; i++) {
            String name = reader.text(row, "부가비용" + i + " 항목");
            BigDecimal amount = reader.decimalOf(row, "부가비용" + i + " 금액");
            // A slot needs both a name and an amount; a name with a blank amount, or an amount
            // without a name, is skipped silently. Slot 4 in the template example is empty and is
            // dropped.
            if (!StringUtils.hasText(name) || amount == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", name);
            item.put("amount", amount);
            put(item, "paidAt", reader.dateOf(row, "부가비용" + i + " 지급일"));
            put(item, "bank", reader.text(row, "부가비용" + i + " 은행"));
            // 기본은 환급가능 — 명시적으로 아니오/N/false/X 일 때만 불가
            item.put("vatRefundable", !isNo(reader.text(row, "부가비용" + i + " 환급가능")));
            list.add(item);
        }
        return list;
    }

    /** null·빈 문자열은 넣지 않는 put. */
    private static void put(Map<String, Object> map, String key, Object value) {
        // Only a String can equal "", so zero numbers and false booleans are still stored.
        if (value != null && !"".equals(value)) {
            map.put(key, value);
        }
    }

    /** 명시적 아니오(N/false/아니오/X)인지 — 빈값은 아님. */
    private static boolean isNo(String v) {
        if (!StringUtils.hasText(v)) {
            return false;
        }
        String t = v.trim();
        // "n", "False" and "x" count as no through the case-insensitive checks, while "아니오" must
        // match exactly; anything else, including "Y" or a typo, means refundable.
        return "N".equalsIgnoreCase(t)
                || "false".equalsIgnoreCase(t)
                || "아니오".equals(t)
                || "X".equalsIgnoreCase(t);
    }

    /** 선지급금 회수 계좌 한글 → 엔티티 키. "개인…" → personal, "사업…" → business, 그 외 null. */
    private String accountTypeKey(String ko) {
        if (!StringUtils.hasText(ko)) {
            return null;
        }
        String t = ko.trim();
        // Matching is by prefix, so "개인계좌" gives personal and the template's "사업자" gives business.
        if (t.startsWith("개인")) {
            return "personal";
        }
        if (t.startsWith("사업")) {
            return "business";
        }
        return null;
    }

    /** 비고 — 상한을 넘으면 잘라 저장하지 않고 거절합니다. 빈값은 null. */
    private String parseRemark(Map<String, String> row) {
        String remark = reader.text(row, "비고");
        if (!StringUtils.hasText(remark)) {
            return null;
        }
        // A remark longer than the limit, such as one of 1001 characters, is rejected rather than
        // truncated.
        if (remark.length() > REMARK_MAX) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "비고는 " + REMARK_MAX + "자까지 넣을 수 있습니다. (현재 " + remark.length() + "자)");
        }
        return remark;
    }

    /**
     * 세금환급 신고월을 YYYY-MM 으로 맞춥니다. 날짜(YYYY-MM-DD) 또는 {@link #TAX_REFUND_MONTH}
     * 형식을 받고, 인식하지 못하거나 2000년 이전·1년 뒤 이후면 거절합니다. 빈값은 null.
     */
    private String parseTaxRefundMonth(Map<String, String> row) {
        String raw = reader.text(row, "세금환급 신고월");
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        YearMonth ym = null;
        try {
            // A full date such as "2025-09-15" is reduced to its month; an impossible day such as
            // "2025-09-31" throws and ends in the format error below.
            if (raw.matches("\\d{4}-\\d{2}-\\d{2}")) {
                ym = YearMonth.from(LocalDate.parse(raw));
            } else {
                Matcher m = TAX_REFUND_MONTH.matcher(raw);
                // "2025-9" and "2025/09" fill group 2, and "2025.09" and "202509" fill group 3.
                // "2025.9" does not match, because the dot form needs two month digits.
                if (m.matches()) {
                    String month = m.group(2) != null ? m.group(2) : m.group(3);
                    // Month 13 or 0 makes YearMonth.of throw DateTimeException, which is caught
                    // below and reported as a format error.
                    ym = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(month));
                }
            }
        } catch (DateTimeException ignored) {
            // 범위를 벗어난 월·일은 아래에서 형식 오류로 거절
        }
        if (ym == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "세금환급 신고월은 2025-09 처럼 연(4자리)-월로 적어주세요(마침표를 쓰면 2025.09 처럼 월 두 자리): " + raw);
        }
        // Accepted years run from 2000 up to exactly one year past the current month; a value 13
        // months ahead is rejected, while one 12 months ahead passes.
        if (ym.getYear() < 2000 || ym.isAfter(YearMonth.now().plusYears(1))) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "세금환급 신고월의 연도를 확인해주세요: " + raw);
        }
        // YearMonth.toString zero-pads the month, so "2025-9" is stored as "2025-09".
        return ym.toString();
    }

    /** 매출통화 — 비우면 null, 허용 통화가 아니면 거절. */
    private String parseSaleCurrency(Map<String, String> row) {
        String raw = reader.text(row, "매출통화");
        if (!StringUtils.hasText(raw)) {
            return null;
        }
        // The code is trimmed and upper-cased with Locale.ROOT, so "usd " is accepted as "USD"; a
        // blank cell returns null and the ledger gets no currency.
        String code = raw.trim().toUpperCase(Locale.ROOT);
        if (!SALE_CURRENCIES.contains(code)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "매출통화는 KRW·USD·EUR·JPY·CNY 중 하나로 적어주세요: " + raw);
        }
        return code;
    }

    /**
     * 매출환율 — 외화 매출이면 필수, 통화 없이 환율만 적으면 거절, 0 이하면 거절.
     * {@value #SALE_RATE_SCALE}자리를 넘는 소수는 버립니다.
     */
    private BigDecimal parseSaleRate(Map<String, String> row, String currency) {
        BigDecimal rate = reader.decimalOf(row, "매출환율");
        // KRW counts as not foreign, so a KRW row may leave the rate blank, yet a rate written
        // alongside KRW is still validated and kept.
        boolean foreign = currency != null && !"KRW".equals(currency);
        if (rate == null) {
            if (foreign) {
                throw new BusinessException(ErrorCode.INVALID_INPUT,
                        "매출통화가 " + currency + " 이면 매출환율이 필요합니다.");
            }
            return null;
        }
        // A rate with no currency is rejected rather than given a guessed currency.
        if (currency == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "매출환율을 적었으면 매출통화도 적어주세요(예: USD): " + reader.text(row, "매출환율"));
        }
        if (rate.signum() <= 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "매출환율은 0보다 커야 합니다: " + reader.text(row, "매출환율"));
        }
        // The rate is truncated, not rounded: 1350.56789 becomes 1350.5678, and 1350.5 becomes
        // 1350.5000.
        return rate.setScale(SALE_RATE_SCALE, RoundingMode.DOWN);
    }

    /** 매출 계약금/중도금/잔금 — 통화 단위 정수만 받고, 소수가 있으면 거절. */
    private BigDecimal parseSaleInstallment(Map<String, String> row, String key) {
        BigDecimal amount = reader.decimalOf(row, key);
        // stripTrailingZeros lets "3000.00" through, because its scale becomes negative, while
        // "3000.5" has scale 1 and is rejected; the returned value keeps its original scale.
        if (amount != null && amount.stripTrailingZeros().scale() > 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    key + " 는 소수점 없이 적어주세요(원장은 매출 금액을 통화 단위 정수로 저장합니다): "
                            + reader.text(row, key));
        }
        return amount;
    }

    /**
     * 외화 매출에서 매출금액(원)이 받은 금액 × 환율보다 작으면 거절합니다
     * (원화 칸에 외화 금액을 적은 경우를 잡기 위함).
     */
    private void checkSaleTotalNotBelowReceived(String currency, BigDecimal rate,
                                                BigDecimal saleAmountKrw, BigDecimal deposit,
                                                BigDecimal interim, BigDecimal remainder) {
        boolean foreign = currency != null && !"KRW".equals(currency);
        // The comparison applies only to foreign sales that have a rate and a positive KRW total.
        if (!foreign || rate == null || saleAmountKrw == null || saleAmountKrw.signum() <= 0) {
            return;
        }
        // Missing installments count as zero, and with nothing received there is nothing to
        // compare.
        BigDecimal received = BigDecimal.ZERO;
        for (BigDecimal v : new BigDecimal[] {deposit, interim, remainder}) {
            if (v != null) {
                received = received.add(v);
            }
        }
        if (received.signum() <= 0) {
            return;
        }
        // With the template row, USD 3000 + 2000 + 5000 = 10000, times 1350.5, gives 13,505,000
        // won after HALF_UP to whole won. That equals the 13,505,000 total and passes, since only
        // a smaller total throws; writing 10000 in the KRW column would be rejected.
        BigDecimal receivedKrw = received.multiply(rate).setScale(0, RoundingMode.HALF_UP);
        if (saleAmountKrw.compareTo(receivedKrw) < 0) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "매출금액(원)은 원화 총액입니다 — 외화 판매가 × 환율로 적어주세요. 받은 금액만 "
                            + currency + " " + received.toPlainString() + " × " + rate.stripTrailingZeros().toPlainString()
                            + " = " + receivedKrw.toPlainString() + "원인데 매출금액(원)이 "
                            + saleAmountKrw.toPlainString() + " 입니다. (다 받은 차면 비워 두면 받은 금액 × 환율로 채워집니다)");
        }
    }

    /** 바이어명 → buyerId. 없는 이름은 null. */
    private Long findBuyerId(Long companyId, String name) {
        // This returns null instead of throwing, so parseFinancials can register the vehicle
        // without a buyer.
        return buyerRepository.findFirstByCompanyIdAndName(companyId, name)
                .map(Buyer::getId)
                .orElse(null);
    }

    /** 등록 요청의 검증 제약을 검사해 위반 메시지를 정렬·연결해 거절합니다. */
    private void validateRequired(VehicleCreateRequest req) {
        Set<ConstraintViolation<VehicleCreateRequest>> violations = validator.validate(req);
        if (!violations.isEmpty()) {
            // The messages are sorted because a Set has no fixed order, which keeps the joined
            // message identical for the same violations.
            String msg = violations.stream()
                    .map(ConstraintViolation::getMessage)
                    .sorted()
                    .collect(Collectors.joining(", "));
            throw new BusinessException(ErrorCode.INVALID_INPUT, msg);
        }
    }

    /** 한 행의 말소일·면장일·수출일. */
    private record PipelineDates(LocalDate malso, LocalDate cert, LocalDate exported) {
        boolean any() {
            // The import loop uses this together with the certificate number to decide whether
            // applyImportDates is called at all.
            return malso != null || cert != null || exported != null;
        }
    }

    /**
     * 한 행의 금액 반영 요청과 안내 메시지.
     *
     * @param ledger  {@link LedgerService#updateLedgerVehicle} 요청(모을 값이 없으면 null)
     * @param vehicle {@link VehicleService#updateVehicle} 요청(모을 값이 없으면 null)
     * @param notice  바이어를 찾지 못했을 때의 안내, 없으면 null
     */
    private record Financials(LedgerVehicleUpdateRequest ledger, VehicleUpdateRequest vehicle, String notice) {
        boolean any() {
            return ledger != null || vehicle != null;
        }
    }
}
