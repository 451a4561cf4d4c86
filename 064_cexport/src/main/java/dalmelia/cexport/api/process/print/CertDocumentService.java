package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.document.CiPlPdfData;
import dalmelia.cexport.api.document.CiPlPdfData.ItemData;
import dalmelia.cexport.api.document.CiPlPdfGenerator;
import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.api.process.CertBatch;
import dalmelia.cexport.api.process.DeclaredAmounts;
import dalmelia.cexport.api.process.TermsCharges;
import dalmelia.cexport.api.process.print.CertDocumentController.CertInvoiceRequest;
import dalmelia.cexport.api.vehicle.VehicleNameEnService;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.InvoiceNo;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.pdf.PdfMergeUtil;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 통관(인보이스 CI&PL) 번들 PDF를 생성합니다.
 * CI&PL PDF 생성과 원격 첨부물 병합을 담당합니다.
 * 서명 이미지는 업체 설정값과 S3 원본 경로를 기준으로 준비합니다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CertDocumentService {

    private final VehicleRepository vehicleRepository;
    private final BuyerRepository buyerRepository;
    private final CiPlPdfGenerator ciPlPdfGenerator;
    private final KorEnTranslateService korEnTranslateService;
    private final VehicleNameEnService vehicleNameEnService;
    private final S3Upload s3Upload;
    private final CompanyRepository companyRepository;
    private final PartsRepository partsRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository certAttachmentRepository;
    private final VehicleRegistrationEnPdfGenerator vehicleRegistrationEnPdfGenerator;

    /**
     * 통관서류 번들 PDF를 빌드합니다. 인보이스(CI&PL) 본문 뒤에 후속 첨부물을 병합합니다.
     * (isCertDoc() 첨부는 섞지 않음)
     *
     * 후속 첨부물은 동작 인지:
     *   - 재인쇄 (currency 없음): 클릭한 차량의 배치만 — 자기 선적의 통관서류 + 자기 선적의 사후 첨부물만
     *   - 신규 신청 미리보기 (currency 있음): 선택된 전 차량 대상
     *
     * @param requestedVehicleIds 인보이스 대상 차량 (재인쇄면 배치 차량으로 대체)
     * @param malsoVehicleIds 끝에 같이 붙일 말소등록증 차량
     */
    @Transactional(readOnly = true)
    public byte[] buildBundlePdf(Long companyId, List<Long> requestedVehicleIds, List<Long> invoicePartsIds,
                                  List<Long> malsoVehicleIds, CertInvoiceRequest req) {
        // 재인쇄(currency 없음)면 클릭한 차량의 배치만 — 신규 신청 미리보기는 선택된 전 차량 대상
        List<CertApplication> batch = StringUtils.hasText(req.getCurrency())
            ? null : listReprintBatch(companyId, requestedVehicleIds, malsoVehicleIds);
        // On reprint the requested vehicle list is replaced by the batch's vehicles, minus
        // domestic and canceled ones. The clicked list itself is not printed.
        List<Long> invoiceVehicleIds = batch == null ? requestedVehicleIds : invoiceVehicleIdsOf(companyId, batch);

        // The CI&PL always comes first. Errors here are not caught, so they abort the whole
        // bundle.
        byte[] ciPl = buildInvoicePdf(companyId, invoiceVehicleIds, invoicePartsIds, req);
        List<byte[]> parts = new ArrayList<>();
        parts.add(ciPl);

        // 영문 자동차등록증 (요청 시 CI&PL 바로 다음)
        if (Boolean.TRUE.equals(req.getIncludeEnglishReg())) {
            // A failure for one vehicle is logged and that page is left out. The bundle is still
            // built.
            for (Long vid : invoiceVehicleIds) {
                Vehicle ev = vehicleRepository.findByIdAndCompanyId(vid, companyId).orElse(null);
                if (ev == null) continue;
                try {
                    byte[] engPdf = vehicleRegistrationEnPdfGenerator.generate(ev);
                    if (engPdf != null && engPdf.length > 0) parts.add(engPdf);
                } catch (Exception e) {
                    log.warn("[buildBundlePdf] 영문 자동차등록증 생성 실패 vehicleId={} err={}", vid, e.getMessage());
                }
            }
        }

        for (Long vid : malsoVehicleIds) {
            Vehicle v = vehicleRepository.findByIdAndCompanyId(vid, companyId).orElse(null);
            // Vehicles with no malso document key are skipped without notice.
            if (v == null || !StringUtils.hasText(v.getMalsoDocKey())) continue;
            byte[] bytes = s3Upload.download(v.getMalsoDocKey());
            if (bytes == null || bytes.length == 0) continue;
            // Non-PDF bytes are treated as an image and rendered onto an A4 page. An empty result
            // is skipped.
            if (PdfMergeUtil.isPdf(bytes)) {
                parts.add(bytes);
            } else {
                byte[] pdf = PdfMergeUtil.imageToA4Pdf(bytes, "말소증_" + v.getPlateNo());
                if (pdf.length > 0) parts.add(pdf);
            }
        }
        // 사후 첨부물 — 재인쇄면 같은 배치의 신청만, 신규면 선택된 차량들의 신청 (isCertDoc() 건 제외)
        List<Long> extraApplicationIds = batch != null
            ? batch.stream().map(CertApplication::getId).toList()
            : invoiceVehicleIds.stream()
                .map(certApplicationRepository::findByVehicleId)
                .flatMap(Optional::stream)
                .map(CertApplication::getId)
                .toList();
        // Attachments come back newest first, so within one application they are merged in that
        // order.
        for (Long certApplicationId : extraApplicationIds) {
            certAttachmentRepository
                .findByCertApplicationIdAndCompanyIdOrderByUploadedAtDesc(certApplicationId, companyId)
                .stream().filter(a -> !a.isCertDoc())
                .forEach(a -> {
                    byte[] bytes = s3Upload.download(a.getS3Key());
                    if (bytes == null || bytes.length == 0) return;
                    if (PdfMergeUtil.isPdf(bytes)) {
                        parts.add(bytes);
                    } else {
                        byte[] pdf = PdfMergeUtil.imageToA4Pdf(bytes, a.getFileName());
                        if (pdf.length > 0) parts.add(pdf);
                    }
                });
        }

        // Merge order is CI&PL, English registrations, malso certificates, then the remaining
        // attachments.
        return PdfMergeUtil.mergePdfs(parts);
    }

    /**
     * 재인쇄 대상 배치 — 클릭한 차량(말소 차량이 있으면 그 첫 차량)이 속한 선적.
     * 배치 키가 없으면 null (요청 차량 전체로 폴백).
     */
    private List<CertApplication> listReprintBatch(Long companyId, List<Long> vehicleIds,
                                                    List<Long> malsoVehicleIds) {
        // An empty request gives no batch. buildInvoicePdf then needs parts, or it throws.
        if (vehicleIds.isEmpty()) return null;
        // When malso vehicles are given, the first of them anchors the batch instead of the first
        // requested vehicle.
        Long clickedVehicleId = malsoVehicleIds.isEmpty() ? vehicleIds.get(0) : malsoVehicleIds.get(0);
        CertApplication anchor = certApplicationRepository.findByVehicleIdAndCompanyId(clickedVehicleId, companyId)
            .orElse(null);
        if (anchor == null || (anchor.getExternalCaseId() == null && anchor.getInvoiceSeq() == null)) {
            return null; // 배치 키 없음 → 전수 폴백
        }
        List<CertApplication> batch = CertBatch.of(certApplicationRepository, companyId, anchor);
        if (anchor.getExternalCaseId() != null) {
            return batch; // externalCaseId 기준 배치는 그대로
        }
        // invoiceSeq 배치: 앵커와 발송인·차주·선적항이 같은 신청만 남긴다
        List<Object> anchorKey = legacyBatchKey(anchor);
        return batch.stream()
            .filter(a -> legacyBatchKey(a).equals(anchorKey))
            .toList();
    }

    /** invoiceSeq 배치 분리 키 — 발송인 + 차주 + 선적항 */
    private static List<Object> legacyBatchKey(CertApplication a) {
        Shipper s = a.getVehicle().getShipper();
        return Arrays.asList(
            s == null ? null : s.getId(),
            a.getBuyer() == null ? null : a.getBuyer().getId(),
            a.getExportPort()
        );
    }

    /** 재인쇄 배치의 인보이스 대상 차량 — 국내판매·취소 차량 제외 */
    private List<Long> invoiceVehicleIdsOf(Long companyId, List<CertApplication> batch) {
        // distinct() stops a vehicle that appears in several applications of the batch from
        // getting more than one invoice line.
        List<Long> batchVehicleIds = batch.stream()
            .map(a -> a.getVehicle().getId()).distinct().toList();
        return vehicleRepository.findByIdInAndCompanyId(batchVehicleIds, companyId).stream()
            .filter(v -> !v.isDomestic() && v.getStage() != VehicleStage.CANCELED)
            .map(Vehicle::getId)
            .toList();
    }

    /**
     * 인보이스 PDF(CI&PL) 생성.
     *
     *  - 발송인: 요청값이 아닌 Shipper 마스터 값으로 채움. 영문 상호/주소가 없으면 한→영 자동 번역.
     *  - 수취인: Buyer 값을 한→영 번역해 채움.
     *  - 라인: 차량 라인 + 같은 회사의 추가 부품 라인.
     */
    @Transactional(readOnly = true)
    public byte[] buildInvoicePdf(Long companyId, List<Long> vehicleIds, List<Long> partsIds, CertInvoiceRequest req) {
        List<Vehicle> vehicles = new ArrayList<>();
        // A null list counts as empty. Unlike the bundle loops, which skip unknown vehicles, any
        // id not found for this company fails the whole invoice.
        for (Long vid : vehicleIds == null ? List.<Long>of() : vehicleIds) {
            Vehicle v = vehicleRepository.findByIdAndCompanyIdWithShipper(vid, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
            vehicles.add(v);
        }
        // 추가 부품 라인 — 같은 회사의 보유 부품만 (다른 회사 ID 주입 차단)
        List<Parts> parts = partsIds == null || partsIds.isEmpty() ? List.of()
            : partsRepository.findAllById(partsIds).stream()
                .filter(p -> p.getCompanyId() != null && p.getCompanyId().equals(companyId))
                .toList();
        if (vehicles.isEmpty() && parts.isEmpty()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "출력 대상 아이템이 없습니다.");
        }
        Buyer buyer = buyerRepository.findByIdAndCompanyId(req.getBuyerId(), companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
        log.info("[CertDocumentService] CI&PL PDF 생성 companyId={} vehicleIds={} partsIds={} buyerId={}",
            companyId, vehicleIds, partsIds, req.getBuyerId());
        return assemblePdf(vehicles, parts, buyer, req);
    }

    /**
     * 차량 리스트와 추가 부품 라인(parts)을 받아 CI&PL PDF byte 를 생성한다.
     *
     * 발송인을 찾을 수 없으면 BusinessException.
     */
    private byte[] assemblePdf(List<Vehicle> vehicles, List<Parts> parts, Buyer buyer, CertInvoiceRequest req) {
        // 첫 vehicle 또는 첫 parts 의 shipper 사용
        Vehicle first = vehicles.isEmpty() ? null : vehicles.get(0);
        // The shipper is the first one set on the vehicles, then on the parts, so items without
        // a shipper are passed over.
        Shipper shipper = Stream.concat(vehicles.stream().map(Vehicle::getShipper), parts.stream().map(Parts::getShipper))
            .filter(Objects::nonNull).findFirst().orElse(null);
        if (shipper == null) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "Shipper 정보를 찾을 수 없습니다.");
        }

        // ── 발송인: Shipper 마스터 값만 사용 (미리보기 요청값 미사용) ──
        // 영문상호(nameEn)는 shipper 가 사전에 등록해두면 그대로 사용, 없을 때만 한→영 자동 번역
        String shipperNameEn = StringUtils.hasText(shipper.getNameEn())
            ? shipper.getNameEn().trim().toUpperCase()
            : korEnTranslateService.translateToEnglish(shipper.getName()).toUpperCase();
        String shipperAddressEn = StringUtils.hasText(shipper.getAddressEn())
            ? shipper.getAddressEn()
            : korEnTranslateService.translateToEnglish(shipper.getAddress());
        byte[] stampBytes = StampImageUtil.normalize(s3Upload.download(shipper.getStampImageKey()));
        // shipper 에 서명이 없으면 회사 서명을 폴백으로 사용. AGENCY 회사는 폴백하지 않음.
        byte[] signBytes = StampImageUtil.normalizeSignature(
            s3Upload.download(shipper.getSignatureImageKey()));
        if (signBytes == null || signBytes.length == 0) {
            Company company = companyRepository.findById(shipper.getCompanyId()).orElse(null);
            if (company != null && company.getType() != CompanyType.AGENCY) {
                signBytes = StampImageUtil.normalizeSignature(s3Upload.download(company.getSignatureImageKey()));
                // shipper 자체 스탬프가 없을 때만 회사 스탬프 폴백
                if (stampBytes == null || stampBytes.length == 0) {
                    stampBytes = StampImageUtil.normalize(s3Upload.download(company.getStampImageKey()));
                }
            }
        }

        // 차량별 통관신청 (key=vehicleId → app)
        Map<Long, CertApplication> appliedByVehicle = new HashMap<>();
        // This is one lookup per vehicle. Vehicles without an application are absent from the map,
        // so they get no declared amount and no saved fields.
        for (Vehicle v : vehicles) {
            certApplicationRepository.findByVehicleId(v.getId())
                .ifPresent(app -> appliedByVehicle.put(v.getId(), app));
        }
        // firstApp feeds the default currency, the saved-field fallback and the freight and
        // insurance currencies, so the first vehicle's application speaks for the whole invoice.
        CertApplication firstApp = vehicles.isEmpty() ? null : appliedByVehicle.get(vehicles.get(0).getId());
        // 통화: 요청 통화 우선, 없으면 첫 차량 신청의 통화, 그것도 없으면 USD
        String currency = StringUtils.hasText(req.getCurrency())
            ? req.getCurrency().toUpperCase()
            : (firstApp != null && StringUtils.hasText(firstApp.getCurrency()) ? firstApp.getCurrency().toUpperCase() : "USD");

        // Null entries and entries without a vehicleId are dropped. For a duplicated vehicleId the
        // first entry wins.
        Map<Long, CertInvoiceRequest.VehicleAmountItem> perVehicleMap =
            (req.getVehicleAmounts() == null ? List.<CertInvoiceRequest.VehicleAmountItem>of() : req.getVehicleAmounts())
                .stream()
                .filter(i -> i != null && i.vehicleId() != null)
                .collect(Collectors.toMap(CertInvoiceRequest.VehicleAmountItem::vehicleId, i -> i, (a, b) -> a));

        BigDecimal totalAmount = parseBigDecimal(req.getAmount(), BigDecimal.ZERO);
        int vehicleCount = vehicles.size();
        // Even split: a total of 1000 over 3 vehicles gives 333.33 each (sum 999.99). It is null
        // when there are no vehicles or the total is zero, negative, blank or unparseable, so
        // lines then fall through to the declared or sale amount.
        BigDecimal evenSplit = vehicleCount > 0 && totalAmount.compareTo(BigDecimal.ZERO) > 0
            ? totalAmount.divide(BigDecimal.valueOf(vehicleCount), 2, RoundingMode.HALF_UP)
            : null;

        // 차량 라인
        List<ItemData> items = new ArrayList<>();
        for (Vehicle v : vehicles) {
            CertInvoiceRequest.VehicleAmountItem perVehicle = perVehicleMap.get(v.getId());
            CertApplication appliedApp = appliedByVehicle.get(v.getId());

            // 신고금액: 신청 통화가 요청 통화와 같을 때만 사용
            BigDecimal declared = appliedApp != null
                && currency.equalsIgnoreCase(String.valueOf(appliedApp.getCurrency()).trim())
                ? DeclaredAmounts.declared(appliedApp) : null;
            // 요청 단가 (차량별 값, 없으면 총액 균등 분할) — 0보다 크면 최우선
            BigDecimal requested = perVehicle != null ? parseBigDecimal(perVehicle.amount(), evenSplit) : evenSplit;
            BigDecimal unitPrice;
            // Precedence is a positive requested price, then the declared amount, then the USD
            // sale fallback, then zero. A declared amount of zero or less is still taken over the
            // sale fallback, and a negative one is clamped to zero below.
            if (requested != null && requested.compareTo(BigDecimal.ZERO) > 0) {
                unitPrice = requested;
            } else if (declared != null) {
                unitPrice = declared;
            } else {
                BigDecimal usdSale = DeclaredAmounts.usdSaleAmount(currency, v); // 요청값도 신고금액도 없을 때만 폴백
                unitPrice = usdSale != null ? usdSale : BigDecimal.ZERO;
            }
            if (unitPrice.compareTo(BigDecimal.ZERO) < 0) {
                unitPrice = BigDecimal.ZERO;
            }

            // Weight comes from the per-vehicle request if it parses, else from the vehicle, else
            // 1500 kg. Net and gross are both set to this one value.
            BigDecimal weightKg = perVehicle != null && StringUtils.hasText(perVehicle.weight())
                ? parseBigDecimal(perVehicle.weight(), v.getWeightKg() != null ? BigDecimal.valueOf(v.getWeightKg()) : BigDecimal.valueOf(1500))
                : (v.getWeightKg() != null ? BigDecimal.valueOf(v.getWeightKg()) : BigDecimal.valueOf(1500));

            // A CBM that cannot be calculated defaults to 10.
            BigDecimal cbm = VehicleHsCbmUtil.calculateCbm(v);
            if (cbm == null) {
                cbm = BigDecimal.valueOf(10);
            }

            String hsCode = VehicleHsCbmUtil.resolveHs10(v);
            items.add(ItemData.builder()
                .itemType("Used Car")
                .model(vehicleNameEnService.ensureVehicleNameEn(v))
                .year(v.getYear() != null ? String.valueOf(v.getYear()) : null)
                .vin(v.getVin())
                .fuelType(toEnglishFuelType(v.getFuelType()))
                .engineCc(v.getDisplacement())
                .hsCode(hsCode)
                .weightNet(weightKg)
                .weightGross(weightKg)
                .cbm(cbm)
                .unitPrice(unitPrice)
                .qty(1)
                .build());
        }

        // 추가 부품 라인 (라인 항목 전환) — 단가 = 판매금액 ÷ 수량
        // parts 의 금액은 KRW(saleAmountKrw). 차량 라인의 currency 와 다를 수 있음.
        // qty 는 라인에 그대로 반영.
        // model 셀에 '종류 — 상세설명' 형식으로 detail 합쳐 하나의 라인으로 출고.
        for (Parts p : parts) {
            // A null qty counts as 1. Unit price is the KRW sale amount divided by qty: 100000
            // over 3 gives 33333.33. A qty of 0 or less, or a missing or non-positive amount,
            // gives a unit price of 0 while the qty is kept on the line.
            int qty = p.getQty() != null ? p.getQty() : 1;
            BigDecimal partsUnitPrice;
            if (p.getSaleAmountKrw() != null && p.getSaleAmountKrw().compareTo(BigDecimal.ZERO) > 0 && qty > 0) {
                partsUnitPrice = p.getSaleAmountKrw().divide(BigDecimal.valueOf(qty), 2, RoundingMode.HALF_UP);
            } else {
                partsUnitPrice = BigDecimal.ZERO;
            }
            // item_type: 종류(itemType) 또는 "Parts". model: "{종류} — {상세설명}" (설명 없으면 종류만)
            String itemTypeEn = StringUtils.hasText(p.getItemType()) ? p.getItemType() : "Parts";
            String descEn = StringUtils.hasText(p.getDescription()) ? p.getDescription() : "";
            String merged = descEn.isEmpty() ? itemTypeEn : itemTypeEn + " — " + descEn;
            items.add(ItemData.builder()
                .itemType(itemTypeEn)
                .model(merged)
                .year(null)
                .vin(null)
                .fuelType(null)
                .engineCc(null)
                .hsCode(p.getHsCode())
                .weightNet(null)
                .weightGross(null)
                .cbm(null)
                .unitPrice(partsUnitPrice)
                .qty(qty)
                .build());
        }

        // Invoice No — 첫 차량의 통관신청에 저장된 invoiceNo 가 있으면 그대로 사용,
        // 없으면 InvoiceNo.preview 로 생성한다 (첫 차량 id, 순수 부품 발급이면 첫 parts id).
        String invoiceNumber = null;
        // A stored invoice number is reused so a reprint shows the same number as before. A
        // preview number is built only when none is stored.
        if (first != null) {
            invoiceNumber = certApplicationRepository.findByVehicleId(first.getId())
                .map(CertApplication::getInvoiceNo)
                .filter(StringUtils::hasText)
                .orElse(null);
        }
        if (invoiceNumber == null) {
            long idForInvoice = first != null ? first.getId() : (parts.isEmpty() ? 0L : parts.get(0).getId());
            invoiceNumber = InvoiceNo.preview(shipper, LocalDate.now(), idForInvoice);
        }

        // Invoice Date: 오늘 (YYYY-MM-DD)
        var invoiceDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        // 요청에 currency 가 있으면 저장값 폴백 없이 요청값만 사용,
        // 없을 때만 첫 차량의 신청값으로 폴백.
        CertApplication saved = StringUtils.hasText(req.getCurrency()) ? null : firstApp;
        String terms = orSaved(req.getTerms(), saved == null ? null : saved.getTerms());
        String destination = orSaved(req.getDestination(), saved == null ? null : saved.getDestination());
        String deliveryTermsInput = orSaved(req.getDeliveryTerms(), saved == null ? null : saved.getDeliveryTerms());
        String paymentMethod = orSaved(req.getPaymentMethod(), saved == null ? null : saved.getPaymentMethod());
        String paymentTerms = orSaved(req.getPaymentTerms(), saved == null ? null : saved.getPaymentTerms());
        String lcNumberDate = orSaved(req.getLcNumberDate(), saved == null ? null : saved.getLcNumberDate());
        String vehicleLocation = orSaved(req.getVehicleLocation(), saved == null ? null : saved.getVehicleLocation());
        String lashing = orSaved(req.getLashing(), saved == null ? null : saved.getLashing());
        String yardIn = orSaved(req.getYardIn(), saved == null ? null : saved.getYardIn());
        String cyGateIn = orSaved(req.getCyGateIn(), saved == null ? null : saved.getCyGateIn());

        // Terms 기반 비용 분기
        BigDecimal freight = TermsCharges.freight(terms,
            parseBigDecimal(req.getFreight(), saved == null ? null : saved.getFreight()));
        BigDecimal insurance = TermsCharges.insurance(terms,
            parseBigDecimal(req.getInsurance(), saved == null ? null : saved.getInsurance()));

        // 수취인/도착항 국가 — 영문 국가명 매핑 (CI&PL 출력용)
        String countryIso = StringUtils.hasText(destination) ? destination : buyer.getCountry();
        String destCountryName = CountryNameEn.of(countryIso);

        // 선적항 영문 변환 (사용자가 한글로 입력해도 CI&PL 출력은 영문)
        String portOfLoading = StringUtils.hasText(req.getExportPort())
            ? toEnglishPort(req.getExportPort())
            : "KOREA";

        // 인도조건 자동 생성: deliveryTerms 명시 우선, 없으면 terms + exportPort
        String deliveryTerms = StringUtils.hasText(deliveryTermsInput)
            ? deliveryTermsInput
            : (StringUtils.hasText(terms) && StringUtils.hasText(req.getExportPort())
                ? terms.toUpperCase() + " " + portOfLoading
                : "FOB " + portOfLoading);

        // Ship Type: 기본 RORO
        String shipType = StringUtils.hasText(req.getShipType()) ? req.getShipType().toUpperCase() : "RORO";

        // 수취인 영문화
        String consigneeNameEn = korEnTranslateService.translateToEnglish(nvl(buyer.getName())).toUpperCase();
        String consigneeAddressEn = korEnTranslateService.translateToEnglish(nvl(buyer.getAddress()));

        CiPlPdfData data = CiPlPdfData.builder()
            .shipType(shipType)
            .invoiceNumber(invoiceNumber)
            .invoiceDate(invoiceDate)
            // 발송인
            .shipperName(shipperNameEn)
            .shipperCountry("SOUTH KOREA")
            .shipperAddress(shipperAddressEn)
            .shipperTaxId(shipper.getBusinessNo())
            .shipperPhone(shipper.getPhone())
            .shipperFax(shipper.getFax())
            .shipperEmail(shipper.getEmail())
            // 수취인
            .consigneeName(consigneeNameEn)
            .consigneeCountry(StringUtils.hasText(buyer.getCountry())
                ? CountryNameEn.of(buyer.getCountry()) : destCountryName)
            .destCountry(destCountryName)
            .consigneeAddress(consigneeAddressEn)
            .consigneeTaxId(nvl(buyer.getTaxId()))
            .consigneePhone(nvl(buyer.getPhone()))
            .consigneeFax(nvl(buyer.getFax()))
            .consigneeEmail(nvl(buyer.getEmail()))
            // CI & PL 공통
            .portOfLoading(portOfLoading)
            .currency(currency)
            .paymentMethod(nvl(paymentMethod))
            .paymentTerms(nvl(paymentTerms))
            .lcNumberDate(nvl(lcNumberDate))
            .deliveryTerms(deliveryTerms)
            .remark("")
            // PL 전용 — 차량 위치 (없으면 빈칸)
            .warehouseLocation(nvl(vehicleLocation))
            .containerNumber(nvl(req.getContainerNo()))
            .sealNumber(nvl(req.getSealNo()))
            // Shoring/Yard/CY Gate-In
            .shoringYard(nvl(lashing))
            // yardIn 우선, 없으면 cyGateIn (인보이스 양식은 한 셀)
            .cyGateIn(StringUtils.hasText(yardIn) ? yardIn : nvl(cyGateIn))
            // 비용 양식 (Terms 기반 자동)
            .freightCharge(freight)
            .insurancePremium(insurance)
            .freightCurrency(StringUtils.hasText(req.getFreightCurrency())
                ? req.getFreightCurrency()
                : (firstApp != null ? firstApp.getFreightCurrency() : null))
            .insuranceCurrency(StringUtils.hasText(req.getInsuranceCurrency())
                ? req.getInsuranceCurrency()
                : (firstApp != null ? firstApp.getInsuranceCurrency() : null))
            // CI 서명 슬롯
            .shipperStampImageBytes(stampBytes)
            .shipperSignatureImageBytes(signBytes)
            .items(items)
            .build();

        return ciPlPdfGenerator.generate(data);
    }

    private static BigDecimal parseBigDecimal(String s, BigDecimal fallback) {
        if (!StringUtils.hasText(s)) return fallback;
        try {
            // Commas are stripped first: "1,234.50" parses to 1234.50. Unparseable text returns
            // the fallback, not zero.
            return new BigDecimal(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nvl(String s) {
        return s != null ? s : "";
    }

    /**
     * 저장값 폴백 — requested 가 살아 있을 때만 그것을, 아니면 saved 를 그대로 보존.
     * (기본값이 필요한 필드는 호출부에서 3중 항으로 별도 처리)
     */
    private static String orSaved(String requested, String saved) {
        // Whitespace-only requested values count as absent, so the saved value is used.
        return StringUtils.hasText(requested) ? requested : saved;
    }

    /**
     * 한국어 연료 타입 → 영문 변환 (CI&PL 출력용).
     * 우선 매핑 표로 즉시 변환하고, 그 외 한국어 단어는 KorEnTranslateService 로 시도.
     * 이미 영문인 경우(예: "Hybrid", "Diesel") 그대로 반환.
     */
    private String toEnglishFuelType(String fuelType) {
        if (fuelType == null) return null;
        String s = fuelType.trim();
        if (s.isEmpty()) return null;

        // 우선 매핑 표 — 한국어 표기 + 변형 표기 커버
        String lower = s.toLowerCase();
        // Order matters here: "phev" also contains "hev" and "ev", "hev" contains "ev", and "fcev"
        // contains "ev". PHEV, Hybrid and Hydrogen must be tested before Electric, or a plug-in or
        // fuel-cell value would come out as Hybrid or Electric.
        if (lower.contains("phev") || s.contains("플러그인")) return "PHEV";
        if (lower.contains("hev") || s.contains("하이브리드")) return "Hybrid";
        if (s.contains("수소") || lower.contains("hydrogen") || lower.contains("fcev")) return "Hydrogen";
        if (s.contains("전기") || lower.contains("electric") || lower.contains("ev") || lower.contains("bev")) return "Electric";
        if (s.contains("디젤") || s.contains("경유") || lower.contains("diesel")) return "Diesel";
        if (s.contains("휘발유") || s.contains("가솔린") || lower.contains("gasoline") || lower.contains("petrol") || lower.contains("unleaded")) return "Gasoline";
        if (lower.contains("lpg") || lower.contains("lpi") || s.contains("엘피지") || s.contains("엘피아이")) return "LPG";
        if (lower.contains("cng") || s.contains("씨엔지")) return "CNG";

        // 한글이 없는 입력은 그대로
        boolean hasHangul = s.codePoints().anyMatch(c ->
            (c >= 0xAC00 && c <= 0xD7A3) || (c >= 0x1100 && c <= 0x11FF));
        if (!hasHangul) {
            return s;
        }

        // 한국어 잔여(매핑 표에 없는 케이스) → KorEnTranslateService 로 번역
        try {
            // If translation fails, the original Korean text goes onto the document.
            return korEnTranslateService.translateToEnglish(s);
        } catch (Exception e) {
            log.warn("[CertDocument] fuelType 번역 실패 input={} err={}", s, e.getMessage());
            return s;
        }
    }

    /**
     * 한국어 선적항 → 영문 표기 변환 (CI&PL 출력용).
     *  - 입력이 한국어 항만명 또는 UN/LOCODE(KRPUS 등)이면 표준 영문 표기로 정규화한다.
     *  - 매핑 미정의 입력은 대문자로 변환해 그대로 사용.
     */
    private static String toEnglishPort(String port) {
        // Callers pass only non-blank ports. Null still maps to the same "KOREA" default the
        // caller uses.
        if (port == null) return "KOREA";
        String trimmed = port.trim();
        // 매핑 테이블 (한국어/UN/LOCODE → 영문)
        String mapped = switch (trimmed) {
            // 부산 권역
            case "부산항", "KRPUS" -> "BUSAN";
            case "부산신항", "KRBNP" -> "BUSAN NEW PORT";
            // 서해/수도권
            case "인천항", "KRINC" -> "INCHEON";
            case "평택항", "KRPTK" -> "PYEONGTAEK";
            case "당진항", "KRTJI" -> "DANGJIN";
            // 전남
            case "광양항", "KRKAN" -> "GWANGYANG";
            case "여수항", "KRYOS" -> "YEOSU";
            case "여천항", "KRYOC" -> "YEOCHEON";
            // 영남/남해
            case "울산항", "KRUSN" -> "ULSAN";
            case "온산항", "KRONS" -> "ONSAN";
            case "포항항", "KRKPO" -> "POHANG";
            case "미포항", "KRMIP" -> "MIPO";
            case "옥포항", "KROKP" -> "OKPO";
            case "장승포항", "KRJPH" -> "JANGSEUNGPO";
            case "거제항", "KRKJE" -> "GEOJE";
            case "마산항", "KRMAS" -> "MASAN";
            case "진해항", "KRCHF" -> "JINHAE";
            // 서해/호남
            case "목포항", "KRMOK" -> "MOKPO";
            case "군산항", "KRKUV" -> "GUNSAN";
            case "대산항", "KRTSN" -> "DAESAN";
            case "보령항", "KRBOR" -> "BORYEONG";
            case "태안항", "KRTAN" -> "TAEAN";
            case "장항항", "KRCHG" -> "JANGHANG";
            // 동해 권역
            case "동해항", "KRTGH" -> "DONGHAE";
            case "묵호항", "KRMUK" -> "MUKHO";
            case "옥계항", "KROKK" -> "OKGYE";
            case "속초항", "KRSHO" -> "SOKCHO";
            case "삼척항", "KRSUK" -> "SAMCHEOK";
            case "강릉항", "KRKAG" -> "GANGNEUNG";
            case "대불항", "KRDBL" -> "DAEBUL";
            // 기타 — UN/LOCODE 표준 영문 표기
            case "통영항", "KRTYG" -> "TONGYEONG";
            case "충무항", "KRCMH" -> "CHUNGMU";
            case "북평항", "KRBUK" -> "BUKPYEONG";
            case "삼천포항", "KRSCP" -> "SAMCHEONPO";
            case "진주항", "KRHIN" -> "JINJU";
            case "고현항", "KRKHN" -> "GOHYEON";
            default -> null;
        };
        if (mapped != null) return mapped;
        // 매핑 미정의 — 입력을 대문자로 변환해 그대로 사용
        return trimmed.toUpperCase();
    }
}
