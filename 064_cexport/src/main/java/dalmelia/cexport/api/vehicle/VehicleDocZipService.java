package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleAttachment;
import dalmelia.cexport.domain.vehicle.VehicleDocType;
import dalmelia.cexport.domain.vehicle.VehicleExtraCostInvoice;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.VehicleAttachmentRepository;
import dalmelia.cexport.repository.VehicleDocTypeRepository;
import dalmelia.cexport.repository.VehicleExtraCostInvoiceRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 회사의 차량 서류를 차량별 폴더로 나눈 ZIP 으로 스트리밍한다(서류 백업).
 * 폴더명 = 번호판(없으면 VIN, 그것도 없으면 id). 파일명 = 서류이름_폴더명[.확장자].
 *  - 수출신고필증: CertApplication 의 certDocKey 를 우선하고, 없으면 Vehicle.certDocKey 를 쓴다.
 *  - Vehicle 의 서류 컬럼(말소증·자동차등록증·세금계산서·BL 등)을 담는다.
 *  - 목록형 서류(차량 첨부·부가비용계산서·신고 첨부)도 함께 담는다.
 * 서류가 하나도 없는 차량은 안내 txt 로 대신 남긴다.
 * 저장소에서 읽지 못한 서류는 ZIP 안에 실패 목록(받지_못한_서류.txt)으로 남기고 나머지는 그대로 묶어 보낸다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VehicleDocZipService {

    /** 서류가 하나도 없는 차량을 ZIP 안에서 알리는 안내 파일명. */
    static final String NO_DOCS_FILE = "서류_없는_차량.txt";
    /** 저장소 오류로 받지 못한 서류 목록 파일명. */
    static final String FAILED_FILE = "받지_못한_서류.txt";
    /** 서류 이름 부분의 길이 상한. */
    private static final int MAX_NAME_LENGTH = 60;

    private final VehicleRepository vehicleRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository certApplicationAttachmentRepository;
    private final VehicleAttachmentRepository vehicleAttachmentRepository;
    private final VehicleExtraCostInvoiceRepository extraCostInvoiceRepository;
    private final S3Upload s3Upload;
    private final VehicleDocTypeRepository vehicleDocTypeRepository;

    /**
     * companyId 스코프로 조회한 차량들의 서류를 ZIP 으로 {@code out} 에 쓴다.
     * 차량 1대가 끝날 때마다 {@code onVehicleDone} 에 1 을 넘긴다(차량 단위, 파일 단위 아님).
     */
    @Transactional(readOnly = true)
    public void streamDocZip(Long companyId, List<Long> vehicleIds,
                             OutputStream out, IntConsumer onVehicleDone) {
        // companyId 스코프 조회 — 다른 회사 차량 ID 가 섞여도 본인 것만 나온다.
        List<Vehicle> vehicles = vehicleRepository.findByIdInAndCompanyId(vehicleIds, companyId);
        // An empty id list skips the application query, and listedDocsByVehicleId returns an empty
        // map for it.
        List<Long> vehicleIdList = vehicles.stream().map(Vehicle::getId).toList();
        // 신고필증 키는 CertApplication 에서 먼저 찾는다.
        List<CertApplication> apps = vehicleIdList.isEmpty() ? List.of()
                : certApplicationRepository.findByVehicleIdIn(vehicleIdList);
        Map<Long, String> certKeys = certDocKeysByVehicleId(apps);
        Map<Long, List<DocFile>> listedDocs = listedDocsByVehicleId(companyId, vehicleIdList, apps);

        log.info("[VehicleDocZip] 백업 ZIP 스트리밍 시작 companyId={} 요청={}대 조회={}대",
                companyId, vehicleIds.size(), vehicles.size());

        int added = 0;
        Set<String> usedLabels = new HashSet<>();
        List<String> noDocs = new ArrayList<>();   // 서류가 하나도 없어 빠진 차량(안내 파일로 명시)
        List<String> failed = new ArrayList<>();  // 저장소 오류로 못 실은 "폴더/파일" — 안내 파일로 명시

        try (ZipOutputStream zos = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            // Level 1 trades ZIP size for speed.
            zos.setLevel(1);
            for (Vehicle v : vehicles) {
                String folder = folderLabel(v, usedLabels);
                // The Vehicle's own certDocKey is used only when no CertApplication of this
                // vehicle has a non-blank key.
                List<DocFile> docs = fieldDocs(v, certKeys.getOrDefault(v.getId(), v.getCertDocKey()));
                docs.addAll(listedDocs.getOrDefault(v.getId(), List.of()));
                Set<String> usedKeys = new HashSet<>();
                Set<String> usedNames = new HashSet<>();
                int kept = 0; // 중복 키 제거 후 실제 남은 서류 수 — 0 이면 "서류 없는 차량"
                for (DocFile d : docs) {
                    // Keys are deduplicated across column and list documents. Column documents
                    // come first, so when both point at one file the column name wins. A skipped
                    // duplicate is not counted in kept.
                    if (!usedKeys.add(d.s3Key())) {
                        continue; // 같은 S3 파일이 두 슬롯에 물리면 한 번만 담는다
                    }
                    // kept counts distinct keys whether or not the download succeeds. A vehicle
                    // whose files all fail goes to the failed list, not the no-documents list.
                    kept++;
                    // Only the document name is cut to MAX_NAME_LENGTH, and the folder suffix is
                    // kept whole. The extension is added later in appendFile, so two docs named
                    // the same with different extensions still get numbered, e.g. "BL_12가3456" and
                    // "BL_12가3456_2".
                    String entry = uniqueName(shorten(d.name()) + "_" + folder, usedNames);
                    if (appendFile(zos, d.s3Key(), folder + "/" + entry) == 1) {
                        added++;
                    } else {
                        failed.add(folder + "/" + entry);
                    }
                }
                if (kept == 0) {
                    // 서류가 하나도 없는 차량 — ZIP 에는 폴더조차 안 만들어지므로 안내 파일로 명시한다.
                    noDocs.add(folder);
                }
                // Progress is per vehicle, and is reported also for vehicles with no documents or
                // only failed files.
                onVehicleDone.accept(1);
            }
            // This runs inside the try, so it is rethrown unchanged by the BusinessException catch
            // below. Its message tells storage failure apart from having no documents at all.
            if (added == 0) {
                // 실패 사유를 구분해 메시지에 담는다: 저장소 오류 vs 애초에 서류 없음.
                throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND,
                        failed.isEmpty()
                                ? "선택한 차량에 올라간 서류가 없습니다. (차주 신분증은 서류 백업에 넣지 않습니다)"
                                : "서류 파일을 읽지 못했습니다. 저장된 파일이 없거나 저장소에 연결되지 않았습니다.");
            }
            if (!noDocs.isEmpty()) {
                writeTextFile(zos, NO_DOCS_FILE,
                        "아래 차량은 올라간 서류가 없어 이 ZIP 에 들어 있지 않습니다.\r\n"
                                + "(차주 신분증은 개인정보 보호를 위해 서류 백업에 넣지 않습니다.)", noDocs);
            }
            if (!failed.isEmpty()) {
                writeTextFile(zos, FAILED_FILE,
                        "아래 서류는 올라가 있지만 파일을 읽지 못해 이 ZIP 에 들어 있지 않습니다.\r\n"
                                + "(저장된 파일이 없거나 저장소 연결에 문제가 있습니다. 다시 받아 보시고, 계속되면 문의해 주세요.)", failed);
            }
            // Writes the central directory. Closing through try-with-resources also closes out.
            zos.finish();
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            // 그 밖의 IO/S3 오류는 IllegalStateException 으로 감싸 던진다.
            log.error("[VehicleDocZip] 백업 ZIP 스트리밍 실패 companyId={}", companyId, e);
            throw new IllegalStateException("차량 서류 ZIP 생성 실패", e);
        }
    }

    /** Vehicle 의 서류 컬럼 + 수출신고필증 키. */
    private static List<DocFile> fieldDocs(Vehicle v, String certKey) {
        List<DocFile> docs = new ArrayList<>();
        addIfPresent(docs, v.getMalsoDocKey(), "말소증");
        addIfPresent(docs, v.getVehicleRegFileKey(), "자동차등록증");
        addIfPresent(docs, certKey, "수출신고필증");
        boolean zeroRate = v.getOwnerType() == VehicleOwnerType.SOLE_ZERO_RATE
                || v.getOwnerType() == VehicleOwnerType.CORP_ZERO_RATE;
        // Zero-rate owner types label the tax invoice as a zero-rate invoice.
        addIfPresent(docs, v.getTaxInvoiceFileKey(), zeroRate ? "영세율계산서" : "세금계산서");
        addIfPresent(docs, v.getVehicleBizRegFileKey(), "사업자등록증");
        addIfPresent(docs, v.getPurchaseConfirmationFileKey(), "구매확인서");
        addIfPresent(docs, v.getMaemaeContractFileKey(), "매매계약서");
        addIfPresent(docs, v.getNonBizConfirmationFileKey(), "비사업용차량사실확인서");
        addIfPresent(docs, v.getBlDocKey(), "BL");
        addIfPresent(docs, v.getEtcDocKey(), "기타서류");
        return docs;
    }

    private static void addIfPresent(List<DocFile> docs, String key, String name) {
        if (StringUtils.hasText(key)) docs.add(new DocFile(key, name));
    }

    /**
     * 목록형 서류: 차량 첨부(doc_type 은 활성 목록으로 이름 해석 — 활성 목록에 없으면 기타),
     * 부가비용계산서, 신고 첨부.
     */
    private Map<Long, List<DocFile>> listedDocsByVehicleId(Long companyId, List<Long> vehicleIds,
                                                           List<CertApplication> apps) {
        Map<Long, List<DocFile>> byVehicle = new HashMap<>();
        if (vehicleIds.isEmpty()) return byVehicle;

        List<VehicleAttachment> attachments =
                vehicleAttachmentRepository.findByCompanyIdAndVehicleIdInOrderByUploadedAtAsc(companyId, vehicleIds);
        Map<Long, String> docTypeNames = activeDocTypeNames(companyId, attachments);
        for (VehicleAttachment a : attachments) {
            byVehicle.computeIfAbsent(a.getVehicleId(), k -> new ArrayList<>())
                    .add(attachmentDoc(a, docTypeNames));
        }

        for (VehicleExtraCostInvoice inv : extraCostInvoiceRepository
                .findByCompanyIdAndVehicleIdInOrderByItemNameAsc(companyId, vehicleIds)) {
            byVehicle.computeIfAbsent(inv.getVehicleId(), k -> new ArrayList<>())
                    .add(new DocFile(inv.getS3Key(), "부가비용계산서_" + sanitizeFilename(inv.getItemName())));
        }

        // 이미 조회한 신청 목록으로 신청 → 차량 매핑을 만든다.
        Map<Long, Long> vehicleByApp = new HashMap<>();
        for (CertApplication app : apps) {
            vehicleByApp.put(app.getId(), app.getVehicle().getId());
        }
        if (!vehicleByApp.isEmpty()) {
            for (CertApplicationAttachment att : certApplicationAttachmentRepository
                    .findByCompanyIdAndCertApplicationIdInOrderByUploadedAtAsc(
                            companyId, new ArrayList<>(vehicleByApp.keySet()))) {
                // Attachments were queried by this map's own keys, so the lookup finds a vehicle
                // id.
                byVehicle.computeIfAbsent(vehicleByApp.get(att.getCertApplicationId()), k -> new ArrayList<>())
                        .add(new DocFile(att.getS3Key(), "신고첨부_" + sanitizeFilename(baseName(att.getFileName()))));
            }
        }
        return byVehicle;
    }

    /**
     * 차량 첨부 1건 → 파일명. 활성 doc_type 이름이 있으면 "타입명_원본명"을,
     * 없으면 label(없으면 원본명)에 "기타_" 접두를 붙인다.
     */
    private static DocFile attachmentDoc(VehicleAttachment a, Map<Long, String> docTypeNames) {
        String typeName = a.getDocTypeId() != null ? docTypeNames.get(a.getDocTypeId()) : null;
        if (typeName != null) {
            return new DocFile(a.getS3Key(), sanitizeFilename(typeName + "_" + baseName(a.getFileName())));
        }
        String name = StringUtils.hasText(a.getLabel()) ? a.getLabel() : baseName(a.getFileName());
        return new DocFile(a.getS3Key(), "기타_" + sanitizeFilename(name));
    }

    /**
     * 활성(deleted=false) 차량 서류 타입의 이름 맵. 삭제된 타입은 맵에 없어 "기타_" 분류로 간다.
     * 첨부가 전부 미분류면 쿼리 자체를 건너뛴다.
     */
    private Map<Long, String> activeDocTypeNames(Long companyId, List<VehicleAttachment> attachments) {
        Map<Long, String> names = new HashMap<>();
        // Only vehicle attachments that carry a docTypeId need type names. With none, the type
        // query is skipped.
        if (attachments.stream().noneMatch(a -> a.getDocTypeId() != null)) return names;
        for (VehicleDocType t : vehicleDocTypeRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscIdAsc(companyId)) {
            names.put(t.getId(), t.getName());
        }
        return names;
    }

    /** vehicleId → certDocKey. 한 차량이 CertApplication 을 여럿 가지면 첫 번째 키를 쓴다. */
    private static Map<Long, String> certDocKeysByVehicleId(List<CertApplication> apps) {
        Map<Long, String> keys = new HashMap<>();
        for (CertApplication app : apps) {
            if (StringUtils.hasText(app.getCertDocKey())) {
                // putIfAbsent keeps the first non-blank key in the order the repository returned
                // the applications. Later applications never override it.
                keys.putIfAbsent(app.getVehicle().getId(), app.getCertDocKey());
            }
        }
        return keys;
    }

    /** UTF-8 BOM + CRLF 안내 txt 를 열린 ZIP 스트림에 entry 로 쓴다. */
    private static void writeTextFile(ZipOutputStream zos, String fileName,
                                      String header, List<String> lines) throws IOException {
        // The BOM lets text editors detect UTF-8, and CRLF line ends keep lines split in Windows
        // editors.
        StringBuilder sb = new StringBuilder("\ufeff").append(header).append("\r\n\r\n");
        for (String line : lines) sb.append(line).append("\r\n");
        zos.putNextEntry(new ZipEntry(fileName));
        zos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    /** 번호판 우선, 없으면 차대번호, 그것도 없으면 id. 겹치면 차량 id 를 붙인다. */
    private static String folderLabel(Vehicle vehicle, Set<String> used) {
        String base = StringUtils.hasText(vehicle.getPlateNo())
                ? vehicle.getPlateNo()
                : StringUtils.hasText(vehicle.getVin()) ? vehicle.getVin() : String.valueOf(vehicle.getId());
        String label = sanitizeFilename(base);
        // A second vehicle with the same plate gets its id appended, e.g. "12가3456" then
        // "12가3456_57". The suffixed label is recorded too.
        if (!used.add(label)) {
            label = label + "_" + vehicle.getId();
            used.add(label);
        }
        return label;
    }

    /** 같은 폴더 안 같은 서류 종류가 둘이면 뒤에 순번을 붙여 덮어쓰기를 막는다. */
    private static String uniqueName(String name, Set<String> used) {
        String candidate = name;
        int i = 2;
        // Numbering starts at 2: "X", "X_2", "X_3".
        while (!used.add(candidate)) {
            candidate = name + "_" + i;
            i++;
        }
        return candidate;
    }

    /** S3 파일 한 장을 ZIP entry 로 추가한다. 받지 못하면 0(받은 파일=1) — 실패를 빈 ZIP 판정에 반영. */
    private int appendFile(ZipOutputStream zos, String s3Key, String baseName) {
        // A blank key returns 0, so the caller reports it as failed. Column keys are filtered
        // earlier, but list keys from attachments and invoices are not.
        if (!StringUtils.hasText(s3Key)) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = s3Upload.download(s3Key);
            // A null or zero-byte download is treated as a failure, so an empty stored file
            // appears in the failed list.
            if (bytes == null || bytes.length == 0) {
                log.warn("[VehicleDocZip] 파일 다운로드 실패 key={}", s3Key);
                return 0;
            }
        } catch (Exception e) {
            // 파일 하나 못 읽었다고 전체 묶음을 깨지 않는다 — 로그로 남기고 다음 파일로.
            log.warn("[VehicleDocZip] ZIP 추가 실패 key={} err={}", s3Key, e.getMessage());
            return 0;
        }
        try {
            // The extension comes from the S3 key, not from the document or upload name.
            zos.putNextEntry(new ZipEntry(baseName + extensionOf(s3Key)));
            zos.write(bytes);
            zos.closeEntry();
        } catch (IOException e) {
            // Write errors on the ZIP stream end the whole download.
            throw new UncheckedIOException(e);
        }
        return 1;
    }

    private static String extensionOf(String s3Key) {
        int dot = s3Key.lastIndexOf('.');
        // "a/doc.pdf" gives ".pdf". A key with no dot or ending in a dot gives "".
        return dot >= 0 && dot < s3Key.length() - 1 ? s3Key.substring(dot) : "";
    }

    private static String baseName(String fileName) {
        if (!StringUtils.hasText(fileName)) return "파일";
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".env" whole. A blank name becomes "파일".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static String shorten(String name) {
        return name.length() <= MAX_NAME_LENGTH ? name : name.substring(0, MAX_NAME_LENGTH);
    }

    private static String sanitizeFilename(String s) {
        // Replaces \ / : * ? " < > | with "_", since these are not allowed in Windows file names.
        return s.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * ZIP 에 담을 서류 하나: S3 키와 서류 이름. 최종 파일명은 스트리밍 루프에서
     * 상한 절단 후 "_폴더[.확장자]" 가 뒤에 붙는다.
     */
    private record DocFile(String s3Key, String name) {}
}
