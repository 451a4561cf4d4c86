/*
 * Keeps one company's vehicle and parts records. It creates and updates them from request DTOs,
 * lists them with filters, stores and fetches their document files through S3Upload, merges chosen
 * documents into one PDF and cancels purchases. Lookups of vehicles, parts, owner ID cards,
 * attachments and extra-cost invoices pass companyId with the id, so a record of another company
 * is not returned. Create and update turn frontend codes into enums with the static map helpers,
 * read dates with parseDate or LocalDate.parse, and check VINs with requireValidVin. Document
 * changes that matter to a customs case publish a CaseRepushEvent through republishCustomsIfAny.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.process.CaseRepushEvent;
import dalmelia.cexport.api.process.print.MalsoCertificateEnPdfGenerator;
import dalmelia.cexport.api.process.print.VehicleRegistrationEnPdfGenerator;
import dalmelia.cexport.api.vehicle.dto.request.LienReleaseRequest;
import dalmelia.cexport.api.vehicle.dto.request.PartsCreateRequest;
import dalmelia.cexport.api.vehicle.dto.request.PartsUpdateRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleCreateRequest;
import dalmelia.cexport.api.vehicle.dto.request.VehicleUpdateRequest;
import dalmelia.cexport.api.vehicle.dto.response.ExtraCostInvoiceResponse;
import dalmelia.cexport.api.vehicle.dto.response.OwnerIdCardSubResponse;
import dalmelia.cexport.api.vehicle.dto.response.PartsDetailDto;
import dalmelia.cexport.api.vehicle.dto.response.PartsItemDto;
import dalmelia.cexport.api.vehicle.dto.response.VehicleAttachmentResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDetailDto;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDto;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegOcrResponse;
import dalmelia.cexport.api.vehicle.lookup.VehicleLookupResponse;
import dalmelia.cexport.api.vehicle.lookup.VehicleLookupService;
import dalmelia.cexport.domain.expense.Expense;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.vehicle.AdvanceRecoveryAccountType;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.PartsExtraCost;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.TradeType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleAttachment;
import dalmelia.cexport.domain.vehicle.VehicleDocType;
import dalmelia.cexport.domain.vehicle.VehicleExtraCost;
import dalmelia.cexport.domain.vehicle.VehicleExtraCostInvoice;
import dalmelia.cexport.domain.vehicle.VehicleInspection;
import dalmelia.cexport.domain.vehicle.VehicleOwnerIdCard;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.image.ImageOrientationUtil;
import dalmelia.cexport.global.pdf.PdfMergeUtil;
import dalmelia.cexport.global.text.HangulText;
import dalmelia.cexport.repository.BuyerDepositEntryRepository;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.ExpenseRepository;
import dalmelia.cexport.repository.ItemDateSort;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.PeriodKeys;
import dalmelia.cexport.repository.ShipperIds;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.SupplierRepository;
import dalmelia.cexport.repository.UserCompanyRepository;
import dalmelia.cexport.repository.UserRepository;
import dalmelia.cexport.repository.VehicleAttachmentRepository;
import dalmelia.cexport.repository.VehicleDocTypeRepository;
import dalmelia.cexport.repository.VehicleExtraCostInvoiceRepository;
import dalmelia.cexport.repository.VehicleOwnerIdCardRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Lombok builds the constructor over all final fields and Spring injects them. The class holds no
 * mutable state of its own; the static constant is the only non-injected field. Each public method
 * runs in the transaction its annotation declares, or in its caller's transaction when it has
 * none.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VehicleService {

    private final VehicleRepository vehicleRepository;
    /**
     * Used only at creation, to turn creatorUserId into the manager name stored on the vehicle.
     */
    private final UserRepository userRepository;
    /**
     * Used only by applyVehicleUpdate, to link a typed manager name to a company user id when
     * exactly one user has that name.
     */
    private final UserCompanyRepository userCompanyRepository;
    private final PartsRepository partsRepository;
    private final ShipperRepository shipperRepository;
    private final SupplierRepository supplierRepository;
    private final BuyerRepository buyerRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository certApplicationAttachmentRepository;
    private final VehicleAttachmentRepository vehicleAttachmentRepository;
    private final VehicleDocTypeRepository vehicleDocTypeRepository;
    private final VehicleOwnerIdCardRepository vehicleOwnerIdCardRepository;
    private final VehicleExtraCostInvoiceRepository vehicleExtraCostInvoiceRepository;
    /**
     * Written only by cancelVehiclePurchase, which records a refund expense here.
     */
    private final ExpenseRepository expenseRepository;
    /**
     * Touched only by cancelVehiclePurchase, which deletes the deposit uses booked against the
     * cancelled vehicle.
     */
    private final BuyerDepositEntryRepository buyerDepositEntryRepository;
    /**
     * Called only from parseVehicleRegistration, and its result is passed straight back to the
     * caller.
     */
    private final VehicleRegOcrService vehicleRegOcrService;
    /**
     * Called by createVehicle through lookupQuietly, which swallows failures, and by refreshLien,
     * which lets failures propagate.
     */
    private final VehicleLookupService vehicleLookupService;
    /**
     * Every upload, download and delete of a document goes through this. Entities store only the
     * returned key, and a blank key is treated as "no file".
     */
    private final S3Upload s3Upload;
    /**
     * Used only inside republishCustomsIfAny, which wraps publishing in a try/catch so a publish
     * error never undoes the surrounding change.
     */
    private final ApplicationEventPublisher eventPublisher;
    /** 묶음 PDF 생성 시 쓰는 영문 서류 PDF 생성기. */
    private final VehicleRegistrationEnPdfGenerator vehicleRegistrationEnPdfGenerator;
    /**
     * Produces the English deregistration PDF for the "engMalso" entry of bundleDocumentsAsPdf.
     */
    private final MalsoCertificateEnPdfGenerator malsoCertificateEnPdfGenerator;

    /** 매출 상태 필터가 꺼져 있을 때 쿼리에 넘기는 자리값. */
    static final String NO_SALE_MODE = "none";

    /**
     * Entry point without a creator. It delegates to the three-argument overload inside this
     * transaction, so managerUserId and managerName stay null.
     */
    @Transactional
    public Long createVehicle(Long companyId, VehicleCreateRequest req) {
        return createVehicle(companyId, req, null);
    }

    /**
     * Runs every validation and duplicate check before the entity is built, so a rejected request
     * saves nothing. plateNo and model are trimmed without a null check, so they must be present.
     * The returned id is the one the repository assigns on save.
     */
    public Long createVehicle(Long companyId, VehicleCreateRequest req, Long creatorUserId) {
        // Only an active shipper of this company is accepted. An inactive or foreign shipper id
        // gives SHIPPER_NOT_FOUND.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(req.getShipperId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));

        Supplier supplier = null;
        // The supplier is optional. A null id leaves the vehicle without a supplier, but an id
        // outside this company fails instead of being ignored.
        if (req.getSupplierId() != null) {
            supplier = supplierRepository.findByIdAndCompanyId(req.getSupplierId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
        }

        // Unknown codes come back as null and are rejected as INVALID_INPUT here. A null code
        // fails earlier, inside mapFrontendOwnerType, when toLowerCase is called on it.
        VehicleOwnerType ownerType = mapFrontendOwnerType(req.getOwnerType());
        if (ownerType == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "유효하지 않은 차주 유형입니다: " + req.getOwnerType());
        }

        // The request carries no tax type on creation. It always follows from the owner type, the
        // same rule applyVehicleUpdate uses when the owner type changes.
        TaxType taxType = deriveTaxType(ownerType);

        // A missing or blank purchase date defaults to today. A given one is read strictly as ISO
        // yyyy-MM-dd with LocalDate.parse, so a dotted form throws here, unlike fields read with
        // parseDate.
        LocalDate purchasedAt = (req.getPurchasedAt() != null && !req.getPurchasedAt().isBlank())
                ? LocalDate.parse(req.getPurchasedAt())
                : LocalDate.now();

        // 화면에서 담보/압류 카운트를 받지 않은 경우에만 원부를 조회해
        // 원부 VIN 으로 교정하고 담보/압류를 채운다.
        boolean lienFromScreen = req.getMortgageCount() != null || req.getSeizureCount() != null;
        // The registry lookup happens only when the screen sent neither count. For example,
        // mortgageCount 0 with seizureCount null counts as screen input, so no lookup runs and the
        // VIN is not corrected either. A lookup failure gives null and registration goes on.
        VehicleLookupResponse lookup = lienFromScreen
                ? null
                : lookupQuietly(req.getPlateNo().trim());
        // Normalized only so it can be compared with the registry VIN and quoted in the remark. An
        // absent VIN becomes the empty string, which the remark prints as "(없음)".
        String requestedVin = req.getVin() != null ? req.getVin().trim().toUpperCase() : "";
        // Set only when the lookup succeeded and returned a non-blank VIN, trimmed and upper-cased
        // the same way as requestedVin.
        String kotsaVin = (lookup != null && lookup.isFound() && StringUtils.hasText(lookup.getKotsaVin()))
                ? lookup.getKotsaVin().trim().toUpperCase()
                : null;

        // The registry VIN, when present, replaces the typed one before validation. A typed VIN of
        // the wrong length therefore passes if the lookup found a 17-character VIN, while a null
        // VIN with no lookup result fails with length 0.
        String vin = requireValidVin(kotsaVin != null ? kotsaVin : req.getVin());
        // A VIN already used in this company is rejected. The message quotes the other vehicle's
        // plate so the user can find the duplicate.
        vehicleRepository.findByCompanyIdAndVin(companyId, vin)
                .ifPresent(dup -> {
                    throw new BusinessException(ErrorCode.VEHICLE_DUPLICATE_VIN,
                            "이미 [" + dup.getPlateNo() + "] 차량에 등록된 차대번호(VIN)입니다. "
                                    + "중복 차량을 확인해 주세요.");
                });
        // The plate check runs after the VIN check, so a request that repeats both VIN and plate
        // reports the VIN duplicate.
        if (vehicleRepository.existsByCompanyIdAndPlateNo(companyId, req.getPlateNo().trim())) {
            throw new BusinessException(ErrorCode.VEHICLE_DUPLICATE_PLATE);
        }

        // Optional text fields are trimmed, and blank ones become null. make and ownerName become
        // the empty string instead. managerName comes from the creator's user record: an unknown
        // creator id gives a null name but still stores the id.
        Vehicle vehicle = Vehicle.builder()
                .companyId(companyId)
                .shipper(shipper)
                .supplier(supplier)
                .plateNo(req.getPlateNo().trim())
                .vin(vin)
                .make(StringUtils.hasText(req.getMake()) ? req.getMake().trim() : "")
                .model(req.getModel().trim())
                .year(req.getYear())
                .color(StringUtils.hasText(req.getColor()) ? req.getColor().trim() : null)
                .displacement(req.getDisplacement())
                .fuelType(StringUtils.hasText(req.getFuelType()) ? req.getFuelType().trim() : null)
                .carType(StringUtils.hasText(req.getCarType()) ? req.getCarType().trim() : null)
                .vehicleUse(StringUtils.hasText(req.getVehicleUse()) ? req.getVehicleUse().trim() : null)
                .weightKg(req.getWeightKg())
                .engineType(StringUtils.hasText(req.getEngineType()) ? req.getEngineType().trim() : null)
                .firstRegistratedAt(parseDate(req.getFirstRegistratedAt()))
                .manufactureYearMonth(StringUtils.hasText(req.getManufactureYearMonth()) ? req.getManufactureYearMonth().trim() : null)
                .seating(req.getSeating())
                .maxLoadKg(req.getMaxLoadKg())
                .power(StringUtils.hasText(req.getPower()) ? req.getPower().trim() : null)
                .approvalNo(StringUtils.hasText(req.getApprovalNo()) ? req.getApprovalNo().trim() : null)
                .transmission(StringUtils.hasText(req.getTransmission()) ? req.getTransmission().trim() : null)
                .lengthMm(req.getLengthMm())
                .widthMm(req.getWidthMm())
                .heightMm(req.getHeightMm())
                .ownerType(ownerType)
                .ownerName(StringUtils.hasText(req.getOwnerName()) ? req.getOwnerName().trim() : "")
                .ownerSsn(StringUtils.hasText(req.getOwnerSsn()) ? req.getOwnerSsn().trim() : null)
                .ownerAddress(StringUtils.hasText(req.getOwnerAddress()) ? req.getOwnerAddress().trim() : null)
                .mileage(req.getMileage())
                .taxType(taxType)
                .tradeType(mapTradeType(req.getTradeType()))
                .managerName(creatorUserId != null
                        ? userRepository.findById(creatorUserId).map(User::getName).orElse(null)
                        : null)
                .managerUserId(creatorUserId)
                .purchasedAt(purchasedAt)
                .purchaseAmount(req.getPurchaseAmount())
                .build();

        // 영문 차량명 — 등록 모달에서 사용자가 입력한 값
        if (StringUtils.hasText(req.getNameEn())) {
            // Only a blank check applies on creation. The 50-character and Hangul rules of
            // validateNameEnChange run only on update.
            vehicle.applyNameEn(req.getNameEn().trim());
        }

        // 원부 조회로 받은 VIN이 입력 VIN과 다르면 차대번호를 원부 값으로 교정하고
        // 적요(remark)에 교정 내역을 남긴다.
        if (kotsaVin != null && !kotsaVin.equals(requestedVin)) {
            // Written only when the registry VIN differs from the normalized typed VIN, so an
            // unchanged VIN leaves the remark alone. The note records both values, with "(없음)"
            // when nothing was typed.
            vehicle.updateRemark("차대번호 원부 교정: 입력 "
                    + (requestedVin.isEmpty() ? "(없음)" : requestedVin)
                    + " → 원부 " + kotsaVin);
            // The log line carries the company id only, not the VIN values.
            log.info("[Vehicle] 등록 차대번호를 원부 값으로 교정 companyId={}", companyId);
        }

        // 담보/압류 — 화면에서 받은 카운트가 있으면 그 값, 없으면 원부 조회 결과(조회 성공 시)
        if (!lienFromScreen) {
            // A failed or not-found lookup leaves the lien fields as the builder set them.
            if (lookup != null && lookup.isFound()) {
                vehicle.applyLienInfo(lookup.getMortgageCount(), lookup.getSeizureCount());
            }
        } else {
            // Screen counts are passed through as sent, so one of them may be null when only the
            // other was filled in.
            vehicle.applyLienInfo(req.getMortgageCount(), req.getSeizureCount());
        }

        // 이미 말소된 차량 — 폐차 + 말소증 서류이거나 alreadyDeregistered 플래그면 말소 완료로 등록한다.
        // alreadyDeregistered 는 말소일이 필수.
        boolean scrapAlreadyDeregistered = ownerType == VehicleOwnerType.SCRAP
                && "malso_cert".equalsIgnoreCase(req.getScrapDocType());
        // Only an explicit TRUE counts; a null flag is treated as false.
        boolean alreadyDeregistered = Boolean.TRUE.equals(req.getAlreadyDeregistered());
        // The date is required only for the explicit flag. The scrap document path may go on
        // without one, and parseDate returns null for text it cannot read.
        if (alreadyDeregistered && !StringUtils.hasText(req.getMalsoDate())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "이미 말소된 차량은 말소일이 필요합니다.");
        }
        // Either condition marks the vehicle as already deregistered at creation, using the parsed
        // malso date, which can be null.
        if (scrapAlreadyDeregistered || alreadyDeregistered) {
            vehicle.completeMalso(parseDate(req.getMalsoDate()));
        }

        // 차량등록증 정보 — 모두 선택 입력. 빈 문자열은 null 로 정리.
        vehicle.updateRegistrationInfo(
                StringUtils.hasText(req.getDocNo()) ? req.getDocNo().trim() : null,
                StringUtils.hasText(req.getModelCode()) ? req.getModelCode().trim() : null,
                req.getCylinders(),
                StringUtils.hasText(req.getIssuer()) ? req.getIssuer().trim() : null,
                parseDate(req.getIssuedAt())
        );

        // 자동차검사유효기간 — 입력 순서대로 VehicleInspection 엔티티로 저장.
        if (req.getInspections() != null) {
            // The inspections keep the order of the request list, with list positions as sequence
            // numbers. A null list stores none, while an empty list stores an empty set.
            vehicle.replaceInspections(toVehicleInspections(vehicle, req.getInspections()));
        }

        // 위탁 여부 + 위탁 수수료 / 송금계좌 — 화주 설정을 차량에 복사.
        vehicle.markConsignment(shipper.isConsignment());
        // The consignment flag, fee and bank are taken from the shipper as it is at creation time.
        // applyVehicleUpdate can later change the fee on its own.
        vehicle.applyConsignmentFee(shipper.getConsignmentFee());
        vehicle.applyConsignmentBank(shipper.getConsignmentBank());

        // Related data set above, such as inspections, lien info and the remark, rides on this one
        // save of the vehicle.
        return vehicleRepository.save(vehicle).getId();
    }

    /** 부품(Parts) 신규등록. */
    @Transactional
    public Long createParts(Long companyId, PartsCreateRequest req) {
        // Parts use the same active-shipper and optional-supplier checks as vehicles, but check no
        // duplicates.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(req.getShipperId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        Supplier supplier = null;
        if (req.getSupplierId() != null) {
            supplier = supplierRepository.findByIdAndCompanyId(req.getSupplierId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
        }
        // 프론트 세금 유형 코드를 enum 으로 변환.
        TaxType taxType = mapFrontendTaxType(req.getTaxType());
        // Unknown tax codes map to null and are rejected. Unlike vehicles, parts take their tax
        // type straight from the request.
        if (taxType == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "유효하지 않은 세금 유형입니다: " + req.getTaxType());
        }
        // itemType and description are trimmed without a null check, and purchasedAt is read
        // strictly as ISO, so all three must be present. hsCode is optional and blank becomes
        // null.
        Parts parts = Parts.builder()
                .companyId(companyId)
                .shipper(shipper)
                .supplier(supplier)
                .itemType(req.getItemType().trim())
                .description(req.getDescription().trim())
                .qty(req.getQty())
                .hsCode(StringUtils.hasText(req.getHsCode()) ? req.getHsCode().trim() : null)
                .weightKg(req.getWeightKg())
                .taxType(taxType)
                .purchasedAt(LocalDate.parse(req.getPurchasedAt()))
                .purchaseAmount(req.getPurchaseAmount())
                .build();
        return partsRepository.save(parts).getId();
    }

    /**
     * The one place create and update get a tax type from an owner type, so both follow the same
     * TaxType.fromOwnerType rule.
     */
    private TaxType deriveTaxType(VehicleOwnerType ownerType) {
        return TaxType.fromOwnerType(ownerType);
    }

    @Transactional(readOnly = true)
    public List<String> getManagerNames(Long companyId) {
        // Returns the repository's list unchanged; the page uses it to fill the manager filter.
        return vehicleRepository.findManagerNames(companyId);
    }

    /** 말소 기한 알림 — 오늘로부터 9개월 전을 기준일로 조회한 차량. */
    @Transactional(readOnly = true)
    public List<VehicleDto> getMalsoExpiring(Long companyId, boolean includeMoney, boolean includeTaxRefund) {
        // minusMonths keeps the day of month and clamps it to the end of a shorter month, so a
        // 31st moves to the 30th or the last day of February.
        LocalDate threshold = LocalDate.now().minusMonths(9);
        // The DTOs here always pass false for hasCertDoc, because this list does not look up
        // cases.
        return vehicleRepository.findMalsoExpiring(companyId, threshold).stream()
                .map(v -> VehicleDto.from(v, false, includeMoney, includeTaxRefund))
                .toList();
    }

    @Transactional(readOnly = true)
    public Page<VehicleDto> getVehicles(Long companyId, int page, int size, String search, String status, Long shipperId, String ownerType, String month) {
        // Adds no manager filter to the nine-argument overload.
        return getVehicles(companyId, page, size, search, status, shipperId, ownerType, month, null);
    }

    @Transactional(readOnly = true)
    public Page<VehicleDto> getVehicles(Long companyId, int page, int size, String search, String status,
                                        Long shipperId, String ownerType, String month, String managerName) {
        // Wraps the single shipper id with ShipperIds.merge. It turns off sale status,
        // purchase-date ordering and ascending order, and turns on money and tax-refund fields.
        return getVehicles(companyId, page, size, search, status, ShipperIds.merge(shipperId, null),
                ownerType, month, managerName, null, false, false, true, true);
    }

    /** 목록 조회 — shipperIds(비어 있으면 전체) + month 기간 키, 기준일(매입일 여부) + 정렬 방향. */
    @Transactional(readOnly = true)
    public Page<VehicleDto> getVehicles(Long companyId, int page, int size, String search, String status,
                                        List<Long> shipperIds, String ownerType, String month, String managerName, String saleStatus,
                                        boolean byPurchase, boolean sortAsc, boolean includeMoney, boolean includeTaxRefund) {
        // The page size is capped at 500, so a request for 1000 rows gets 500. "v" is the alias
        // ItemDateSort sorts by, either the purchase date or the other item date, as byPurchase
        // chooses.
        PageRequest pageable = PageRequest.of(
                page, Math.min(size, 500), ItemDateSort.of(byPurchase, "v", sortAsc));
        // An empty parse result means no period filter. noPeriod tells the query to ignore the
        // keys, and orDummy supplies the list that is actually bound.
        List<Integer> months = PeriodKeys.parse(month);
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = PeriodKeys.orDummy(months);

        Page<Vehicle> pageResult;

        // With search text, only company, period and date-basis apply. Status, owner type,
        // shippers, manager and sale status are not passed to the search query.
        if (StringUtils.hasText(search)) {
            pageResult = vehicleRepository.searchByCompanyId(companyId, search, byPurchase, noPeriod, monthKeys, pageable);
        } else {
            // Unknown status or owner-type codes map to null, the same value as an absent filter.
            VehicleStage stage = StringUtils.hasText(status) ? mapFrontendStage(status) : null;
            VehicleOwnerType ownerTypeEnum = StringUtils.hasText(ownerType) ? mapFrontendOwnerType(ownerType) : null;
            String saleMode = mapSaleStatus(saleStatus);
            // An empty shipper list is passed as a flag plus the orDummy placeholder list. The
            // sale filter follows the same pattern: a null mode becomes a true flag with
            // NO_SALE_MODE bound in its place.
            pageResult = vehicleRepository.findWithFilters(
                    companyId, stage, ownerTypeEnum, shipperIds.isEmpty(), ShipperIds.orDummy(shipperIds),
                    StringUtils.hasText(managerName) ? managerName : null, byPurchase, noPeriod, monthKeys,
                    saleMode == null, saleMode == null ? NO_SALE_MODE : saleMode, pageable);
        }

        // 신고필증 보유 여부를 케이스에서 일괄 조회해 N+1 을 피하고, 차량 자체 certDocKey 와 합친다.
        List<Long> ids = pageResult.getContent().stream().map(Vehicle::getId).toList();
        // One query fetches the cases of every vehicle on the page, and an empty page skips it. A
        // vehicle counts as having a cert document when its case key is non-blank.
        Set<Long> hasCertDocIds = ids.isEmpty()
                ? Set.of()
                : certApplicationRepository.findByVehicleIdIn(ids).stream()
                .filter(ca -> ca.getCertDocKey() != null && !ca.getCertDocKey().isBlank())
                .map(ca -> ca.getVehicle().getId())
                .collect(Collectors.toSet());
        // The flag is true when either the case or the vehicle itself holds a cert document key.
        return pageResult.map(v -> VehicleDto.from(v,
                hasCertDocIds.contains(v.getId()) || StringUtils.hasText(v.getCertDocKey()),
                includeMoney, includeTaxRefund));
    }

    /**
     * Matching ignores case, so "PRE_CERT" gives BEFORE_REPORT, but there is no trim. A null
     * argument throws, which is why getVehicles checks hasText first.
     */
    static VehicleStage mapFrontendStage(String status) {
        return switch (status.toLowerCase()) {
            case "pre_malso" -> VehicleStage.BEFORE_DEREGISTRATION;
            case "pre_cert" -> VehicleStage.BEFORE_REPORT;
            case "pre_ship" -> VehicleStage.BEFORE_CERTIFICATE;
            case "done" -> VehicleStage.COMPLETED;
            case "canceled" -> VehicleStage.CANCELED;
            default -> null;
        };
    }

    /** 매출 상태 필터(saleStatus) 정규화 — 미지정/알 수 없는 값은 null(필터 OFF). */
    static String mapSaleStatus(String saleStatus) {
        if (!StringUtils.hasText(saleStatus)) return null;
        // The value is trimmed and lower-cased before matching, so " Sold " becomes "sold". The
        // normalized value itself is returned, not an enum.
        String s = saleStatus.trim().toLowerCase();
        return switch (s) {
            case "stock", "sold", "unpaid", "receivable", "paid" -> s;
            default -> null;
        };
    }

    /** 내/외 거래 — 미지정은 EXPORT. 문자열이 "domestic"일 때만 DOMESTIC. */
    static TradeType mapTradeType(String raw) {
        // The value is trimmed and matched ignoring case: " Domestic " gives DOMESTIC, while any
        // other text, such as a misspelling, silently gives EXPORT.
        if (!StringUtils.hasText(raw)) return TradeType.EXPORT;
        return "domestic".equalsIgnoreCase(raw.trim()) ? TradeType.DOMESTIC : TradeType.EXPORT;
    }

    /**
     * 선수금 정산 계좌 종류 문자열 → enum(PERSONAL/BUSINESS) 변환(대소문자 무관).
     * 미지정/미지원 값은 null.
     */
    static AdvanceRecoveryAccountType mapAdvanceRecoveryAccountType(String raw) {
        // " BUSINESS " maps to BUSINESS. Both unknown text and blank give null, and
        // applyVehicleUpdate passes that null on as the account type.
        if (!StringUtils.hasText(raw)) return null;
        return switch (raw.trim().toLowerCase()) {
            case "personal" -> AdvanceRecoveryAccountType.PERSONAL;
            case "business" -> AdvanceRecoveryAccountType.BUSINESS;
            default -> null;
        };
    }

    /** 차주 유형 프론트 값 → enum 매핑. 외부에서도 사용 (public). */
    public static VehicleOwnerType mapFrontendOwnerType(String ownerType) {
        // The value is lower-cased but not trimmed, so " personal" with a leading space gives
        // null. A null argument throws before any matching. Callers turn the null result into an
        // error on create and ignore it on update.
        return switch (ownerType.toLowerCase()) {
            case "personal" -> VehicleOwnerType.PERSONAL;
            case "sole_tax" -> VehicleOwnerType.SOLE_GENERAL_INVOICE;
            case "sole_waste" -> VehicleOwnerType.SOLE_GENERAL_WASTE;
            case "sole_exempt" -> VehicleOwnerType.SOLE_EXEMPT;
            case "sole_simple" -> VehicleOwnerType.SOLE_SIMPLIFIED;
            case "sole_noproof" -> VehicleOwnerType.SOLE_NO_PROOF;
            case "corp_profit" -> VehicleOwnerType.CORP_PROFIT;
            case "corp_nonprofit" -> VehicleOwnerType.CORP_NONPROFIT;
            case "sole_zero" -> VehicleOwnerType.SOLE_ZERO_RATE;
            case "corp_zero" -> VehicleOwnerType.CORP_ZERO_RATE;
            case "scrap" -> VehicleOwnerType.SCRAP;
            default -> null;
        };
    }

    /** 자동차등록증 파일 OCR — OCR 서비스에 그대로 위임. */
    public VehicleRegOcrResponse parseVehicleRegistration(Long companyId, MultipartFile file) {
        // The OCR result goes back to the caller and is not stored on any vehicle.
        return vehicleRegOcrService.parseVehicleRegistration(file);
    }

    /** 담보/압류 해제 — 요청에 지정된 카테고리만 해제한다. */
    @Transactional
    public VehicleDto releaseLien(Long companyId, Long vehicleId, LienReleaseRequest request, boolean includeMoney, boolean includeTaxRefund) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // The two flags say which category to clear. The managed entity's change is written when
        // the transaction commits, with no explicit save.
        vehicle.releaseLien(request.isMortgage(), request.isSeizure());
        // hasCertDoc is passed as false, so the returned DTO does not show a stored cert document.
        return VehicleDto.from(vehicle, false, includeMoney, includeTaxRefund);
    }

    /**
     * 차량의 담보/압류를 원부조회로 갱신.
     * 조회 결과 found=true 면 applyLienInfo 로 갱신, 아니면 VEHICLE_LOOKUP_FAILED 로 사유를 돌려준다.
     */
    @Transactional
    public VehicleDto refreshLien(Long companyId, Long vehicleId, boolean includeMoney, boolean includeTaxRefund) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // Unlike lookupQuietly, an exception from the lookup service propagates and rolls the call
        // back.
        VehicleLookupResponse lookup = vehicleLookupService.lookup(vehicle.getPlateNo());
        if (lookup != null && lookup.isFound()) {
            vehicle.applyLienInfo(lookup.getMortgageCount(), lookup.getSeizureCount());
            return VehicleDto.from(vehicle, false, includeMoney, includeTaxRefund);
        }
        // The service's own message is shown when it gave one. Otherwise a generic retry message
        // is used, and the lien fields stay unchanged.
        String message = (lookup != null && StringUtils.hasText(lookup.getMessage()))
                ? lookup.getMessage()
                : "원부를 조회하지 못했습니다. 잠시 후 다시 시도해 주세요.";
        throw new BusinessException(ErrorCode.VEHICLE_LOOKUP_FAILED, message);
    }

    /** 대표 신분증 업로드. */
    @Transactional
    public void uploadOwnerIdCard(Long companyId, Long vehicleId, MultipartFile file) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // The representative card reuses the "owner-id-card" document type that addOwnerIdCardSub
        // also uses.
        String key = s3Upload.uploadVehicleDocument(companyId, vehicleId, "owner-id-card", file);
        // A blank key leaves the old key in place and returns without error. A non-blank key
        // replaces the old one, and the old S3 object is not deleted here.
        if (StringUtils.hasText(key)) {
            vehicle.updateOwnerIdCardKey(key);
        }
    }

    @Transactional(readOnly = true)
    public byte[] downloadOwnerIdCard(Long companyId, Long vehicleId) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String key = vehicle.getOwnerIdCardKey();
        // A missing key is reported as not found. An empty or null download is reported as an
        // external error, so callers can tell the two apart.
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "신분증이 업로드되지 않았습니다.");
        }
        byte[] bytes = s3Upload.download(key);
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "신분증 파일을 가져오지 못했습니다.");
        }
        return bytes;
    }

    // ===== 추가 신분증 (여러 장) — 대표 ownerIdCardKey 와 별개 =====

    /** 추가 신분증 업로드. 대표(ownerIdCardKey) 값은 건드리지 않는다. */
    @Transactional
    public OwnerIdCardSubResponse addOwnerIdCardSub(Long companyId, Long vehicleId, MultipartFile file) {
        // The vehicle check runs before the file check, so a bad vehicle id wins over an empty
        // file.
        vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일이 비어있습니다.");
        }
        String key = s3Upload.uploadVehicleDocument(companyId, vehicleId, "owner-id-card", file);
        // Unlike uploadOwnerIdCard, a blank key is an error here, because a row without a file
        // would be stored.
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "파일 업로드에 실패했습니다.");
        }
        // The new card goes after the existing ones. It gets one more than the highest stored
        // sortOrder, or 0 when no card is stored yet.
        List<VehicleOwnerIdCard> existingCards =
                vehicleOwnerIdCardRepository.findByCompanyIdAndVehicleIdOrderBySortOrderAsc(companyId, vehicleId);
        // The list is sorted ascending, so its last element holds the highest order. With orders
        // 0, 1 and 4 the new card gets 5; gaps are not filled and no order is renumbered.
        int sortOrder = existingCards.isEmpty()
                ? 0
                : existingCards.get(existingCards.size() - 1).getSortOrder() + 1;
        VehicleOwnerIdCard saved = vehicleOwnerIdCardRepository.save(
                VehicleOwnerIdCard.of(companyId, vehicleId, file, key, sortOrder, null));
        return OwnerIdCardSubResponse.from(saved);
    }

    /** 차량의 추가 신분증 목록 (대표 ownerIdCardKey 제외, sortOrder 순). */
    @Transactional(readOnly = true)
    public List<OwnerIdCardSubResponse> listOwnerIdCardSubs(Long companyId, Long vehicleId) {
        // Only the extra cards, sorted by sortOrder. The representative key lives on the vehicle
        // and is not included.
        return vehicleOwnerIdCardRepository.findByCompanyIdAndVehicleIdOrderBySortOrderAsc(companyId, vehicleId)
                .stream()
                .map(OwnerIdCardSubResponse::from)
                .toList();
    }

    /** 추가 신분증 원본 파일 다운로드. */
    @Transactional(readOnly = true)
    public byte[] downloadOwnerIdCardSub(Long companyId, Long vehicleId, Long cardId) {
        VehicleOwnerIdCard c = getOwnerIdCardSub(companyId, vehicleId, cardId);
        byte[] bytes = s3Upload.download(c.getS3Key());
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "신분증 파일을 가져오지 못했습니다.");
        }
        return bytes;
    }

    /** 추가 신분증 삭제 (S3 best-effort + row). 대표 ownerIdCardKey 는 건드리지 않음. */
    @Transactional
    public void deleteOwnerIdCardSub(Long companyId, Long vehicleId, Long cardId) {
        // The ownership check runs first, so deleting another vehicle's card fails before S3 is
        // touched.
        VehicleOwnerIdCard c = getOwnerIdCardSub(companyId, vehicleId, cardId);
        // An S3 failure is only logged. The row is deleted anyway, so the object may stay in the
        // bucket without a reference.
        try {
            s3Upload.delete(c.getS3Key());
        } catch (Exception e) {
            log.warn("[deleteOwnerIdCardSub] S3 삭제 실패 key={} err={}", c.getS3Key(), e.getMessage());
        }
        vehicleOwnerIdCardRepository.delete(c);
    }

    private VehicleOwnerIdCard getOwnerIdCardSub(Long companyId, Long vehicleId, Long cardId) {
        // Both a missing card and a card of another vehicle in the same company give the same
        // message, so callers cannot tell the two apart.
        VehicleOwnerIdCard c = vehicleOwnerIdCardRepository.findByIdAndCompanyId(cardId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "추가 신분증을 찾을 수 없습니다."));
        if (!c.getVehicleId().equals(vehicleId)) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "추가 신분증을 찾을 수 없습니다.");
        }
        return c;
    }

    /**
     * Convenience form for the regular repush; only the registration upload uses the
     * registration-replaced variant.
     */
    private void republishCustomsIfAny(Long companyId, Long vehicleId) {
        republishCustomsIfAny(companyId, vehicleId, false);
    }

    /**
     * 이 차량의 케이스(CertApplication)가 있으면 재신고 이벤트를 발행한다.
     * registration=true 면 등록증 교체 이벤트. 발행 실패는 로그만 남기고 삼킨다.
     */
    private void republishCustomsIfAny(Long companyId, Long vehicleId, boolean registration) {
        // Nothing happens when the vehicle has no case. Any exception, from the lookup or from
        // publishing, is logged and swallowed so the file change still commits.
        try {
            certApplicationRepository.findByVehicleId(vehicleId)
                    .ifPresent(app -> eventPublisher.publishEvent(registration
                            ? CaseRepushEvent.registrationReplaced(companyId, app)
                            : CaseRepushEvent.of(companyId, app)));
        } catch (Exception e) {
            log.warn("[VehicleService] customs repush 이벤트 발행 실패 — vehicleId={}, cause={}",
                    vehicleId, e.getMessage());
        }
    }

    /** 차량등록증 업로드/교체. 저장되면 케이스에 등록증 교체 재신고 이벤트를 발행한다. */
    @Transactional
    public void uploadVehicleRegistration(Long companyId, Long vehicleId, MultipartFile file) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String key = s3Upload.uploadVehicleDocument(companyId, vehicleId, "registration", file);
        // The repush event fires only after a key was stored, so a failed upload publishes
        // nothing.
        if (StringUtils.hasText(key)) {
            vehicle.updateVehicleRegFileKey(key);
            republishCustomsIfAny(companyId, vehicleId, true);
        }
    }

    @Transactional(readOnly = true)
    public byte[] downloadVehicleRegistration(Long companyId, Long vehicleId) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String key = vehicle.getVehicleRegFileKey();
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "차량등록증이 업로드되지 않았습니다.");
        }
        byte[] bytes = s3Upload.download(key);
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "차량등록증 파일을 가져오지 못했습니다.");
        }
        return bytes;
    }

    /**
     * The first switch checks fileType and picks the S3 document type before anything is uploaded,
     * so an unknown type never reaches S3. Each supported type maps to itself.
     */
    @Transactional
    public void uploadAttachment(Long companyId, Long vehicleId, String fileType, MultipartFile file) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String docType = switch (fileType) {
            case "tax-invoice" -> "tax-invoice";
            case "biz-reg" -> "biz-reg";
            case "purchase-confirmation" -> "purchase-confirmation";
            case "scrap-doc" -> "scrap-doc";
            case "bl" -> "bl";
            case "etc" -> "etc";
            case "cert-doc" -> "cert-doc";
            case "maemae-contract" -> "maemae-contract";
            case "nonbiz-confirmation" -> "nonbiz-confirmation";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        };
        // A blank key makes the method return quietly: no key is stored and no event is published.
        String key = s3Upload.uploadVehicleDocument(companyId, vehicleId, docType, file);
        if (!StringUtils.hasText(key)) return;

        // The second switch routes the key to the matching vehicle field. "cert-doc" also replaces
        // the case's attachment rows through attachCertDoc, using the uploaded file's own name,
        // size and content type.
        switch (fileType) {
            case "tax-invoice" -> vehicle.updateTaxInvoiceFileKey(key);
            case "biz-reg" -> vehicle.updateVehicleBizRegFileKey(key);
            case "purchase-confirmation" -> vehicle.updatePurchaseConfirmationFileKey(key);
            case "scrap-doc" -> vehicle.updateMalsoDocKey(key);
            case "bl" -> vehicle.updateBlDocKey(key);
            case "etc" -> vehicle.updateEtcDocKey(key);
            // 신고필증 교체 — key + 케이스 첨부 행 교체.
            case "cert-doc" -> attachCertDoc(companyId, vehicle, key,
                    file.getOriginalFilename(), file.getSize(), file.getContentType());
            case "maemae-contract" -> vehicle.updateMaemaeContractFileKey(key);
            case "nonbiz-confirmation" -> vehicle.updateNonBizConfirmationFileKey(key);
        }

        // 말소 서류가 교체되면 재신고 이벤트 발행
        if ("scrap-doc".equals(fileType)) {
            republishCustomsIfAny(companyId, vehicleId);
        }
    }

    @Transactional
    public void uploadAttachmentMulti(Long companyId, Long vehicleId, String fileType, List<MultipartFile> files) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // An empty or null list is rejected before PdfMergeUtil runs, so a merge is never
        // attempted on no files.
        if (files == null || files.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일이 비어있습니다.");
        }
        String docType = switch (fileType) {
            case "tax-invoice" -> "tax-invoice";
            case "biz-reg" -> "biz-reg";
            case "purchase-confirmation" -> "purchase-confirmation";
            case "scrap-doc" -> "scrap-doc";
            case "bl" -> "bl";
            case "etc" -> "etc";
            case "cert-doc" -> "cert-doc";
            case "maemae-contract" -> "maemae-contract";
            case "nonbiz-confirmation" -> "nonbiz-confirmation";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        };
        byte[] mergedPdf = PdfMergeUtil.mergeMultipart(files);
        // The merged PDF is stored through the merged-PDF upload, which takes no vehicle id,
        // instead of the per-vehicle document upload.
        String key = s3Upload.uploadVehicleMergedPdf(companyId, docType, mergedPdf);
        if (!StringUtils.hasText(key)) return;

        switch (fileType) {
            case "tax-invoice" -> vehicle.updateTaxInvoiceFileKey(key);
            case "biz-reg" -> vehicle.updateVehicleBizRegFileKey(key);
            case "purchase-confirmation" -> vehicle.updatePurchaseConfirmationFileKey(key);
            case "scrap-doc" -> vehicle.updateMalsoDocKey(key);
            case "bl" -> vehicle.updateBlDocKey(key);
            case "etc" -> vehicle.updateEtcDocKey(key);
            // 신고필증 교체 — key + 케이스 첨부 행 교체.
            case "cert-doc" -> attachCertDoc(companyId, vehicle, key,
                    "신고필증.pdf", mergedPdf.length, "application/pdf");
            case "maemae-contract" -> vehicle.updateMaemaeContractFileKey(key);
            case "nonbiz-confirmation" -> vehicle.updateNonBizConfirmationFileKey(key);
        }

        // 말소 서류가 교체되면 재신고 이벤트 발행
        if ("scrap-doc".equals(fileType)) {
            republishCustomsIfAny(companyId, vehicleId);
        }
    }

    /**
     * 신고필증 직접 업로드 — 차량 certDocKey 를 갱신하고, 케이스가 있으면
     * 기존 신고필증 첨부 행(레거시 customs-bridge 비신고필증 파일 제외)을 지운 뒤
     * 새 key 를 참조하는 첨부 행을 만든다. S3 파일은 지우지 않는다.
     */
    private void attachCertDoc(Long companyId, Vehicle vehicle, String key,
                               String fileName, long fileSize, String contentType) {
        // The vehicle key is set even when no case exists; the case-side steps below run only when
        // one does.
        vehicle.attachCertDocManual(key);
        CertApplication certApp = certApplicationRepository.findByVehicleIdAndCompanyId(
                vehicle.getId(), companyId).orElse(null);
        log.info("[CertDocReupload] 신고필증 직접 업로드 vehicleId={} certAppId={} newKey={}",
                vehicle.getId(), certApp != null ? certApp.getId() : null, key);
        if (certApp == null) return;

        // Rows are read newest first and filtered to cert documents, keeping the legacy bridge
        // files excluded by isLegacyBridgeNonCertDoc. Only the rows are deleted; their S3 objects
        // stay.
        certApplicationAttachmentRepository
                .findByCertApplicationIdAndCompanyIdOrderByUploadedAtDesc(certApp.getId(), companyId)
                .stream()
                .filter(CertApplicationAttachment::isCertDoc)
                .filter(old -> !isLegacyBridgeNonCertDoc(old))
                .forEach(old -> {
                    log.info("[CertDocReupload] 옛 신고필증 표시 해제(파일 보존) vehicleId={} certAppId={} oldKey={}",
                            vehicle.getId(), certApp.getId(), old.getS3Key());
                    certApplicationAttachmentRepository.delete(old);
                });

        // The new row points at the same key just stored on the vehicle, labelled as a direct
        // upload. The case's own cert key is updated last.
        certApplicationAttachmentRepository.save(CertApplicationAttachment.ofExternal(
                companyId,
                certApp.getId(),
                fileName,
                fileSize,
                contentType,
                key,
                "직접 업로드"
        ));
        certApp.attachCertDocKey(key);
    }

    /** customs-bridge 가 올린 파일 중 CERT / CUSTOMS_DECLARATION 이 아닌 것 — 신고필증 교체 시 지우지 않는다. */
    private static boolean isLegacyBridgeNonCertDoc(CertApplicationAttachment att) {
        // "customs-bridge:CERT" and "customs-bridge:CUSTOMS_DECLARATION" give false, so those rows
        // are replaced. Any other "customs-bridge:" value, such as "customs-bridge:OTHER", gives
        // true and is kept, and a null uploader gives false.
        String by = att.getUploadedBy();
        return by != null && by.startsWith("customs-bridge:")
                && !by.equals("customs-bridge:CERT")
                && !by.equals("customs-bridge:CUSTOMS_DECLARATION");
    }

    @Transactional(readOnly = true)
    public byte[] downloadAttachment(Long companyId, Long vehicleId, String fileType) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // "cert-doc" is not handled here and falls to INVALID_INPUT, even though uploadAttachment
        // accepts it.
        String key = switch (fileType) {
            case "tax-invoice" -> vehicle.getTaxInvoiceFileKey();
            case "biz-reg" -> vehicle.getVehicleBizRegFileKey();
            case "purchase-confirmation" -> vehicle.getPurchaseConfirmationFileKey();
            case "scrap-doc" -> vehicle.getMalsoDocKey();
            case "bl" -> vehicle.getBlDocKey();
            case "etc" -> vehicle.getEtcDocKey();
            case "maemae-contract" -> vehicle.getMaemaeContractFileKey();
            case "nonbiz-confirmation" -> vehicle.getNonBizConfirmationFileKey();
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        };
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "업로드된 파일이 없습니다.");
        }
        byte[] bytes = s3Upload.download(key);
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "파일을 가져오지 못했습니다.");
        }
        return bytes;
    }

    /**
     * 매매계약서/비사업자 확인서 삭제 — S3 객체를 지우고 차량 키를 비워 재업로드 가능 상태로.
     * S3 삭제가 실패하면 예외가 그대로 전파되어 키도 유지된다.
     */
    @Transactional
    public void deleteMalsoUploadedDoc(Long companyId, Long vehicleId, String fileType) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // Only these two types can be deleted; other fileType values are rejected before S3 is
        // touched.
        String key = switch (fileType) {
            case "maemae-contract" -> vehicle.getMaemaeContractFileKey();
            case "nonbiz-confirmation" -> vehicle.getNonBizConfirmationFileKey();
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        };
        // With no stored key there is nothing to delete, and the call returns without error.
        if (!StringUtils.hasText(key)) return;
        // The S3 delete runs before the key is cleared, so a failure propagates and leaves both
        // the key and the object in place.
        s3Upload.delete(key);
        switch (fileType) {
            case "maemae-contract" -> vehicle.updateMaemaeContractFileKey(null);
            case "nonbiz-confirmation" -> vehicle.updateNonBizConfirmationFileKey(null);
        }
    }

    // ===== 추가 서류 첨부 (고정 슬롯 외, 라벨 + 파일) =====

    /**
     * 라벨 + 단일 파일을 저장하고 vehicle_attachments row 를 insert 한다. label 검증은 호출부 책임.
     * docTypeId 가 들어오면 마스터의 현재 name 을 라벨로 쓰고 docTypeId 를 함께 저장.
     * 없으면 전달된 label 로 기타파일 경로에 저장.
     */
    @Transactional
    public VehicleAttachmentResponse addVehicleAttachment(Long companyId, Long vehicleId,
                                                          String label, Long docTypeId, MultipartFile file,
                                                          String uploadedBy) {
        vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // 마스터 서류 항목이 지정되면 존재 + 비삭제 확인
        VehicleDocType docType = (docTypeId != null) ? requireUsableDocType(companyId, docTypeId) : null;
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일이 비어있습니다.");
        }
        // A master item stores the file under "custom", and a free label under "etc".
        String key = s3Upload.uploadVehicleDocument(companyId, vehicleId,
                docType != null ? "custom" : "etc", file);
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "파일 업로드에 실패했습니다.");
        }
        // The label is the master item's name at upload time, so renaming the item later does not
        // change rows already saved.
        VehicleAttachment saved = vehicleAttachmentRepository.save(
                VehicleAttachment.of(companyId, vehicleId, docType != null ? docType.getName() : label,
                        file, key, uploadedBy, docTypeId));
        return VehicleAttachmentResponse.from(saved);
    }

    /** 마스터 서류 항목 확보 — 존재 + 비삭제. */
    private VehicleDocType requireUsableDocType(Long companyId, Long docTypeId) {
        VehicleDocType docType = vehicleDocTypeRepository.findByIdAndCompanyId(docTypeId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "서류 항목을 찾을 수 없어요."));
        if (docType.isDeleted()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "삭제된 서류 항목이에요. 화면을 새로고침한 뒤 다시 올려 주세요.");
        }
        return docType;
    }

    /** 차량별 추가 첨부 목록 — 업로드 순. */
    @Transactional(readOnly = true)
    public List<VehicleAttachmentResponse> listVehicleAttachments(Long companyId, Long vehicleId) {
        // Ordered by upload time, oldest first.
        return vehicleAttachmentRepository.findByCompanyIdAndVehicleIdOrderByUploadedAtAsc(companyId, vehicleId)
                .stream()
                .map(VehicleAttachmentResponse::from)
                .toList();
    }

    @Transactional(readOnly = true)
    public VehicleAttachment getVehicleAttachment(Long companyId, Long attachmentId) {
        // Checks the company only, not the vehicle. Callers that need the vehicle match must check
        // it themselves, as bundleDocumentsAsPdf does.
        return vehicleAttachmentRepository.findByIdAndCompanyId(attachmentId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "첨부 서류를 찾을 수 없습니다."));
    }

    /** 추가 첨부 다운로드 — row + S3 존재 검증 후 bytes 반환. */
    @Transactional(readOnly = true)
    public byte[] downloadVehicleAttachmentById(Long companyId, Long attachmentId) {
        VehicleAttachment a = getVehicleAttachment(companyId, attachmentId);
        byte[] bytes = s3Upload.download(a.getS3Key());
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "파일을 가져오지 못했습니다.");
        }
        return bytes;
    }

    @Transactional
    public void deleteVehicleAttachment(Long companyId, Long attachmentId) {
        // As in deleteOwnerIdCardSub, an S3 failure is logged and the row is removed anyway.
        VehicleAttachment a = getVehicleAttachment(companyId, attachmentId);
        try {
            s3Upload.delete(a.getS3Key());
        } catch (Exception e) {
            log.warn("[deleteVehicleAttachment] S3 삭제 실패 key={} err={}", a.getS3Key(), e.getMessage());
        }
        vehicleAttachmentRepository.delete(a);
    }

    // ===== 부가비용 세금계산서 첨부 =====

    @Transactional
    public ExtraCostInvoiceResponse uploadExtraCostInvoice(Long companyId, Long vehicleId,
                                                           String itemName, MultipartFile file) {
        vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        if (itemName == null || itemName.isBlank()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "부가비용 항목 이름이 필요합니다.");
        }
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일이 비어있습니다.");
        }
        // The new file is uploaded before the old one is looked up, so a failed upload leaves the
        // existing invoice untouched.
        String key = s3Upload.uploadVehicleDocument(companyId, vehicleId, "extra-cost-invoice", file);
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "파일 업로드에 실패했습니다.");
        }
        // 기존 동일 (vehicleId, itemName) row 가 있으면 S3 파일 삭제 후 row 삭제 (덮어쓰기)
        vehicleExtraCostInvoiceRepository
                .findByCompanyIdAndVehicleIdAndItemName(companyId, vehicleId, itemName)
                .ifPresent(existing -> {
                    try { s3Upload.delete(existing.getS3Key()); }
                    catch (Exception e) { log.warn("[uploadExtraCostInvoice] 기존 S3 삭제 실패 key={} err={}", existing.getS3Key(), e.getMessage()); }
                    vehicleExtraCostInvoiceRepository.delete(existing);
                });
        VehicleExtraCostInvoice saved = vehicleExtraCostInvoiceRepository.save(
                VehicleExtraCostInvoice.of(companyId, vehicleId, itemName, file, key));
        return ExtraCostInvoiceResponse.from(saved);
    }

    @Transactional(readOnly = true)
    public List<ExtraCostInvoiceResponse> listExtraCostInvoices(Long companyId, Long vehicleId) {
        // Sorted by item name.
        return vehicleExtraCostInvoiceRepository
                .findByCompanyIdAndVehicleIdOrderByItemNameAsc(companyId, vehicleId)
                .stream()
                .map(ExtraCostInvoiceResponse::from)
                .toList();
    }

    @Transactional(readOnly = true)
    public byte[] downloadExtraCostInvoice(Long companyId, Long vehicleId, String itemName) {
        VehicleExtraCostInvoice invoice = vehicleExtraCostInvoiceRepository
                .findByCompanyIdAndVehicleIdAndItemName(companyId, vehicleId, itemName)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "세금계산서가 없습니다."));
        byte[] bytes = s3Upload.download(invoice.getS3Key());
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "세금계산서 파일을 가져오지 못했습니다.");
        }
        return bytes;
    }

    @Transactional
    public void deleteExtraCostInvoice(Long companyId, Long vehicleId, String itemName) {
        // Deleting an item that has no invoice does nothing and raises no error.
        vehicleExtraCostInvoiceRepository
                .findByCompanyIdAndVehicleIdAndItemName(companyId, vehicleId, itemName)
                .ifPresent(invoice -> {
                    try { s3Upload.delete(invoice.getS3Key()); }
                    catch (Exception e) { log.warn("[deleteExtraCostInvoice] S3 삭제 실패 key={} err={}", invoice.getS3Key(), e.getMessage()); }
                    vehicleExtraCostInvoiceRepository.delete(invoice);
                });
    }

    /** 부가비용 세금계산서 발행일자 수정. */
    @Transactional
    public void updateExtraCostInvoiceIssueDate(Long companyId, Long vehicleId, String itemName, String issueDate) {
        VehicleExtraCostInvoice invoice = vehicleExtraCostInvoiceRepository
                .findByCompanyIdAndVehicleIdAndItemName(companyId, vehicleId, itemName)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "세금계산서가 없습니다."));
        // parseDate gives null for blank or unreadable text, so such input clears the issue date
        // instead of failing.
        invoice.updateIssueDate(parseDate(issueDate));
    }

    /** 차량 매입 계산서 발행일자 저장. 빈 값/파싱 불가 값은 null 로 저장된다. */
    @Transactional
    public void updateTaxInvoiceIssueDate(Long companyId, Long vehicleId, String issueDate) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // Same lenient parsing: blank or unreadable text clears the stored date.
        vehicle.updateTaxInvoiceIssueDate(parseDate(issueDate));
    }

    /**
     * 선택한 서류들을 하나의 PDF 로 묶는다. types 순서대로 넣고, 그 뒤에 추가 첨부(etcAttachmentIds)를 붙인다.
     * PDF 는 페이지 그대로, 이미지는 단일 페이지 PDF 로 변환해 추가한다.
     *
     * @param types 묶을 서류 종류 (engReg/engMalso/idCard/reg/malso/cert/taxInvoice/vehicleBizReg)
     * @param etcAttachmentIds 추가 첨부 attachment id 들
     * @return 합쳐진 PDF byte[]
     */
    @Transactional(readOnly = true)
    public byte[] bundleDocumentsAsPdf(Long companyId, Long vehicleId, List<String> types,
                                       List<Long> etcAttachmentIds) {
        // Pages follow the order of the types list, then the extra attachments in the order of
        // their ids. Entries with no file are skipped, and the call fails only when nothing at all
        // was added.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // The call is rejected only when both lists are null or empty; one of them alone is
        // enough.
        if ((types == null || types.isEmpty()) && (etcAttachmentIds == null || etcAttachmentIds.isEmpty())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "선택된 서류가 없습니다.");
        }

        // cert 타입은 케이스(CertApplication)의 certDocKey 우선, 없으면 차량 certDocKey.
        String certDocKey = certApplicationRepository.findByVehicleId(vehicleId)
                .map(ca -> ca.getCertDocKey())
                .filter(StringUtils::hasText)
                .orElseGet(vehicle::getCertDocKey);

        // The document is built in memory and closed in the finally block on every path.
        PDDocument merged = new PDDocument();
        try {
            // A null types list is treated as empty, so only attachments are merged.
            for (String type : types != null ? types : List.<String>of()) {
                // engReg / engMalso 는 영문 PDF 를 생성해 넣는다. 생성 실패는 건너뛴다.
                String key;
                // A generator error is logged and the type is skipped. The fixed "engReg.pdf" name
                // only tells appendToMergedPdf to use its PDF branch.
                if ("engReg".equals(type)) {
                    try {
                        byte[] engRegPdf = vehicleRegistrationEnPdfGenerator.generate(vehicle);
                        if (engRegPdf != null && engRegPdf.length > 0) {
                            appendToMergedPdf(merged, engRegPdf, "engReg.pdf");
                        }
                    } catch (Exception e) {
                        log.warn("[bundleDocumentsAsPdf] 영문 자동차등록증 생성 실패 vehicleId={} err={}",
                                vehicleId, e.getMessage());
                    }
                    continue;
                }
                // Same handling as engReg, using the deregistration generator and the name
                // "engMalso.pdf".
                if ("engMalso".equals(type)) {
                    try {
                        byte[] engMalsoPdf = malsoCertificateEnPdfGenerator.generate(vehicle);
                        if (engMalsoPdf != null && engMalsoPdf.length > 0) {
                            appendToMergedPdf(merged, engMalsoPdf, "engMalso.pdf");
                        }
                    } catch (Exception e) {
                        log.warn("[bundleDocumentsAsPdf] 영문 말소증 생성 실패 vehicleId={} err={}",
                                vehicleId, e.getMessage());
                    }
                    continue;
                }
                // 신분증 — 대표 신분증 + 추가 신분증(sortOrder 순)을 모두 넣는다.
                if ("idCard".equals(type)) {
                    appendKeyToMergedPdf(merged, vehicle.getOwnerIdCardKey());
                    List<VehicleOwnerIdCard> subs =
                            vehicleOwnerIdCardRepository.findByCompanyIdAndVehicleIdOrderBySortOrderAsc(companyId, vehicleId);
                    for (VehicleOwnerIdCard sub : subs) {
                        appendKeyToMergedPdf(merged, sub.getS3Key());
                    }
                    continue;
                }
                // Unknown type names give null and are skipped below instead of failing.
                key = switch (type) {
                    case "reg" -> vehicle.getVehicleRegFileKey();
                    case "malso" -> vehicle.getMalsoDocKey();
                    case "cert" -> certDocKey;
                    case "taxInvoice" -> vehicle.getTaxInvoiceFileKey();
                    case "vehicleBizReg" -> vehicle.getVehicleBizRegFileKey();
                    default -> null;
                };
                if (!StringUtils.hasText(key)) continue;
                byte[] bytes = s3Upload.download(key);
                if (bytes == null || bytes.length == 0) continue;
                // The S3 key serves as the file-name hint, so its extension decides whether the
                // bytes are merged as a PDF or drawn as an image.
                appendToMergedPdf(merged, bytes, key);
            }

            // 추가 첨부 — 이 차량의 첨부만 S3 에서 받아 합친다 (확장자로 PDF/이미지 분기).
            if (etcAttachmentIds != null && !etcAttachmentIds.isEmpty()) {
                for (Long aid : etcAttachmentIds) {
                    VehicleAttachment att = vehicleAttachmentRepository
                            .findByIdAndCompanyId(aid, companyId).orElse(null);
                    // Ids that are missing, belong to another company or belong to another vehicle
                    // are skipped without error.
                    if (att == null || !att.getVehicleId().equals(vehicleId)) continue;
                    byte[] bytes = s3Upload.download(att.getS3Key());
                    if (bytes == null || bytes.length == 0) continue;
                    appendToMergedPdf(merged, bytes, att.getS3Key());
                }
            }

            // This is the only failure for absent files: at least one page must have been added.
            if (merged.getNumberOfPages() == 0) {
                throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND,
                        "선택한 서류의 파일이 모두 없습니다.");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            merged.save(out);
            return out.toByteArray();
        } catch (BusinessException be) {
            throw be;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "서류 병합에 실패했습니다.", e);
        } finally {
            try { merged.close(); } catch (Exception ignore) {}
        }
    }

    /** S3 key 의 파일을 받아 merged 에 추가. key 가 비어 있거나 다운로드 결과가 비면 무시. */
    private void appendKeyToMergedPdf(PDDocument merged, String key) throws IOException {
        if (!StringUtils.hasText(key)) return;
        byte[] bytes = s3Upload.download(key);
        if (bytes == null || bytes.length == 0) return;
        appendToMergedPdf(merged, bytes, key);
    }

    /** 바이트를 merged PDF 말미에 추가 — .pdf 면 페이지 그대로, 아니면 이미지로 보고 단일 페이지로 변환. */
    private void appendToMergedPdf(PDDocument merged, byte[] bytes, String keyForExt) throws IOException {
        // The check is case-insensitive, so "SCAN.PDF" goes to the PDF branch. Any other extension
        // is treated as an image.
        String lower = keyForExt.toLowerCase();
        if (lower.endsWith(".pdf")) {
            // Each source document is closed once its pages have been appended.
            try (PDDocument doc = PDDocument.load(bytes)) {
                PDFMergerUtility util = new PDFMergerUtility();
                util.appendDocument(merged, doc);
            }
        } else {
            // EXIF orientation 반영 + 큰 이미지 다운스케일.
            byte[] forPdf = ImageOrientationUtil.orientAndDownscaleToJpeg(bytes, keyForExt, 2200);
            // 이미지 → 단일 페이지 PDF (비율 유지). forPdf 가 JPEG 면 ext 강제.
            boolean isJpeg = forPdf.length > 2
                    && (forPdf[0] & 0xFF) == 0xFF && (forPdf[1] & 0xFF) == 0xD8;
            String extHint = isJpeg ? "image.jpg" : keyForExt;
            PDImageXObject img = PDImageXObject.createFromByteArray(merged, forPdf, extHint);
            float iw = img.getWidth(), ih = img.getHeight();
            // The longest side is capped at the A4 height of about 841.89 points, and smaller
            // images are never scaled up. A 3000×2000 image gives s ≈ 0.2806 and a page of about
            // 841.9×561.3, while 600×400 gives s = 1 and a 600×400 page.
            float maxLong = PDRectangle.A4.getHeight();
            float s = Math.min(1f, maxLong / Math.max(iw, ih));
            float pw = iw * s, ph = ih * s;
            // Each image gets its own page sized exactly to the scaled image, not an A4 page, and
            // the image fills it from the origin.
            PDPage page = new PDPage(new PDRectangle(pw, ph));
            merged.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(merged, page)) {
                cs.drawImage(img, 0, 0, pw, ph);
            }
        }
    }

    // ===== 부품(Parts) 목록 =====

    @Transactional(readOnly = true)
    public Page<PartsItemDto> getParts(Long companyId, int page, int size, Long shipperId, String month) {
        // No search or sale filter; the defaults match the short getVehicles overload.
        return getParts(companyId, page, size, null, ShipperIds.merge(shipperId, null), month, null, false, false, true, true);
    }

    @Transactional(readOnly = true)
    public Page<PartsItemDto> getParts(Long companyId, int page, int size, String search, List<Long> shipperIds, String month, String saleStatus,
            boolean byPurchase, boolean sortAsc, boolean includeMoney, boolean includeTaxRefund) {
        // Same 500-row cap as vehicles, sorting by alias "p". Unlike the vehicle search, the
        // search text is trimmed here and combined with the other filters.
        PageRequest pageable = PageRequest.of(
                page, Math.min(size, 500), ItemDateSort.of(byPurchase, "p", sortAsc));
        List<Integer> months = PeriodKeys.parse(month);
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = PeriodKeys.orDummy(months);
        String saleMode = mapSaleStatus(saleStatus);
        return partsRepository.findWithFilters(companyId, byPurchase, StringUtils.hasText(search) ? search.trim() : null,
                shipperIds.isEmpty(), ShipperIds.orDummy(shipperIds), noPeriod, monthKeys, saleMode == null, saleMode == null ? NO_SALE_MODE : saleMode, pageable)
                .map(p -> PartsItemDto.from(p, includeMoney, includeTaxRefund));
    }

    @Transactional(readOnly = true)
    public VehicleDetailDto getVehicle(Long companyId, Long vehicleId) {
        // Defaults to including money fields.
        return getVehicle(companyId, vehicleId, true);
    }

    @Transactional(readOnly = true)
    public VehicleDetailDto getVehicle(Long companyId, Long vehicleId, boolean includeMoney) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // 부가비용 컬렉션을 트랜잭션 안에서 초기화
        vehicle.getExtraCosts().size();
        Optional<CertApplication> certApp = certApplicationRepository.findByVehicleId(vehicleId);
        // Same rule as the list view: true when the case or the vehicle holds a non-blank cert
        // key.
        boolean hasCertDoc = certApp.map(app -> StringUtils.hasText(app.getCertDocKey())).orElse(false)
                || StringUtils.hasText(vehicle.getCertDocKey());
        // The vehicle's own B/L number wins, and the case's is the fallback.
        String blNo = vehicle.getBlNo() != null
                ? vehicle.getBlNo()
                : certApp.map(CertApplication::getBlNo).orElse(null);
        Long certApplicationId = certApp.map(CertApplication::getId).orElse(null);
        return VehicleDetailDto.from(vehicle, hasCertDoc, blNo, certApplicationId, includeMoney);
    }

    /** 가져오기(import)로 들어온 말소일/신고일/수출일과 신고번호를 차량에 반영. */
    @Transactional
    public void applyImportDates(Long companyId, Long vehicleId, LocalDate malsoDate,
                                 LocalDate certDate, LocalDate exportedAt, String certNo) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // The dates go first, then the cert number; how null values are handled is up to the two
        // entity methods.
        vehicle.applyImportDates(malsoDate, certDate, exportedAt);
        vehicle.applyImportCertNo(certNo);
    }

    @Transactional
    public VehicleDetailDto updateVehicle(Long companyId, Long vehicleId, VehicleUpdateRequest req, boolean isAdmin) {
        // Defaults to includeMoney true, so the whole request is applied.
        return updateVehicle(companyId, vehicleId, req, isAdmin, true);
    }

    /** 담당자(managerName) 변경은 관리자만 허용 — isAdmin=false 면 이 필드가 포함된 요청 거부. */
    @Transactional
    public VehicleDetailDto updateVehicle(Long companyId, Long vehicleId, VehicleUpdateRequest req,
                                          boolean isAdmin, boolean includeMoney) {
        // Any non-null manager name needs an admin, even the empty string that clears it. Without
        // includeMoney, req.withoutMoney() is applied in place of the request.
        if (req.getManagerName() != null && !isAdmin) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "담당자는 관리자만 변경할 수 있습니다.");
        }
        return applyVehicleUpdate(companyId, vehicleId, includeMoney ? req : req.withoutMoney(), includeMoney);
    }

    /** 영문 차량명 변경 검증 — 값이 바뀐 경우에만 검사.
     *    1) 50자 이하
     *    2) 한글 포함 불가 */
    private void validateNameEnChange(Vehicle vehicle, String requestedNameEn) {
        // Blank values are not checked here. A non-blank value equal to the stored one after
        // trimming is accepted even if it would break the rules, so existing names keep working.
        if (!StringUtils.hasText(requestedNameEn)) return;
        String next = requestedNameEn.trim();
        String current = vehicle.getNameEn() == null ? null : vehicle.getNameEn().trim();
        if (next.equals(current)) return;
        // A 51-character name fails with a message quoting 51. The length counts UTF-16 chars of
        // the trimmed value.
        if (next.length() > 50) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "영문 차량명은 50자 이내로 입력해 주세요. (현재 " + next.length() + "자)");
        }
        if (HangulText.contains(next)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "영문 차량명은 영문으로 입력해 주세요.");
        }
    }

    private VehicleDetailDto applyVehicleUpdate(Long companyId, Long vehicleId, VehicleUpdateRequest req, boolean includeMoney) {
        // Validation runs first, so an invalid English name stops the update before any field is
        // touched.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));

        // 영문 차량명 검증 — 50자 초과 / 한글 포함 시 INVALID_INPUT.
        validateNameEnChange(vehicle, req.getNameEn());

        // An unknown owner code maps to null and counts as no change, unlike creation, which
        // rejects it.
        VehicleOwnerType ownerTypeEnum = req.getOwnerType() != null
                ? mapFrontendOwnerType(req.getOwnerType()) : null;
        // 차주 유형이 바뀌면 과세유형도 차주 유형에서 다시 도출
        boolean ownerTypeChanged = ownerTypeEnum != null && ownerTypeEnum != vehicle.getOwnerType();
        // If the owner type really changed, the requested tax type is ignored and derived again.
        // Otherwise the request's tax code is mapped, and an unknown code gives null.
        TaxType taxTypeEnum = ownerTypeChanged
                ? deriveTaxType(ownerTypeEnum)
                : (req.getTaxType() != null ? mapFrontendTaxType(req.getTaxType()) : null);
        // Strict ISO parsing: non-blank text in another format throws instead of becoming null.
        LocalDate purchasedAtDate = (req.getPurchasedAt() != null && !req.getPurchasedAt().isBlank())
                ? LocalDate.parse(req.getPurchasedAt()) : null;
        LocalDate firstRegistratedAtVal = req.getFirstRegistratedAt() != null
                ? parseDate(req.getFirstRegistratedAt()) : null;

        // 말소/신고/수출일을 빈 문자열로 보냈고 기존값이 있으면 명시 해제.
        // (null 은 미전송이라 구분하려고 raw 값으로 분기)
        boolean clearMalso  = req.getMalsoDate() != null  && req.getMalsoDate().isBlank()  && vehicle.getMalsoDate()  != null;
        boolean clearCert   = req.getCertDate() != null   && req.getCertDate().isBlank()   && vehicle.getCertDate()   != null;
        boolean clearExport = req.getExportedAt() != null && req.getExportedAt().isBlank() && vehicle.getExportedAt() != null;
        // The three shipment dates use strict parsing. "" clears a stored date only when one
        // exists, null leaves it untouched, and a value sets it.
        LocalDate malsoDateVal = (req.getMalsoDate() != null && !req.getMalsoDate().isBlank())
                ? LocalDate.parse(req.getMalsoDate()) : null;
        LocalDate certDateVal = (req.getCertDate() != null && !req.getCertDate().isBlank())
                ? LocalDate.parse(req.getCertDate()) : null;
        LocalDate exportedAtVal = (req.getExportedAt() != null && !req.getExportedAt().isBlank())
                ? LocalDate.parse(req.getExportedAt()) : null;
        // Clearing happens before updateDetails, so a field cleared here is not set again by the
        // null values passed below.
        if (clearMalso || clearCert || clearExport) {
            vehicle.clearShipmentDates(clearMalso, clearCert, clearExport);
        }
        // Installment dates use lenient parseDate, so unreadable text becomes null instead of an
        // error.
        LocalDate depositPaidAtVal = parseDate(req.getDepositPaidAt());
        LocalDate interimPaidAtVal = parseDate(req.getInterimPaidAt());
        LocalDate remainderPaidAtVal = parseDate(req.getRemainderPaidAt());
        LocalDate saleDepRecvVal = parseDate(req.getSaleDepositReceivedAt());
        LocalDate saleIntRecvVal = parseDate(req.getSaleInterimReceivedAt());
        LocalDate saleRemRecvVal = parseDate(req.getSaleRemainderReceivedAt());

        // Only non-blank VINs are checked and normalized. null or blank text goes to
        // updateIdentity as sent.
        String updVin = (req.getVin() != null && !req.getVin().isBlank())
                ? requireValidVin(req.getVin()) : req.getVin();
        if (updVin != null && !updVin.isBlank()) {
            Long selfId = vehicle.getId();
            // A match on this same vehicle is allowed, so saving an unchanged VIN does not trip
            // the duplicate check.
            vehicleRepository.findByCompanyIdAndVin(companyId, updVin).ifPresent(dup -> {
                if (!dup.getId().equals(selfId)) {
                    throw new BusinessException(ErrorCode.VEHICLE_DUPLICATE_VIN,
                            "이미 [" + dup.getPlateNo() + "] 차량에 등록된 차대번호(VIN)입니다. "
                                    + "중복 차량을 확인해 주세요.");
                }
            });
        }

        vehicle.updateIdentity(req.getPlateNo(), updVin, req.getMake(), req.getModel(), req.getYear());
        vehicle.updateDetails(req.getColor(), req.getDisplacement(), req.getFuelType(),
                req.getCarType(), req.getVehicleUse(), req.getWeightKg(),
                req.getEngineType(), firstRegistratedAtVal,
                req.getManufactureYearMonth(), req.getSeating(), req.getMaxLoadKg(),
                req.getPower(), req.getApprovalNo(), req.getTransmission(),
                req.getLengthMm(), req.getWidthMm(), req.getHeightMm(),
                ownerTypeEnum, req.getOwnerName(), req.getOwnerSsn(), req.getOwnerAddress(),
                req.getMileage(), taxTypeEnum, purchasedAtDate, req.getPurchaseAmount(), req.getDepositAmount(), req.getInterimAmount(),
                malsoDateVal, certDateVal, exportedAtVal);

        // 주행거리 비우기 — clearMileage 플래그가 true 일 때만.
        if (Boolean.TRUE.equals(req.getClearMileage())) {
            vehicle.clearMileage();
        }

        // HS CODE — null 이면 기존값 유지, 그 외는 전달값 반영.
        if (req.getHsCode() != null) {
            vehicle.updateHsCode(req.getHsCode());
        }

        // 영문 차량명 — null 이면 미수정, 빈 문자열 = 비움
        if (req.getNameEn() != null) {
            // Non-blank names are trimmed, and an empty or blank string clears the name.
            vehicle.applyNameEn(StringUtils.hasText(req.getNameEn()) ? req.getNameEn().trim() : null);
        }

        // 내/외 거래 — null 이면 미수정(기존값 유지), 값 있으면 변환해 반영
        if (req.getTradeType() != null) {
            vehicle.updateTradeType(mapTradeType(req.getTradeType()));
        }
        // 담당자 — null 이면 미수정. managerUserId 가 없으면 회사 사용자 중 이름이 정확히 같은
        // 사람이 한 명일 때만 그 id 로 연결, 아니면 null. 빈 문자열 = 비움.
        if (req.getManagerName() != null) {
            // With no explicit user id, the trimmed name must match exactly one company user. Two
            // users with the same name, or none, leave the link null. The name itself is stored
            // untrimmed.
            Long linkedUserId = req.getManagerUserId();
            if (linkedUserId == null && StringUtils.hasText(req.getManagerName())) {
                String want = req.getManagerName().trim();
                List<Long> matched = userCompanyRepository.findUsersByCompanyId(companyId).stream()
                        .filter(u -> want.equals(u.getName()))
                        .map(User::getId)
                        .toList();
                if (matched.size() == 1) linkedUserId = matched.get(0);
            }
            vehicle.updateManager(req.getManagerName(), linkedUserId);
        }

        // 선수금 정산 — clearAdvanceRecovery 면 비움, 금액/계좌 종류 중 하나라도 오면 갱신, 아니면 미수정
        if (Boolean.TRUE.equals(req.getClearAdvanceRecovery())) {
            vehicle.clearAdvanceRecovery();
        } else if (req.getAdvanceRecoveryAmount() != null || req.getAdvanceRecoveryAccountType() != null) {
            vehicle.updateAdvanceRecovery(req.getAdvanceRecoveryAmount(), mapAdvanceRecoveryAccountType(req.getAdvanceRecoveryAccountType()));
        }
        // 위탁 수수료 — clearConsignmentFee 면 비움, null 이면 미수정, 값 있으면 반영
        if (Boolean.TRUE.equals(req.getClearConsignmentFee())) {
            vehicle.clearConsignmentFee();
        } else if (req.getConsignmentFee() != null) {
            vehicle.applyConsignmentFee(req.getConsignmentFee());
        }

        // 차량등록증 정보 — 빈 문자열은 null 로 정리.
        vehicle.updateRegistrationInfo(
                StringUtils.hasText(req.getDocNo()) ? req.getDocNo().trim() : null,
                StringUtils.hasText(req.getModelCode()) ? req.getModelCode().trim() : null,
                req.getCylinders(),
                StringUtils.hasText(req.getIssuer()) ? req.getIssuer().trim() : null,
                parseDate(req.getIssuedAt())
        );

        // 자동차검사유효기간 — 전달된 목록으로 통째 교체.
        // null = 미전송(기존 보존), 빈 리스트 = 전부 삭제.
        if (req.getInspections() != null) {
            // A null list keeps the stored inspections, while an empty list removes them all.
            vehicle.replaceInspections(toVehicleInspections(vehicle, req.getInspections()));
        }

        // Amounts and dates are passed as received, with no null-means-unchanged check in this
        // method; the entity methods decide how nulls are handled.
        vehicle.updatePurchaseInstallments(req.getDepositAmount(), req.getInterimAmount(), req.getRemainderAmount(),
                depositPaidAtVal, interimPaidAtVal, remainderPaidAtVal);

        // 매출(판매) 분할 대금
        vehicle.updateSaleInstallments(
                req.getSaleDepositAmount(), req.getSaleInterimAmount(), req.getSaleRemainderAmount(),
                saleDepRecvVal, saleIntRecvVal, saleRemRecvVal,
                null, null);
        // 원장 — 매출 금액 / 매입처 / 바이어. null = 미수정.
        if (req.getSaleAmountKrw() != null) {
            // Only the sale amount is passed; the first argument is always null here.
            vehicle.updateLedgerSale(null, req.getSaleAmountKrw());
        }
        // The supplier and buyer must belong to this company, or the whole update fails with a
        // not-found error.
        if (req.getSupplierId() != null) {
            Supplier supplier = supplierRepository.findByIdAndCompanyId(req.getSupplierId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
            vehicle.updateLedgerSupplier(supplier);
        }
        if (req.getBuyerId() != null) {
            Buyer buyer = buyerRepository.findByIdAndCompanyId(req.getBuyerId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
            vehicle.updateLedgerBuyer(buyer);
        }

        if (req.getRemark() != null) vehicle.updateRemark(req.getRemark());

        // Items with a blank name or a null amount are skipped, but the sort index keeps the list
        // position. Items A, blank, C are stored with orders 0 and 2. A null vatRefundable counts
        // as false.
        if (req.getExtraCosts() != null) {
            List<VehicleExtraCost> newExtras = new ArrayList<>();
            for (int i = 0; i < req.getExtraCosts().size(); i++) {
                VehicleUpdateRequest.ExtraCostItem item = req.getExtraCosts().get(i);
                if (item.getName() == null || item.getName().isBlank() || item.getAmount() == null) continue;
                LocalDate paidAt = parseDate(item.getPaidAt());
                newExtras.add(VehicleExtraCost.of(vehicle, item.getName(), item.getAmount(),
                        i, paidAt,
                        item.getVatRefundable() != null && item.getVatRefundable(),
                        item.getBank(),
                        Boolean.TRUE.equals(item.getTaxInvoiceIssued())));
            }
            vehicle.updateLedger(null, null, newExtras);
        }

        // 등록일(createdAt) 정정 — dirty-checking 으로는 못 바꿔 UPDATE 쿼리 후 재조회.
        LocalDate createdOn = req.getCreatedAt() != null ? parseDate(req.getCreatedAt()) : null;
        // The creation timestamp is changed with a direct query and the entity is fetched again,
        // so the DTO below reflects the new value. The extra costs are loaded again on the fresh
        // instance.
        if (createdOn != null) {
            vehicleRepository.updateCreatedAt(vehicleId, companyId, createdOn.atStartOfDay());
            vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
            vehicle.getExtraCosts().size();
        }

        // The cert flag, B/L number and case id are worked out after any re-fetch, using the same
        // rules as getVehicle.
        Optional<CertApplication> certApp = certApplicationRepository.findByVehicleId(vehicleId);
        boolean hasCertDoc = certApp.map(app -> StringUtils.hasText(app.getCertDocKey())).orElse(false)
                || StringUtils.hasText(vehicle.getCertDocKey());
        String blNo = vehicle.getBlNo() != null
                ? vehicle.getBlNo()
                : certApp.map(CertApplication::getBlNo).orElse(null);
        Long certApplicationId = certApp.map(CertApplication::getId).orElse(null);

        return VehicleDetailDto.from(vehicle, hasCertDoc, blNo, certApplicationId, includeMoney);
    }

    private TaxType mapFrontendTaxType(String taxType) {
        // Lower-cased but not trimmed. Unknown codes give null; a null argument throws, so callers
        // check for null first.
        return switch (taxType.toLowerCase()) {
            case "tax_invoice" -> TaxType.INVOICE;
            case "waste_resource" -> TaxType.WASTE;
            case "exempt" -> TaxType.EXEMPT;
            case "simple" -> TaxType.SIMPLIFIED;
            case "no_proof" -> TaxType.NONE;
            default -> null;
        };
    }

    @Transactional(readOnly = true)
    public PartsDetailDto getPartsDetail(Long companyId, Long partsId) {
        // Defaults to including money fields.
        return getPartsDetail(companyId, partsId, true);
    }

    @Transactional(readOnly = true)
    public PartsDetailDto getPartsDetail(Long companyId, Long partsId, boolean includeMoney) {
        Parts parts = partsRepository.findByIdAndCompanyId(partsId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.PARTS_NOT_FOUND));
        // Loads the lazy extra-cost collection before the DTO reads it.
        parts.getExtraCosts().size();
        return PartsDetailDto.from(parts, includeMoney);
    }

    @Transactional
    public PartsDetailDto updateParts(Long companyId, Long partsId, PartsUpdateRequest req) {
        return updateParts(companyId, partsId, req, true);
    }

    @Transactional
    public PartsDetailDto updateParts(Long companyId, Long partsId, PartsUpdateRequest request, boolean includeMoney) {
        // When money is hidden, the stripped copy from withoutMoney is used for every step below.
        PartsUpdateRequest req = includeMoney ? request : request.withoutMoney();
        Parts parts = partsRepository.findByIdAndCompanyId(partsId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.PARTS_NOT_FOUND));

        // Parts keep the requested tax type even when it is unknown and maps to null; no
        // owner-type rule applies to parts.
        TaxType taxTypeEnum = req.getTaxType() != null ? mapFrontendTaxType(req.getTaxType()) : null;
        // The purchase date is parsed strictly whenever present, and the export date only when
        // non-blank.
        LocalDate purchasedAtDate = req.getPurchasedAt() != null ? LocalDate.parse(req.getPurchasedAt()) : null;
        LocalDate exportedAtVal = (req.getExportedAt() != null && !req.getExportedAt().isBlank())
                ? LocalDate.parse(req.getExportedAt()) : null;
        LocalDate depositPaidAtVal = parseDate(req.getDepositPaidAt());
        LocalDate interimPaidAtVal = parseDate(req.getInterimPaidAt());
        LocalDate remainderPaidAtVal = parseDate(req.getRemainderPaidAt());
        LocalDate saleDepRecvVal = parseDate(req.getSaleDepositReceivedAt());
        LocalDate saleIntRecvVal = parseDate(req.getSaleInterimReceivedAt());
        LocalDate saleRemRecvVal = parseDate(req.getSaleRemainderReceivedAt());

        // The basic fields, weight and both installment sets are passed on without null checks
        // here.
        parts.updateBasicInfo(req.getItemType(), req.getDescription(), req.getQty(), req.getHsCode(),
                taxTypeEnum, purchasedAtDate, req.getPurchaseAmount(), exportedAtVal);
        parts.updateWeightKg(req.getWeightKg());
        parts.updatePurchaseInstallments(req.getDepositAmount(), req.getInterimAmount(), req.getRemainderAmount(),
                depositPaidAtVal, interimPaidAtVal, remainderPaidAtVal);
        // 매출(판매) 분할 대금
        parts.updateSaleInstallments(req.getSaleDepositAmount(), req.getSaleInterimAmount(), req.getSaleRemainderAmount(),
                saleDepRecvVal, saleIntRecvVal, saleRemRecvVal);
        // 원장 — 매입처 / 바이어. null = 미수정.
        if (req.getSupplierId() != null) {
            Supplier supplier = supplierRepository.findByIdAndCompanyId(req.getSupplierId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
            parts.updateLedgerSupplier(supplier);
        }
        if (req.getBuyerId() != null) {
            Buyer buyer = buyerRepository.findByIdAndCompanyId(req.getBuyerId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
            parts.updateLedgerBuyer(buyer);
        }

        if (req.getRemark() != null) parts.updateRemark(req.getRemark());

        // 신고일 — ""=해제, null=미수정.
        if (req.getCertDate() != null) {
            parts.updateCertDate(req.getCertDate().isBlank() ? null : LocalDate.parse(req.getCertDate()));
        }

        // Same skipping and index rule as the vehicle extra costs: skipped items still use up
        // their list position.
        if (req.getExtraCosts() != null) {
            List<PartsExtraCost> newExtras = new ArrayList<>();
            for (int i = 0; i < req.getExtraCosts().size(); i++) {
                PartsUpdateRequest.ExtraCostItem item = req.getExtraCosts().get(i);
                if (item.getName() == null || item.getName().isBlank() || item.getAmount() == null) continue;
                LocalDate paidAt = parseDate(item.getPaidAt());
                newExtras.add(PartsExtraCost.of(parts, item.getName(), item.getAmount(),
                        i, paidAt,
                        item.getVatRefundable() != null && item.getVatRefundable(),
                        item.getBank(),
                        Boolean.TRUE.equals(item.getTaxInvoiceIssued())));
            }
            parts.updateLedger(null, newExtras);
        }

        // 등록일(createdAt) 정정 — UPDATE 쿼리 + 재조회 (applyVehicleUpdate 와 동일 패턴)
        LocalDate createdOn = req.getCreatedAt() != null ? parseDate(req.getCreatedAt()) : null;
        // Same timestamp query and re-fetch as for vehicles. The extra costs are loaded once after
        // this for both paths.
        if (createdOn != null) {
            partsRepository.updateCreatedAt(partsId, companyId, createdOn.atStartOfDay());
            parts = partsRepository.findByIdAndCompanyId(partsId, companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.PARTS_NOT_FOUND));
        }

        parts.getExtraCosts().size();
        return PartsDetailDto.from(parts, includeMoney);
    }

    /** 원부조회는 보조 정보 — 실패해도 등록을 막지 않고 null 을 돌려준다. */
    private VehicleLookupResponse lookupQuietly(String plate) {
        try {
            // The lookup only helps creation: any exception becomes null and a warning, so
            // registration goes on with the typed values.
            return vehicleLookupService.lookup(plate);
        } catch (Exception e) {
            log.warn("[Vehicle] 등록 시 원부조회 실패 — 입력값 유지: {}", e.getMessage());
            return null;
        }
    }

    /** 차대번호(VIN)는 공백 제거 + 대문자 기준 17자리여야 한다. 아니면 INVALID_INPUT. */
    private static String requireValidVin(String raw) {
        // " abc " becomes "ABC", length 3, and fails with a message quoting 3. null becomes "" and
        // fails with 0. Only length is checked, not the characters.
        String vin = raw != null ? raw.trim().toUpperCase() : "";
        if (vin.length() != 17) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "차대번호(VIN)는 17자리여야 합니다 (현재 " + vin.length() + "자). "
                            + "차량번호 조회로 원부값을 불러오거나 확인해 주세요.");
        }
        return vin;
    }

    /** "2020-01-15" / "2020.01.15" 형식 파싱. 빈 값이나 파싱 실패는 null. */
    private LocalDate parseDate(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Dots become dashes before ISO parsing, so the dotted and dashed forms read the same.
        // Slashes, an impossible day or any other parse error give null instead of an exception.
        String normalized = raw.trim().replace('.', '-');
        try {
            return LocalDate.parse(normalized);
        } catch (Exception e) {
            return null;
        }
    }

    /** 요청 항목 → VehicleInspection 엔티티 (vehicle 연결). 입력 순서를 순번으로 기록. */
    private List<VehicleInspection> toVehicleInspections(Vehicle vehicle, List<VehicleCreateRequest.InspectionItem> items) {
        List<VehicleInspection> result = new ArrayList<>();
        // The list index becomes the sequence number, so the stored order matches the request.
        for (int i = 0; i < items.size(); i++) {
            VehicleCreateRequest.InspectionItem it = items.get(i);
            result.add(VehicleInspection.of(vehicle, it.getFrom(), it.getUntil(), it.getPlace(), it.getOdometer(),
                    it.getVerifiedBy(), it.getType(), i));
        }
        return result;
    }

    private List<VehicleInspection> toVehicleInspections(Vehicle vehicle, Collection<VehicleUpdateRequest.InspectionItem> items) {
        List<VehicleInspection> result = new ArrayList<>();
        // The update request hands over a Collection, so a running counter gives the sequence
        // numbers in iteration order.
        int i = 0;
        for (VehicleUpdateRequest.InspectionItem it : items) {
            result.add(VehicleInspection.of(vehicle, it.getFrom(), it.getUntil(), it.getPlace(), it.getOdometer(),
                    it.getVerifiedBy(), it.getType(), i++));
        }
        return result;
    }

    // ===== 매입 취소 / 취소 해제 =====
    // 취소 시 예치금 사용분(buyer_deposit_entries)을 지우고, 환불금액이 있으면 환불 지출을 만든다.
    // 반환값은 취소 전에 케이스(CertApplication)가 있었는지 여부.
    @Transactional
    public boolean cancelVehiclePurchase(Long companyId, Long vehicleId, BigDecimal refundAmount, LocalDate refundDate, String refundBank, String reason) {
        // The row is locked for update, so two cancels at once are handled one after the other,
        // and the second sees the CANCELED stage.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyIdForUpdate(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // 이미 취소된 건은 다시 취소하지 못한다(환불 지출 중복 생성 차단).
        if (vehicle.getStage() == VehicleStage.CANCELED) {
            throw new BusinessException(ErrorCode.VEHICLE_INVALID_STATUS_TRANSITION, "이미 취소된 차량입니다.");
        }
        // Checked before the stage changes; the caller gets this answer back as the return value.
        boolean hadCert = !certApplicationRepository.findByVehicleIdIn(List.of(vehicleId)).isEmpty();
        vehicle.cancelPurchase(reason);
        // 예치금 사용분 원복
        buyerDepositEntryRepository.deleteUsesOfVehicle(companyId, vehicleId);
        // The deposit rows are deleted first, then the vehicle's deposit usage is reset with null
        // to match.
        vehicle.applyDepositUsage(null);
        // 환불금액 > 0 이면 환불 지출 생성 (날짜 없으면 오늘).
        if (refundAmount != null && refundAmount.compareTo(BigDecimal.ZERO) > 0) {
            LocalDate date = refundDate != null ? refundDate : LocalDate.now();
            String plate = vehicle.getPlateNo() != null ? vehicle.getPlateNo() : "";
            // The plate is appended only when non-blank, so a vehicle without a plate gets just
            // "매입취소 환불".
            String content = ("매입취소 환불" + (plate.isBlank() ? "" : " " + plate)).trim();
            expenseRepository.save(Expense.of(
                    companyId, date, refundBank, content, refundAmount, true, false, null, null));
        }
        return hadCert;
    }

    @Transactional
    public void uncancelVehiclePurchase(Long companyId, Long vehicleId) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // Only the vehicle's own state is reverted here. The deleted deposit entries and any
        // refund expense are not restored.
        vehicle.uncancelPurchase();
    }

    // ===== 영문 자동차등록증 PDF =====
    public record RegistrationEnResult(byte[] pdf, String plateNo) {}

    /** 영문 자동차등록증 PDF 생성. 파일명용 plateNo 가 없으면 vehicleId 를 쓴다. */
    @Transactional(readOnly = true)
    public RegistrationEnResult generateRegistrationEnPdf(Long companyId, Long vehicleId) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // Called outside the try/catch used in bundleDocumentsAsPdf, so a generator error
        // propagates to the caller.
        byte[] pdf = vehicleRegistrationEnPdfGenerator.generate(vehicle);
        // The plate is used in the download file name, and the vehicle id stands in when there is
        // no plate.
        String plateNo = vehicle.getPlateNo() != null ? vehicle.getPlateNo() : String.valueOf(vehicleId);
        return new RegistrationEnResult(pdf, plateNo);
    }

}
