/*
 * Imports shippers, suppliers and buyers from an uploaded Excel sheet, and builds the matching
 * blank template for each kind. importExcel reads the rows through the reader, limited to the
 * kind's template headers, and rejects the file above the row cap. For each row it checks for a
 * duplicate name, builds a payload map of request fields, and only when commit is true converts
 * that map into the create request and calls the service. Each row becomes OK, SKIP or ERROR, so
 * one bad row does not stop the others, and commit=false runs the same validation and shipper
 * lookups without saving. Supplier and buyer rows name their shipper, so that shipper must already
 * be registered and active.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.partner.dto.request.BuyerCreateRequest;
import dalmelia.cexport.api.partner.dto.request.SupplierCreateRequest;
import dalmelia.cexport.api.shipper.ShipperService;
import dalmelia.cexport.api.shipper.dto.request.ShipperCreateRequest;
import dalmelia.cexport.api.vehicle.VehicleImportService;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.excel.ImportExcelReader;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.SupplierRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

@Slf4j
@Service
@RequiredArgsConstructor
public class PartnerImportService {

    /**
     * Each kind selects its header set, duplicate lookup, payload fields, create call and template
     * sheet name.
     */
    public enum Kind { SHIPPER, SUPPLIER, BUYER }

    /**
     * The cap is checked after every row has been read, so a 301-row file is rejected whole and no
     * row is processed.
     */
    private static final int MAX_ROWS = 300;

    private final ImportExcelReader reader;
    private final ShipperService shipperService;
    private final PartnerService partnerService;
    private final ShipperRepository shipperRepository;
    private final SupplierRepository supplierRepository;
    private final BuyerRepository buyerRepository;
    private final ObjectMapper objectMapper;

    /**
     * These header strings are the keys of each row map and are looked up again, literally, in
     * toPayload, so renaming one means changing both places; array order is the template's column
     * order.
     */
    private static final Map<Kind, String[]> TEMPLATE_HEADERS = Map.of(
            Kind.SHIPPER, new String[]{"이름", "구분", "대표자명", "주소", "전화",
                    "사업자번호", "영문명", "영문주소", "이메일", "팩스"},
            Kind.SUPPLIER, new String[]{"이름", "소속 화주", "구분", "대표자명",
                    "사업자번호", "주소", "전화", "이메일", "팩스"},
            Kind.BUYER, new String[]{"이름", "소속 화주", "구분", "국가코드",
                    "담당자명", "TAX ID", "주소", "전화", "이메일", "팩스"});

    /**
     * Each example array lines up with its header array (10, 9 and 10 cells), and its type values
     * must match the cases in shipperType, supplierType and buyerType; the example shipper name is
     * the 소속 화주 of the supplier and buyer examples, so importing the shipper template first lets
     * those examples resolve.
     */
    private static final Map<Kind, String[]> TEMPLATE_EXAMPLE = Map.of(
            Kind.SHIPPER, new String[]{"한국자동차수출(주)", "법인", "홍길동",
                    "서울시 강남구 테헤란로 123", "02-1234-5678", "123-45-67890",
                    "Korea Auto Export Co., Ltd.", "Teheran-ro 123, Gangnam-gu, Seoul", "info@example.com", ""},
            Kind.SUPPLIER, new String[]{"서울중고차매매상사", "한국자동차수출(주)", "개인사업자",
                    "김철수", "111-22-33333", "서울시 성동구 자동차로 1", "02-2222-3333", "", ""},
            Kind.BUYER, new String[]{"SAMPLE MOTORS LLC",
                    "한국자동차수출(주)", "법인", "AE", "Ahmed", "TRN123456789",
                    "Dubai, UAE", "+971-4-000-0000", "buyer@example.com", ""});

    /**
     * Returns VehicleImportService's result records; with commit false, an OK row means the row
     * passed validation and would be created.
     */
    public VehicleImportService.ImportResult importExcel(Long companyId, Kind kind,
                                                         MultipartFile file, boolean commit) {
        List<Map<String, String>> rows = reader.readRows(file, Set.of(TEMPLATE_HEADERS.get(kind)));
        if (rows.size() > MAX_ROWS) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "한 번에 " + MAX_ROWS + "행까지만 가져올 수 있습니다. (현재 " + rows.size() + "행)");
        }

        List<VehicleImportService.RowResult> results = new ArrayList<>(rows.size());
        int ok = 0, skipped = 0, failed = 0;

        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> row = rows.get(i);
            // fallback row number: 1-based, after the header row
            int rowNo = reader.rowNumber(row, i + 2);
            // Read before the try so that ERROR results can still show the name; a blank name
            // skips the duplicate check, and toPayload then calls require on the same column.
            String name = row.getOrDefault("이름", "").trim();
            try {
                // A name already on file is counted as skipped, not failed, and nothing is built
                // for that row.
                String skipReason = checkDuplicate(companyId, kind, row, name);
                if (skipReason != null) {
                    results.add(new VehicleImportService.RowResult(rowNo, name, null, "SKIP", skipReason));
                    skipped++;
                    continue;
                }
                // The payload is built even when not committing, so required columns, type words,
                // shipper lookups and business-number clashes are all reported in a dry run.
                Map<String, Object> payload = toPayload(companyId, kind, row);
                if (commit) {
                    create(companyId, kind, payload);
                }
                results.add(new VehicleImportService.RowResult(rowNo, name, null, "OK", null));
                ok++;
            } catch (BusinessException e) {
                results.add(new VehicleImportService.RowResult(rowNo, name, null, "ERROR", e.getMessage()));
                failed++;
            } catch (Exception e) {
                log.warn("[PartnerImport] {} {}행 실패 name={}: {}", kind, rowNo, name, e.toString());
                results.add(new VehicleImportService.RowResult(rowNo, name, null, "ERROR", reader.messageOf(e)));
                failed++;
            }
        }

        log.info("[PartnerImport] companyId={}, kind={}, commit={}, 총 {}행 → "
                        + "성공 {} / 건너뜀 {} / 실패 {}",
                companyId, kind, commit, rows.size(), ok, skipped, failed);
        // Every row raises exactly one of the three counters, so ok + skipped + failed equals the
        // total.
        return new VehicleImportService.ImportResult(commit, rows.size(), ok, skipped, failed, results);
    }

    /**
     * Jackson maps payload keys onto request fields by name; keys dropped for empty values leave
     * those fields unset.
     */
    private void create(Long companyId, Kind kind, Map<String, Object> p) {
        switch (kind) {
            case SHIPPER -> shipperService.createShipper(companyId,
                    objectMapper.convertValue(p, ShipperCreateRequest.class));
            case SUPPLIER -> partnerService.createSupplier(companyId,
                    objectMapper.convertValue(p, SupplierCreateRequest.class));
            case BUYER -> partnerService.createBuyer(companyId,
                    objectMapper.convertValue(p, BuyerCreateRequest.class));
        }
    }

    /**
     * Returns a skip reason or null to go on; per its query method name, the shipper lookup counts
     * only active shippers.
     */
    private String checkDuplicate(Long companyId, Kind kind, Map<String, String> row, String name) {
        if (!StringUtils.hasText(name)) {
            return null;
        }
        boolean exists = switch (kind) {
            case SHIPPER -> shipperRepository.findFirstByCompanyIdAndNameAndActiveTrue(companyId, name).isPresent();
            case SUPPLIER -> supplierRepository.findFirstByCompanyIdAndName(companyId, name).isPresent();
            case BUYER -> buyerRepository.findFirstByCompanyIdAndName(companyId, name).isPresent();
        };
        return exists ? "이미 등록된 이름입니다." : null;
    }

    private Map<String, Object> toPayload(Long companyId, Kind kind, Map<String, String> row) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", reader.require(row, "이름"));

        switch (kind) {
            case SHIPPER -> {
                String type = shipperType(reader.require(row, "구분"));
                p.put("type", type);
                p.put("ceoName", reader.require(row, "대표자명"));
                // address is mandatory for shippers; the value itself is added below
                reader.require(row, "주소");
                // Only corp and sole shippers must give a business number, and it must not clash
                // with an active shipper; for example "법인" becomes corp and requires 사업자번호, while
                // "개인" does not.
                if ("corp".equals(type) || "sole".equals(type)) {
                    String bizNo = reader.require(row, "사업자번호").trim();
                    // Unlike a duplicate name, a duplicate business number ends as an ERROR row
                    // rather than SKIP.
                    if (shipperRepository.existsByCompanyIdAndBusinessNoAndActiveTrue(companyId, bizNo)) {
                        throw new BusinessException(ErrorCode.SHIPPER_ALREADY_EXISTS,
                                "이미 등록된 사업자번호입니다: " + bizNo
                                        + " (같은 사업자번호의 화주가 이미 있습니다)");
                    }
                }
                p.put("nameEn", reader.text(row, "영문명"));
                p.put("addressEn", reader.text(row, "영문주소"));
            }
            case SUPPLIER -> {
                // The shipper is matched by exact name among active shippers; if none is found,
                // the row fails with SHIPPER_NOT_FOUND.
                p.put("shipperId", resolveShipperId(companyId, reader.require(row, "소속 화주")));
                p.put("type", supplierType(reader.require(row, "구분")));
                p.put("ceoName", reader.text(row, "대표자명"));
            }
            case BUYER -> {
                p.put("shipperId", resolveShipperId(companyId, reader.require(row, "소속 화주")));
                p.put("type", buyerType(reader.require(row, "구분")));
                // Country codes are uppercased, so "ae" is stored as "AE".
                p.put("country", reader.require(row, "국가코드").toUpperCase());
                p.put("buyerName", reader.text(row, "담당자명"));
                p.put("taxId", reader.text(row, "TAX ID"));
            }
        }

        // These columns are read for every kind after the switch; a value that is missing or empty
        // is removed below.
        p.put("businessNo", reader.text(row, "사업자번호"));
        p.put("address", reader.text(row, "주소"));
        p.put("phone", reader.text(row, "전화"));
        p.put("email", reader.text(row, "이메일"));
        p.put("fax", reader.text(row, "팩스"));

        // Removing null and empty values from the values view also removes their keys, so blank
        // optional cells reach the request as unset fields rather than empty strings.
        p.values().removeIf(v -> v == null || "".equals(v));
        return p;
    }

    private Long resolveShipperId(Long companyId, String shipperName) {
        return shipperRepository.findFirstByCompanyIdAndNameAndActiveTrue(companyId, shipperName)
                .map(Shipper::getId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND,
                        "화주 '" + shipperName + "' 를 찾을 수 없습니다. 화주를 먼저 가져오세요."));
    }

    private String shipperType(String raw) {
        // All whitespace is removed before matching, so "법인 사업자" matches "법인사업자"; matching is
        // case-sensitive, so "CORP" is rejected.
        return switch (raw.replaceAll("\\s", "")) {
            case "법인", "법인사업자", "corp" -> "corp";
            case "개인사업자", "sole" -> "sole";
            case "개인", "personal" -> "personal";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "화주 구분은 개인 / 개인사업자 / 법인 중 하나여야 합니다: " + raw);
        };
    }

    private String supplierType(String raw) {
        // Suppliers have no corporate option, and "사업자" means sole here.
        return switch (raw.replaceAll("\\s", "")) {
            case "개인사업자", "사업자", "sole" -> "sole";
            case "개인", "personal" -> "personal";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "매입처 구분은 개인 / 개인사업자 중 하나여야 합니다: " + raw);
        };
    }

    private String buyerType(String raw) {
        // For buyers "사업자" maps to biz, unlike supplierType, where it maps to sole.
        return switch (raw.replaceAll("\\s", "")) {
            case "법인", "사업자", "biz" -> "biz";
            case "개인", "personal" -> "personal";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "바이어 구분은 법인 / 개인 중 하나여야 합니다: " + raw);
        };
    }

    /**
     * Writes a bold header row at row 0 and the example row at row 1 into an in-memory xlsx; any
     * failure is rethrown as INTERNAL_ERROR.
     */
    public byte[] buildTemplate(Kind kind) {
        String[] headers = TEMPLATE_HEADERS.get(kind);
        String[] example = TEMPLATE_EXAMPLE.get(kind);
        try (Workbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet(sheetName(kind));

            CellStyle head = wb.createCellStyle();
            Font bold = wb.createFont();
            bold.setBold(true);
            head.setFont(bold);

            Row h = sheet.createRow(0);
            for (int i = 0; i < headers.length; i++) {
                Cell c = h.createCell(i);
                c.setCellValue(headers[i]);
                c.setCellStyle(head);
                // Widths are in 1/256 of a character; "이름" (2 chars) gives max(12, 10) = 12, so
                // 3072, and "사업자번호" (5 chars) gives 13, so 3328.
                sheet.setColumnWidth(i, Math.max(12, headers[i].length() + 8) * 256);
            }

            Row ex = sheet.createRow(1);
            for (int i = 0; i < example.length; i++) {
                ex.createCell(i).setCellValue(example[i]);
            }
            // The workbook is written out before the try-with-resources block closes it and the
            // stream.
            wb.write(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "템플릿 생성에 실패했습니다.", e);
        }
    }

    private String sheetName(Kind kind) {
        return switch (kind) {
            case SHIPPER -> "화주";
            case SUPPLIER -> "매입처";
            case BUYER -> "바이어";
        };
    }
}
