/*
 * Builds the paperwork for deregistering export vehicles: the per-vehicle application, sale
 * contract, non-business confirmation, seal certificate, CI&PL invoice, owner ID scans, shipper
 * and own-company registration papers, and custom attachments. The output is either one merged PDF
 * or separate ZIP entries. Vehicles, company and buyer are loaded scoped to the company id. Each
 * document then comes from a dedicated generator or from an S3 download, and images are wrapped
 * into single A4 PDF pages. The bundle path collects byte arrays in a list whose order becomes the
 * page order, and isolates each unit so one failure only drops that document. The ZIP path writes
 * entries in a fixed sequence, and a failure in its core documents aborts the archive.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.document.CiPlPdfData;
import dalmelia.cexport.api.document.CiPlPdfGenerator;
import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.api.vehicle.VehicleNameEnService;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyEntityType;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerIdCard;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.image.ImageOrientationUtil;
import dalmelia.cexport.global.text.HangulText;
import dalmelia.cexport.global.zip.NameTrackingZipOutputStream;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.VehicleAttachmentRepository;
import dalmelia.cexport.repository.VehicleCustomDocView;
import dalmelia.cexport.repository.VehicleOwnerIdCardRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 말소등록 서류 생성 서비스
 *
 * 말소신청서, 매매계약서, 비사업용확인서, 사용인감계, CI&PL, 소유자신분증,
 * 화주/본인회사 서류, 자체 커스텀 서류를 번들 PDF 또는 ZIP 으로 생성.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MalsoDocumentService {

    private final VehicleRepository vehicleRepository;
    private final VehicleOwnerIdCardRepository vehicleOwnerIdCardRepository;
    private final CompanyRepository companyRepository;
    private final BuyerRepository buyerRepository;
    private final CiPlPdfGenerator ciPlPdfGenerator;
    private final KorEnTranslateService korEnTranslateService;
    private final WiimjangPdfGenerator wiimjangPdfGenerator;
    private final MalsoApplicationPdfGenerator malsoApplicationPdfGenerator;
    private final MalsoApplicationV2PdfGenerator malsoApplicationV2PdfGenerator;
    private final MaemaeContractPdfGenerator maemaeContractPdfGenerator;
    private final NonBizConfirmationPdfGenerator nonBizConfirmationPdfGenerator;
    private final SealCertificatePdfGenerator sealCertificatePdfGenerator;
    private final S3Upload s3Upload;
    /** 차량 첨부 문서(자체 커스텀 유형 포함) — 번들·ZIP 에 커스텀 문서를 포함하기 위해 사용. */
    private final VehicleAttachmentRepository vehicleAttachmentRepository;

    /** 매매계약서 첨부 대상 여부 — 과세 유형이 없거나 INVOICE·NONE 이면 제외. */
    static boolean isContractTarget(TaxType taxType) {
        return taxType != null && taxType != TaxType.INVOICE && taxType != TaxType.NONE;
    }

    /**
     * Loads each id in the given order, scoped to companyId, so a vehicle of another company
     * counts as missing and the first missing id aborts with VEHICLE_NOT_FOUND. The single-shipper
     * check runs only after all vehicles are loaded. Callers can then read the shipper from the
     * first vehicle and use it for the whole selection. A repeated id is loaded and listed again.
     */
    @Transactional(readOnly = true)
    public List<Vehicle> loadVehiclesWithShipper(List<Long> vehicleIds, Long companyId) {
        List<Vehicle> vehicles = new ArrayList<>();
        for (Long vehicleId : vehicleIds) {
            Vehicle v = vehicleRepository.findByIdAndCompanyIdWithShipper(vehicleId, companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
            vehicles.add(v);
        }
        // 선택 차량들이 단일 화주인지 검증.
        MalsoShipperGuard.requireSingleShipper(vehicles, loadCompany(companyId));
        return vehicles;
    }

    /**
     * Single-vehicle variant used by the ZIP path; it has no single-shipper check, since one
     * vehicle carries at most one shipper.
     */
    @Transactional(readOnly = true)
    public Vehicle loadVehicleWithShipper(Long vehicleId, Long companyId) {
        return vehicleRepository.findByIdAndCompanyIdWithShipper(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
    }

    /**
     * Returns null instead of throwing when the company row is missing; the bundle, stamp and
     * seal-certificate logic below check for null before reading it.
     */
    public Company loadCompany(Long companyId) {
        return companyRepository.findById(companyId).orElse(null);
    }

    /**
     * A null id, or an id that belongs to another company, gives null, and the invoice then uses
     * its built-in consignee values.
     */
    public Buyer resolveBuyer(Long buyerId, Long companyId) {
        if (buyerId == null) return null;
        return buyerRepository.findByIdAndCompanyId(buyerId, companyId).orElse(null);
    }

    /** CI&PL PDF 바이트 생성 */
    public byte[] buildInvoicePdf(List<Vehicle> vehicles, Buyer buyer) {
        // Shipper data is read from the first vehicle only, which relies on the single-shipper
        // rule enforced when the list was loaded; an empty list fails here.
        Vehicle first = vehicles.get(0);
        Shipper shipper = first.getShipper();

        // A stored English name wins and is trimmed and upper-cased; otherwise the Korean name is
        // machine-translated and upper-cased. The address follows the same choice but keeps its
        // case and is not trimmed.
        String shipperNameEn = StringUtils.hasText(shipper.getNameEn())
                ? shipper.getNameEn().trim().toUpperCase()
                : korEnTranslateService.translateToEnglish(shipper.getName()).toUpperCase();
        String shipperAddressEn = StringUtils.hasText(shipper.getAddressEn())
                ? shipper.getAddressEn()
                : korEnTranslateService.translateToEnglish(shipper.getAddress());

        byte[] stampBytes = StampImageUtil.normalize(s3Upload.download(shipper.getStampImageKey()));
        byte[] signBytes = StampImageUtil.normalizeSignature(s3Upload.download(shipper.getSignatureImageKey()));
        // 화주 서명이 없으면 화주 소속 회사(매입대행 제외)의 서명·직인으로 대체.
        if (signBytes == null || signBytes.length == 0) {
            Company company = companyRepository.findById(shipper.getCompanyId()).orElse(null);
            if (company != null && company.getType() != CompanyType.AGENCY) {
                signBytes = StampImageUtil.normalizeSignature(s3Upload.download(company.getSignatureImageKey()));
                // The company stamp replaces a missing shipper stamp only inside this branch, so a
                // shipper that has a signature but no stamp keeps an empty stamp.
                if (stampBytes == null || stampBytes.length == 0) {
                    stampBytes = StampImageUtil.normalize(s3Upload.download(company.getStampImageKey()));
                }
            }
        }

        List<CiPlPdfData.ItemData> items = new ArrayList<>();
        for (Vehicle v : vehicles) {
            BigDecimal unitPrice = (v.getPurchaseAmount() != null && v.getPurchaseAmount().compareTo(BigDecimal.ZERO) > 0)
                    ? v.getPurchaseAmount()
                    : BigDecimal.valueOf(5_000_000L + new Random().nextInt(15_000_001));
            // Net and gross weight get the same value, converted through intValue, so a fractional
            // 1234.7 kg becomes 1234; with no weight 1500 kg is used, and a missing CBM becomes
            // 10.
            BigDecimal weightKg = v.getWeightKg() != null ? BigDecimal.valueOf(v.getWeightKg().intValue()) : BigDecimal.valueOf(1500L);
            String storedEn = v.getNameEn();
            // A stored English name is used only when VehicleNameEnService accepts it; otherwise
            // make and model are joined and translated through toEnglish.
            String modelEn = VehicleNameEnService.isUsable(storedEn) ? storedEn.trim() : toEnglish(v.getMake(), v.getModel());
            String fuelTypeEn = toEnglishFuelType(v.getFuelType());
            BigDecimal cbm = VehicleHsCbmUtil.calculateCbm(v);
            if (cbm == null) cbm = BigDecimal.valueOf(10L);
            // Only CBM gets a fallback here, so a null HS code from VehicleHsCbmUtil reaches the
            // invoice item as null.
            String hsCode = VehicleHsCbmUtil.resolveHs10(v);
            items.add(CiPlPdfData.ItemData.builder()
                    .itemType("Used Car")
                    .model(modelEn)
                    .year(v.getYear() != null ? String.valueOf(v.getYear()) : null)
                    .vin(v.getVin())
                    .fuelType(fuelTypeEn)
                    .engineCc(v.getDisplacement())
                    .hsCode(hsCode)
                    .weightNet(weightKg)
                    .weightGross(weightKg)
                    .cbm(cbm)
                    .unitPrice(unitPrice)
                    .qty(1)
                    .build());
        }

        // The invoice number joins "INV-", today's date in basic ISO form (yyyyMMdd) and the first
        // vehicle's id; the invoice date is the same day in dashed yyyy-MM-dd form.
        String invoiceNumber = "INV-" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + "-" + first.getId();
        String invoiceDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        // Without a buyer the consignee block takes fixed defaults with country code JO. With a
        // buyer, null text fields become empty strings through nvl, while the buyer name is passed
        // as is.
        CiPlPdfData data = CiPlPdfData.builder()
                .shipType("RORO")
                .invoiceNumber(invoiceNumber)
                .invoiceDate(invoiceDate)
                .shipperName(shipperNameEn)
                .shipperCountry("SOUTH KOREA")
                .shipperAddress(shipperAddressEn)
                .shipperTaxId(shipper.getBusinessNo())
                .shipperPhone(shipper.getPhone())
                .shipperFax(shipper.getFax())
                .shipperEmail(shipper.getEmail())
                .consigneeName(buyer != null ? buyer.getName() : "JORDAN USED CAR TRADING")
                .consigneeCountry(CountryNameEn.of(buyer != null ? buyer.getCountry() : "JO"))
                .consigneeAddress(buyer != null ? nvl(buyer.getAddress()) : "Amman, Jordan")
                .consigneeTaxId(buyer != null ? nvl(buyer.getTaxId()) : "")
                .consigneePhone(buyer != null ? nvl(buyer.getPhone()) : "")
                .consigneeFax(buyer != null ? nvl(buyer.getFax()) : "")
                .consigneeEmail(buyer != null ? nvl(buyer.getEmail()) : "")
                .portOfLoading("KOREA")
                .currency("KRW")
                .paymentMethod("")
                .paymentTerms("")
                .lcNumberDate("")
                .deliveryTerms("FOB KOREA")
                .remark("")
                .warehouseLocation("")
                .shipperStampImageBytes(stampBytes)
                .shipperSignatureImageBytes(signBytes)
                .items(items)
                .build();

        return ciPlPdfGenerator.generate(data);
    }

    /** 위임장 PDF 바이트 생성 */
    public byte[] buildWiimjangPdf(Vehicle vehicle) {
        return wiimjangPdfGenerator.generate(vehicle);
    }

    /** 말소등록 신청서 PDF 바이트 생성 */
    public byte[] buildApplicationPdf(Vehicle vehicle, Company company) {
        // 매입대행(AGENCY)이면 화주의 직인, 아니면 본인회사의 직인 사용.
        boolean isAgency = company != null && company.getType() == CompanyType.AGENCY;
        // ① 말소용 인감이 등록돼 있으면 최우선으로 사용.
        Shipper shipper = vehicle.getShipper();
        String malsoStampKey = isAgency
                ? (shipper != null ? shipper.getMalsoStampImageKey() : null)
                : (company != null ? company.getMalsoStampImageKey() : null);
        byte[] malsoStampBytes = StringUtils.hasText(malsoStampKey)
                ? StampImageUtil.normalize(s3Upload.download(malsoStampKey))
                : null;

        // A malso stamp whose key is set but which downloads or normalizes to nothing counts as
        // absent, so the general stamp path below is tried; only this path calls the overload with
        // the extra true flag.
        if (malsoStampBytes != null && malsoStampBytes.length > 0) {
            return malsoApplicationV2PdfGenerator.generate(vehicle, company, malsoStampBytes, true);
        }

        // ② 없으면 일반 직인 — 매입대행은 Shipper.stampImageKey,
        //   본인회사는 Company.stampImageKey.
        String stampKey = isAgency
                ? (shipper != null ? shipper.getStampImageKey() : null)
                : (company != null ? company.getStampImageKey() : null);
        byte[] poaStampBytes = StringUtils.hasText(stampKey)
                ? StampImageUtil.normalize(s3Upload.download(stampKey))
                : null;

        // poaStampBytes stays null when the chosen stamp key is blank, and is passed on as null.
        return malsoApplicationV2PdfGenerator.generate(vehicle, company, poaStampBytes);
    }

    /** 전체 서류를 병합해 하나의 PDF 바이트로 반환 (docs=null이면 전체 포함) */
    @Transactional(readOnly = true)
    public byte[] buildBundlePdf(Long companyId, List<Long> vehicleIds, Long buyerId) {
        // Delegates with docs null, which selects every document type except contract, nonBiz and
        // sealCert.
        return buildBundlePdf(companyId, vehicleIds, buyerId, null);
    }

    @Transactional(readOnly = true)
    public byte[] buildBundlePdf(Long companyId, List<Long> vehicleIds, Long buyerId, Set<String> docs) {
        // The selection must hold at least one vehicle, because the shipper is read from the first
        // one below.
        List<Vehicle> vehicles = loadVehiclesWithShipper(vehicleIds, companyId);
        Company company = loadCompany(companyId);
        Buyer buyer = resolveBuyer(buyerId, companyId);

        // docs가 null이거나 비어있으면 전체 포함
        boolean all = (docs == null || docs.isEmpty());
        // Selectors match by exact, case-sensitive key. An unknown key selects nothing, and a set
        // holding only unknown keys still turns off the all-documents default.
        boolean wantMalso = all || docs.contains("malso");
        boolean wantCiPl = all || docs.contains("ciPl");
        boolean wantOwnerId = all || docs.contains("ownerId");
        boolean wantShipper = all || docs.contains("shipper");
        boolean wantCompany = all || docs.contains("company");
        boolean wantShipperBizReg = all || docs.contains("shipperBizReg");
        boolean wantShipperCorpReg = all || docs.contains("shipperCorpReg");
        boolean wantCompanyBizReg = all || docs.contains("companyBizReg");
        boolean wantCompanyCorpReg = all || docs.contains("companyCorpReg");
        // 아래 3종은 all에 자동 포함 안 함 — docs에 명시된 경우에만 포함.
        boolean wantContract = docs != null && docs.contains("contract");
        boolean wantNonBiz = docs != null && docs.contains("nonBiz");
        boolean wantSealCert = docs != null && docs.contains("sealCert");
        // 자체 커스텀 서류 — 번들 끝에 차량별로 이어 붙임.
        boolean wantCustomDocs = all || docs.contains("customDocs");

        log.info("[MalsoDocumentService] 말소 서류 번들 PDF 생성 companyId={} vehicleIds={} buyerId={} docs={}",
                companyId, vehicleIds, buyerId, (all ? "ALL" : docs));

        // 출력 전, 포함될 화주/회사 서류의 만료 여부 검사 — 필요 문서만 검사.
        Shipper shipper = vehicles.get(0).getShipper();
        // Example: docs = {"companyCorpReg"} with a CORP company gives anyCompanyDoc true,
        // includeCompanyBizReg false and includeCompanyCorpReg true, so only the registry
        // certificate is attached. The same set with a non-CORP, non-AGENCY company attaches the
        // combined company papers instead.
        boolean anyCompanyDoc  = wantCompany|| wantCompanyBizReg || wantCompanyCorpReg;
        boolean companyIsCorp = company != null && company.getEntityType() == CompanyEntityType.CORP;
        // 사업자등록증·등기사항전부증명서 개별 첨부는 법인일 때만.
        boolean includeCompanyBizReg  = companyIsCorp && (wantCompanyBizReg ||wantCompany);
        boolean includeCompanyCorpReg = companyIsCorp && (wantCompanyCorpReg ||wantCompany);

        boolean anyShipperDoc  = wantShipper || wantShipperBizReg || wantShipperCorpReg;
        boolean shipperIsCorp = shipper != null && shipper.getType() == ShipperType.CORP;
        boolean includeShipperBizReg  = shipperIsCorp && (wantShipperBizReg ||wantShipper);
        boolean includeShipperCorpReg = shipperIsCorp && (wantShipperCorpReg ||wantShipper);

        // Runs before any document is generated or downloaded. Each party is passed only when some
        // of its documents were requested, otherwise null, and the registry flags tell whether a
        // registry certificate will be attached.
        DocExpiryValidator.assertNotExpired(
                anyShipperDoc ? shipper : null, includeShipperCorpReg,
                anyCompanyDoc  ? company : null,  includeCompanyCorpReg);

        // 생성 단위를 try/catch로 격리 — 한 단위가 실패(다운로드·렌더링 등)해도
        // 번들 전체가 실패하지 않고 나머지 문서로 조합.
        List<byte[]> parts = new ArrayList<>();

        // Part order in this list is the page order of the merged PDF: applications, contracts,
        // non-business confirmations, seal certificates, CI&PL, owner IDs, shipper papers, company
        // papers, then custom documents.
        if (wantMalso) {
            for (Vehicle v : vehicles) {
                final Vehicle fv = v;
                final String plate = v.getPlateNo();
                tryAdd(parts, () -> buildApplicationPdf(fv, company), "말소신청서_" + plate);
            }
        }

        // 매매계약서 — 업로드된 사본이 있으면 그것을, 없으면 자동 생성
        if (wantContract) {
            for (Vehicle v : vehicles) {
                if (!isContractTarget(v.getTaxType())) continue;
                String label = "매매계약서_" + v.getPlateNo();
                // An uploaded copy goes through appendS3Doc, outside tryAdd, and nothing is
                // generated if that download yields no PDF; a contract is generated only for a
                // vehicle without a key.
                if (StringUtils.hasText(v.getMaemaeContractFileKey())) {
                    appendS3Doc(parts, v.getMaemaeContractFileKey(), label);
                } else {
                    final Vehicle fv = v;
                    tryAdd(parts, () -> maemaeContractPdfGenerator.generate(fv, company), label);
                }
            }
        }

        // 비사업용확인서 — 개인 일반폐기물, 또는 법인 사업자번호로 소유한 경우(CORP_NONPROFIT)에만 발행.
        if (wantNonBiz) {
            for (Vehicle v : vehicles) {
                // Only SOLE_GENERAL_WASTE and CORP_NONPROFIT owners pass; every other owner type,
                // and null, is skipped.
                VehicleOwnerType ot = v.getOwnerType();
                if (ot != VehicleOwnerType.SOLE_GENERAL_WASTE
                        && ot != VehicleOwnerType.CORP_NONPROFIT) continue;
                String label = "비사업용확인서_" + v.getPlateNo();
                if (StringUtils.hasText(v.getNonBizConfirmationFileKey())) {
                    appendS3Doc(parts, v.getNonBizConfirmationFileKey(), label);
                } else {
                    final Vehicle fv = v;
                    tryAdd(parts, () -> nonBizConfirmationPdfGenerator.generate(fv, company), label);
                }
            }
        }

        // 사용인감계 — 매입대행이면 법인 화주별 1장, 그 외에는 법인인 본인회사 1장.
        if (wantSealCert) {
            appendSealCertificates(parts, vehicles, company);
        }

        if (wantCiPl) {
            final Buyer finalBuyer = buyer;
            // One CI&PL covers all selected vehicles, with one item line per vehicle.
            tryAdd(parts, () -> buildInvoicePdf(vehicles, finalBuyer), "CI&PL");
        }

        // 소유자 신분증 — 차량에 등록된 1장 + VehicleOwnerIdCard 추가분(정렬순, 2번부터 번호)
        if (wantOwnerId) {
            for (Vehicle v : vehicles) {
                // The primary ID card stored on the vehicle is attached first, when its key is
                // set.
                if (StringUtils.hasText(v.getOwnerIdCardKey())) {
                    appendS3Doc(parts, v.getOwnerIdCardKey(), "소유자신분증_" + v.getPlateNo());
                }
                // Extra cards are numbered from 2 in sort order, counting only cards with a key,
                // so labels run 소유자신분증2_, 소유자신분증3_ and so on, even when the vehicle has no primary
                // card.
                int subNo = 2;
                for (VehicleOwnerIdCard sub :
                        vehicleOwnerIdCardRepository.findByCompanyIdAndVehicleIdOrderBySortOrderAsc(
                                v.getCompanyId(), v.getId())) {
                    if (StringUtils.hasText(sub.getS3Key())) {
                        appendS3Doc(parts, sub.getS3Key(), "소유자신분증" + subNo++ + "_" + v.getPlateNo());
                    }
                }
            }
        }

        // 화주 서류 — 법인 화주: 사업자등록증(bizRegFileKey) + 등기사항전부증명서(representativeIdFileKey) 각자 분리 첨부.
        //              그 외 화주: 합본 파일 또는 사업자등록증 + 대표자 신분증.
        if (shipper != null) {
            // For a CORP shipper the two certificates are separate parts, each chosen by its own
            // include flag, and a failure in one still lets the other through.
            if (shipperIsCorp) {
                if (includeShipperBizReg) {
                    // 사업자등록증 키가 없으면 합본 키 사용.
                    String bizKey = StringUtils.hasText(shipper.getBizRegFileKey())
                            ? shipper.getBizRegFileKey() : shipper.getBizIdCombinedFileKey();
                    tryAdd(parts, () -> buildSingleDocPdf(bizKey, "화주 사업자등록증"), "화주_사업자등록증");
                }
                if (includeShipperCorpReg) {
                    // 법인 화주의 등기사항전부증명서는 representativeIdFileKey 에 저장됨.
                    tryAdd(parts, () ->
                            buildSingleDocPdf(shipper.getRepresentativeIdFileKey(), "화주 등기사항전부증명서"),
                            "화주_등기사항전부증명서");
                }
            } else if (anyShipperDoc) {
                // For a non-CORP shipper, any of the three shipper selectors pulls in the whole
                // combined set as one unit.
                tryAdd(parts, () -> buildShipperDocsPdf(shipper), "화주_사업자+추가서류");
            }
        }

        // 본인회사 서류 — 매입대행(AGENCY) 회사면 제외.
        //   법인 회사는 사업자등록증 + 등기사항전부증명서 분리 첨부, 그 외는 합본 또는 사업자등록증 + 대표자 신분증.
        boolean selfIsAgency = company != null && company.getType() == CompanyType.AGENCY;
        // An AGENCY company adds none of its own papers here; a null company adds none either.
        if (!selfIsAgency && company != null) {
            if (companyIsCorp) {
                if (includeCompanyBizReg) {
                    String bizKey = StringUtils.hasText(company.getBizRegFileKey())
                            ? company.getBizRegFileKey() : company.getBizIdCombinedFileKey();
                    tryAdd(parts, () -> buildSingleDocPdf(bizKey, "회사 사업자등록증"), "회사_사업자등록증");
                }
                if (includeCompanyCorpReg) {
                    tryAdd(parts, () -> buildSingleDocPdf(company.getCorpRegisterFileKey(), "회사 등기사항전부증명서"),
                            "회사_등기사항전부증명서");
                }
            } else if (anyCompanyDoc) {
                tryAdd(parts, () -> buildCompanyCombinedPdf(company), "본인회사_사업자+추가서류");
            }
        }

        // 자체 커스텀 서류 — 선택한 차량의 커스텀 문서를 번들 끝에 차량별로 이어 붙임.
        if (wantCustomDocs) {
            appendCustomDocs(parts, companyId, vehicles);
        }

        // Throws when every unit was unselected, skipped or failed, rather than returning an empty
        // PDF.
        if (parts.isEmpty()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "생성 가능한 서류가 없습니다.");
        }

        return mergePdfs(parts);
    }

    /** 선택 차량별 자체 커스텀 서류를 번들에 이어 붙임. */
    private void appendCustomDocs(List<byte[]> parts, Long companyId, List<Vehicle> vehicles) {
        // Custom documents follow vehicle order; a vehicle without entries adds nothing, and each
        // label joins the type name and plate.
        Map<Long, List<VehicleCustomDocView>> docs = malsoCustomDocs(companyId, vehicles);
        for (Vehicle v : vehicles) {
            for (VehicleCustomDocView doc : docs.getOrDefault(v.getId(), List.of())) {
                appendS3Doc(parts, doc.getS3Key(), doc.getTypeName() + "_" + v.getPlateNo());
            }
        }
    }

    /** 선택 차량에 연결된 말소용 자체 커스텀 서류를 차량 ID별로 로드. */
    private Map<Long, List<VehicleCustomDocView>> malsoCustomDocs(Long companyId, List<Vehicle> vehicles) {
        // Fetches the custom documents of all selected vehicles in one repository call, then
        // groups them per vehicle id.
        List<Long> ids = vehicles.stream().map(Vehicle::getId).toList();
        return VehicleCustomDocView.byVehicle(
                vehicleAttachmentRepository.findMalsoCustomDocs(companyId, ids), vehicles);
    }

    /**
     * 사용인감계 첨부.
     * 매입대행(AGENCY): 법인 화주별로 1장, 생성자 = 각 화주. 그 외: 본인회사가 법인이면 1장.
     */
    private void appendSealCertificates(List<byte[]> parts, List<Vehicle> vehicles, Company company) {
        boolean isAgency = company != null && company.getType() == CompanyType.AGENCY;
        if (isAgency) {
            // 이번 선택분에 등장하는 고객사(화주)별로 1장.
            Set<Long> seenShipperIds = new HashSet<>();
            for (Vehicle v : vehicles) {
                Shipper s = v.getShipper();
                // Set.add returns false for a shipper already seen, so each shipper is considered
                // once, in order of first appearance; a non-CORP shipper is logged once and
                // skipped.
                if (s != null && seenShipperIds.add(s.getId())) {
                    if (s.getType() != ShipperType.CORP) {
                        log.info("[MalsoDocumentService] 사용인감계 제외 — 법인 아닌 화주 shipperId={} type={}",
                                s.getId(), s.getType());
                        continue;
                    }
                    tryAdd(parts, () -> sealCertificatePdfGenerator.generate(
                            s.getName(), s.getBusinessNo(), s.getCeoName(), s.getAddress()), "사용인감계_" + s.getName());
                }
            }
            return;
        }

        // 본인회사 — 회사가 법인인 경우에만 사용인감계 1장. 개인 본인회사는 제외(로그).
        if (company == null) return;
        if (company.getEntityType() != CompanyEntityType.CORP) {
            log.info("[MalsoDocumentService] 사용인감계 제외 — 본인 회사가 법인 아님 companyId={} entityType={}",
                    company.getId(), company.getEntityType());
            return;
        }
        tryAdd(parts, () -> sealCertificatePdfGenerator.generate(
                company.getName(), company.getBusinessNo(), company.getCeoName(), company.getAddress()),
                "사용인감계_" + company.getName());
    }

    /**
     * 화주 사업자등록증 + 대표자 신분증 합본 PDF.
     * 둘 다 있으면 사업자등록증 위에 신분증을 합성한 한 페이지, 한쪽만 있으면 그 파일만 PDF로.
     */
    public byte[] buildShipperCombinedPdf(String bizRegKey, String idCardKey) {
        // Downloads happen only for non-blank keys, and empty downloads count as missing. When
        // just one file is present, a PDF is returned untouched and an image is wrapped by
        // imageToPdf.
        byte[] bizRegBytes = StringUtils.hasText(bizRegKey) ? s3Upload.download(bizRegKey) : null;
        byte[] idCardBytes = StringUtils.hasText(idCardKey) ? s3Upload.download(idCardKey) : null;

        if ((bizRegBytes == null || bizRegBytes.length == 0)
                && (idCardBytes == null || idCardBytes.length == 0)) {
            throw new IllegalStateException("화주 사업자등록증·대표자 신분증 모두 없음");
        }

        // 둘 다 있으면 합성, 한쪽만 있으면 그 쪽만 PDF 변환.
        if (bizRegBytes != null && bizRegBytes.length > 0
                && idCardBytes != null && idCardBytes.length > 0) {
            return composeIdOnBizRegPdf(bizRegBytes, bizRegKey, idCardBytes, idCardKey);
        }

        byte[] onlyBytes = (bizRegBytes != null && bizRegBytes.length > 0) ? bizRegBytes : idCardBytes;
        String onlyKey = (bizRegBytes != null && bizRegBytes.length > 0) ? bizRegKey : idCardKey;
        if (isPdf(onlyBytes)) return onlyBytes;
        return imageToPdf(onlyBytes, onlyKey);
    }

    /**
     * 사업자등록증 위에 대표자 신분증 이미지를 우측(세로 중앙)에 얹어 PNG → PDF.
     *   1) 등록증 → BufferedImage (PDF면 첫 페이지 렌더 / 이미지면 그대로), 가로형이면 시계방향 90° 회전
     *   2) 신분증 → BufferedImage
     *   3) 등록증 크기의 캔버스에 등록증을 그리고 신분증을 우측에 테두리와 함께 합성
     *   4) PNG로 인코딩 → imageToPdf로 PDF 변환
     * 디코딩 실패나 예외 시 두 서류를 PDF로 이어붙여 반환.
     */
    private byte[] composeIdOnBizRegPdf(byte[] bizRegBytes, String bizRegKey,
                                         byte[] idCardBytes, String idCardKey) {
        try {
            // Either input may be a PDF or an image. readAsImage returns null for bytes it cannot
            // decode, which sends the call to the page-merge fallback.
            BufferedImage bizRegImg = readAsImage(bizRegBytes, bizRegKey);
            BufferedImage idCardImg = readAsImage(idCardBytes, idCardKey);
            if (bizRegImg == null || idCardImg == null) {
                // 이미지 디코딩 실패 — 두 PDF 이어붙이기로 폴백.
                List<byte[]> fallback = new ArrayList<>();
                if (isPdf(bizRegBytes)) fallback.add(bizRegBytes); else fallback.add(imageToPdf(bizRegBytes, bizRegKey));
                if (isPdf(idCardBytes)) fallback.add(idCardBytes); else fallback.add(imageToPdf(idCardBytes, idCardKey));
                return mergePdfs(fallback);
            }

            // 1) 사업자등록증이 가로형(landscape)이면 시계방향 90° 회전해서 세로형으로 보정.
            boolean isLandscape = bizRegImg.getWidth() > bizRegImg.getHeight();
            // Landscape is judged on the original size, before rotation; the flag later raises the
            // ID height cap from 30% to 36% of the canvas height.
            if (isLandscape) {
                bizRegImg = rotateClockwise90(bizRegImg);
            }

            // 2) 새 캔버스 — 회전된 등록증 크기 그대로 (여백 없음).
            int canvasW = bizRegImg.getWidth();
            int canvasH = bizRegImg.getHeight();
            BufferedImage canvas = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = canvas.createGraphics();
            try {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, canvasW, canvasH);
                g.drawImage(bizRegImg, 0, 0, null);

                // 3) 신분증을 우측·세로 중앙에 얹음 — 종횡비를 유지하며 최대 크기 안에 맞춤.
                int marginX = Math.max(16, Math.round(canvasW * 0.03f));
                // Example: a 1000x1400 portrait canvas gives marginX 30, marginY 42, maxW 340 and
                // maxH 420. An 856x540 ID first takes width 340 and height round(540*340/856)=214,
                // which is under 420. It is drawn at x=1000-340-30=630 and
                // y=max(42,(1400-214)/2)=593. The 180, 140 and 110 floors take over on small
                // canvases.
                int marginY = Math.max(16, Math.round(canvasH * 0.03f));
                int maxW = Math.max(180, Math.round(canvasW * 0.34f));
                int maxH = Math.max(140, Math.round(canvasH * (isLandscape ? 0.36f : 0.3f)));
                int targetW = maxW;
                int idW = Math.max(1, idCardImg.getWidth());
                int idH = Math.max(1, idCardImg.getHeight());
                int targetH = Math.max(110, Math.round((float) idH * targetW / idW));
                // When the height cap applies, the width is recomputed from the capped height to
                // keep the aspect ratio, again not below 180.
                if (targetH > maxH) {
                    targetH = maxH;
                    targetW = Math.max(180, Math.round((float) idW * targetH / idH));
                }
                int x = canvasW - targetW - marginX;
                int y = Math.max(marginY, (canvasH - targetH) / 2);

                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // 흰 배경 패딩 + 옅은 테두리.
                g.setColor(Color.WHITE);
                // The white rounded box reaches 8 px beyond the card on each side, so the grey
                // outline frames a white border around the ID.
                g.fillRoundRect(x - 8, y - 8, targetW + 16, targetH + 16, 8, 8);
                g.setColor(new Color(180, 180, 180));
                g.drawRoundRect(x - 8, y - 8, targetW + 16, targetH + 16, 8, 8);
                g.drawImage(idCardImg, x, y, targetW, targetH, null);
            } finally {
                g.dispose();
            }

            // 4) PNG 인코딩 → PDF.
            ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
            // PNG keeps the composed canvas lossless; "combined.png" is only the label handed to
            // imageToPdf.
            ImageIO.write(canvas, "png", pngOut);
            return imageToPdf(pngOut.toByteArray(), "combined.png");
        } catch (Exception e) {
            // Any failure during composition or encoding falls back to separate pages. Each
            // non-empty input is added as is when it is a PDF, or converted when it is an image,
            // and the pages are then merged.
            log.warn("[MalsoDocumentService] 화주 서류 합성 실패, 개별 첨부로 대체: {}", e.getMessage());
            List<byte[]> fallback = new ArrayList<>();
            if (bizRegBytes != null && bizRegBytes.length > 0) {
                if (isPdf(bizRegBytes)) fallback.add(bizRegBytes); else fallback.add(imageToPdf(bizRegBytes, bizRegKey));
            }
            if (idCardBytes != null && idCardBytes.length > 0) {
                if (isPdf(idCardBytes)) fallback.add(idCardBytes); else fallback.add(imageToPdf(idCardBytes, idCardKey));
            }
            return mergePdfs(fallback);
        }
    }

    /** 이미지(PNG/JPG)를 PDF로 변환 — 단일페이지 A4 중앙 정렬. 실패 시 빈 배열. */
    public byte[] imageToPdf(byte[] imageBytes, String label) {
        // The image is scaled by the smaller of the two fit ratios inside a 28-point margin, so it
        // may be enlarged as well as shrunk, and is then centered. Example: A4 is about 595x842
        // points, so a 1000x1400 image gets scale min(539/1000, 786/1400)=0.539 and is drawn
        // 539x755 at x=28, y≈43.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDImageXObject img = PDImageXObject.createFromByteArray(doc, imageBytes, label);
            float pgW = page.getMediaBox().getWidth();
            float pgH = page.getMediaBox().getHeight();
            float margin = 28f;
            float maxW = pgW - margin * 2;
            float maxH = pgH - margin * 2;
            float scale = Math.min(maxW / img.getWidth(), maxH / img.getHeight());
            float drawW = img.getWidth() * scale;
            float drawH = img.getHeight() * scale;
            float x = (pgW - drawW) / 2f;
            float y = (pgH - drawH) / 2f;
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.drawImage(img, x, y, drawW, drawH);
            }
            // Every failure, such as an unreadable image, is logged and turned into an empty
            // array, so callers test the length.
            doc.save(out);
            return out.toByteArray();
        } catch (Exception e) {
            log.warn("[MalsoDocumentService] 이미지→PDF 변환 실패 label={}: {}", label, e.getMessage());
            return new byte[0];
        }
    }

    /** S3에서 서류 다운로드 후 PDF 리스트에 추가 (PDF는 원본 병합, 이미지는 PDF 변환 후 병합) */
    private void appendS3Doc(List<byte[]> pdfList, String s3Key, String docLabel) {
        // A blank key, an empty download or a failed conversion adds nothing, and no error reaches
        // the bundle.
        byte[] pdf = loadS3DocAsPdf(s3Key, docLabel);
        if (pdf != null && pdf.length > 0) pdfList.add(pdf);
    }

    /** S3 서류를 PDF 바이트로 로드 — 이미지는 방향 보정·축소 후 PDF 변환. 없거나 실패하면 null. */
    private byte[] loadS3DocAsPdf(String s3Key, String docLabel) {
        if (!StringUtils.hasText(s3Key)) return null;
        byte[] bytes = s3Upload.download(s3Key);
        if (bytes == null || bytes.length == 0) return null;
        // PDFs are returned untouched; only images are re-encoded to JPEG before wrapping.
        if (isPdf(bytes)) return bytes;
        // 이미지 → JPEG 정규화(방향 보정 + 2200px 기준 다운스케일) → PDF 임베딩.
        bytes = ImageOrientationUtil.orientAndDownscaleToJpeg(bytes, s3Key, 2200);
        // The document label, not the S3 key, names the image inside the PDF.
        byte[] imagePdf = imageToPdf(bytes, docLabel);
        if (imagePdf == null || imagePdf.length == 0) {
            log.warn("[MalsoDocumentService] {} 이미지→PDF 변환 실패 key={}", docLabel, s3Key);
            return null;
        }
        return imagePdf;
    }

    /** 서류 PDF 생성 단위를 격리 실행 — 실패해도 번들 전체를 죽이지 않고 누락만 로그. */
    private void tryAdd(List<byte[]> list, Supplier<byte[]> supplier, String docLabel) {
        try {
            // A null or empty result is dropped silently, while exceptions are logged with their
            // stack trace; either way later units still run.
            byte[] pdf = supplier.get();
            if (pdf != null && pdf.length > 0) list.add(pdf);
        } catch (Exception e) {
            log.warn("[MalsoDocumentService] {} 생성 실패 (번들에서 제외)", docLabel, e);
        }
    }

    /** 임의 바이트(PDF/이미지)를 합성용 BufferedImage로 디코딩. PDF는 1페이지 200DPI 렌더. 실패 시 null. */
    private BufferedImage readAsImage(byte[] bytes, String label) {
        if (bytes == null || bytes.length == 0) return null;
        // Only page 0 is rendered, in RGB at 200 DPI, so an A4 page becomes about 1654x2339
        // pixels; a PDF with no pages yields null.
        if (isPdf(bytes)) {
            try (PDDocument pdf = PDDocument.load(bytes)) {
                if (pdf.getNumberOfPages() == 0) return null;
                return new PDFRenderer(pdf).renderImageWithDPI(0, 200, ImageType.RGB);
            } catch (Exception e) {
                log.warn("[MalsoDocumentService] PDF→이미지 변환 실패 label={}: {}", label, e.getMessage());
                return null;
            }
        }
        try {
            // ImageIO.read returns null, without throwing, when no reader recognizes the bytes, so
            // null also covers unknown formats.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            log.warn("[MalsoDocumentService] 이미지 디코딩 실패 label={}: {}", label, e.getMessage());
            return null;
        }
    }

    /** 화주 서류 PDF — 합본 파일이 있으면 그것을, 없으면 두 서류를 PDF 페이지로 이어 붙임. */
    public byte[] buildShipperDocsPdf(Shipper shipper) {
        // A combined file takes priority over the separate keys; if it is set but downloads empty,
        // this throws instead of trying the separate files.
        if (StringUtils.hasText(shipper.getBizIdCombinedFileKey())) {
            byte[] bytes = s3Upload.download(shipper.getBizIdCombinedFileKey());
            if (bytes == null || bytes.length == 0) throw new IllegalStateException("화주 합본 파일 다운로드 실패");
            // 이미지 업로드면 PDF 로 감싸서 일관 처리.
            return isPdf(bytes) ? bytes : imageToPdf(bytes, shipper.getBizIdCombinedFileKey());
        }
        // 합본 미설정 — 법인/개인 타입별 두 서류를 PDF 페이지로 이어 붙임.
        boolean isCorp = shipper.getType() == ShipperType.CORP;
        // Both branches read the same two keys and differ only in the second label; for a CORP
        // shipper the representative-ID key holds the registry certificate.
        if (isCorp) {
            return mergeTwoDocsAsPages(
                    shipper.getBizRegFileKey(),
                    shipper.getRepresentativeIdFileKey(),
                    "화주 사업자등록증",
                    "화주 등기사항전부증명서");
        }
        return mergeTwoDocsAsPages(
                shipper.getBizRegFileKey(),
                shipper.getRepresentativeIdFileKey(),
                "화주 사업자등록증",
                "화주 대표자 신분증");
    }

    /** 본인회사 서류 — 화주와 동일 규칙 (합본 단일 vs 분리 2장). */
    public byte[] buildCompanyCombinedPdf(Company company) {
        if (StringUtils.hasText(company.getBizIdCombinedFileKey())) {
            byte[] bytes = s3Upload.download(company.getBizIdCombinedFileKey());
            if (bytes == null || bytes.length == 0) throw new IllegalStateException("회사 합본 파일 다운로드 실패");
            return isPdf(bytes) ? bytes : imageToPdf(bytes, company.getBizIdCombinedFileKey());
        }
        boolean isCorp = company.getEntityType() == CompanyEntityType.CORP;
        // buildBundlePdf calls this only for a non-CORP company. For an AGENCY CORP company, the
        // null key and label are skipped by appendDocAsPdfPages, leaving only the business
        // registration.
        if (isCorp) {
            // 매입대행(AGENCY) 회사면 등기사항전부증명서 페이지를 만들지 않음.
            boolean isAgency = company.getType() == CompanyType.AGENCY;
            return mergeTwoDocsAsPages(
                    company.getBizRegFileKey(),
                    isAgency ? null : company.getCorpRegisterFileKey(),
                    "회사 사업자등록증",
                    isAgency ? null : "회사 등기사항전부증명서");
        }
        return mergeTwoDocsAsPages(
                company.getBizRegFileKey(),
                company.getRepresentativeIdFileKey(),
                "회사 사업자등록증",
                "회사 대표자 신분증");
    }

    /**
     * 두 S3 키의 파일을 PDF 페이지로 이어 붙여서 단일 PDF 바이트로 반환. 분리 첨부 케이스용.
     * 이미지 파일(JPG/PNG 등)은 PDF 로 변환 후 합치기.
     */
    private byte[] mergeTwoDocsAsPages(String key1, String key2, String label1, String label2) {
        // Either key may be blank or fail to download and is then skipped; only when both yield
        // nothing does this throw, which inside the bundle drops the unit through tryAdd.
        List<byte[]> parts = new ArrayList<>();
        appendDocAsPdfPages(parts, key1, label1);
        appendDocAsPdfPages(parts, key2, label2);
        if (parts.isEmpty()) throw new IllegalStateException("화주/회사 서류 파일이 모두 없음");
        return mergePdfs(parts);
    }

    /** S3 1건을 PDF 페이지로 변환해서 리스트에 추가 — 이미지면 PDF 로 감싸 페이지 1장으로 처리. */
    private void appendDocAsPdfPages(List<byte[]> parts, String s3Key, String label) {
        // Unlike loadS3DocAsPdf, images are wrapped without orientation fix or downscaling, and
        // the S3 key serves as the image label.
        if (!StringUtils.hasText(s3Key)) return;
        byte[] bytes = s3Upload.download(s3Key);
        if (bytes == null || bytes.length == 0) {
            log.warn("[MalsoDocumentService] {} 다운로드 실패 key={}", label, s3Key);
            return;
        }
        if (isPdf(bytes)) {
            parts.add(bytes);
        } else {
            byte[] pdf = imageToPdf(bytes, s3Key);
            if (pdf.length > 0) parts.add(pdf);
        }
    }

    /** 단일 S3 키 다운로드 + PDF 변환 (이미지면 imageToPdf). 합성 X. */
    private byte[] buildSingleDocPdf(String s3Key, String label) {
        // A blank key and an empty download both throw, so under tryAdd the document is simply
        // left out with a warning.
        if (!StringUtils.hasText(s3Key)) throw new IllegalStateException(label + " 파일 키 없음");
        byte[] bytes = s3Upload.download(s3Key);
        if (bytes == null || bytes.length == 0) throw new IllegalStateException(label + " 다운로드 실패");
        return isPdf(bytes) ? bytes : imageToPdf(bytes, s3Key);
    }

    /** 전체 서류를 개별 파일로 ZIP에 담아 반환. */
    @Transactional(readOnly = true)
    public byte[] buildAllDocsZip(Long companyId, Long vehicleId, Long buyerId) throws Exception {
        // Unlike the bundle, the invoice, Wiimjang and application entries are always written and
        // not isolated: a failure while building any of them propagates, and no ZIP is returned.
        Vehicle vehicle = loadVehicleWithShipper(vehicleId, companyId);
        Company company = loadCompany(companyId);
        Buyer buyer = resolveBuyer(buyerId, companyId);

        String plate = vehicle.getPlateNo();
        log.info("[MalsoDocumentService] 말소 서류 ZIP 생성 vehicleId={} buyerId={}", vehicleId, buyerId);

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             NameTrackingZipOutputStream zos = new NameTrackingZipOutputStream(baos)) {

            // 각 문서 개별 zip 엔트리에 저장
            zos.putNextEntry(new ZipEntry("인보이스_" + plate + ".pdf"));
            zos.write(buildInvoicePdf(List.of(vehicle), buyer));
            zos.closeEntry();

            zos.putNextEntry(new ZipEntry("위임장_" + plate + ".pdf"));
            zos.write(buildWiimjangPdf(vehicle));
            zos.closeEntry();

            zos.putNextEntry(new ZipEntry("말소등록신청서_" + plate + ".pdf"));
            zos.write(buildApplicationPdf(vehicle, company));
            zos.closeEntry();

            // 매매계약서 — 업로드 사본 우선
            if (isContractTarget(vehicle.getTaxType())) {
                // An uploaded copy that loads as nothing falls back to a generated contract, so
                // the entry is always added when the tax type qualifies.
                byte[] contract = StringUtils.hasText(vehicle.getMaemaeContractFileKey())
                        ? loadS3DocAsPdf(vehicle.getMaemaeContractFileKey(), "매매계약서_" + plate)
                        : maemaeContractPdfGenerator.generate(vehicle, company);
                if (contract == null || contract.length == 0) {
                    contract = maemaeContractPdfGenerator.generate(vehicle, company);
                }
                zos.putNextEntry(new ZipEntry("매매계약서_" + plate + ".pdf"));
                zos.write(contract);
                zos.closeEntry();
            }

            // 비사업용확인서 — 개인 일반폐기물 또는 법인 사업자번호 소유 시
            VehicleOwnerType ot = vehicle.getOwnerType();
            // Same rule as the contract: the upload is preferred, and the generator is used when
            // there is no key or when loading yields nothing.
            if (ot == VehicleOwnerType.SOLE_GENERAL_WASTE
                    || ot == VehicleOwnerType.CORP_NONPROFIT) {
                byte[] nonBiz = StringUtils.hasText(vehicle.getNonBizConfirmationFileKey())
                        ? loadS3DocAsPdf(vehicle.getNonBizConfirmationFileKey(), "비사업용확인서_" + plate)
                        : nonBizConfirmationPdfGenerator.generate(vehicle, company);
                if (nonBiz == null || nonBiz.length == 0) nonBiz = nonBizConfirmationPdfGenerator.generate(vehicle, company);
                zos.putNextEntry(new ZipEntry("비사업용확인서_" + plate + ".pdf"));
                zos.write(nonBiz);
                zos.closeEntry();
            }

            // 자체 커스텀 서류 — 차량의 말소 커스텀 문서를 원본 그대로 첨부.
            List<VehicleCustomDocView> customDocs =
                    malsoCustomDocs(companyId, List.of(vehicle)).getOrDefault(vehicle.getId(), List.of());
            // 이미 들어간 엔트리 이름과 겹치지 않도록 커스텀 서류 엔트리 이름 결정.
            List<String> customNames =
                    VehicleCustomDocView.zipNames(customDocs, zos.baseNamesIn(""));
            // Custom files go in their original format, not wrapped into PDF. The names are chosen
            // only after the fixed entries are written, because the collision check uses the names
            // the stream has recorded so far. customNames is read by index, one name per document
            // in the same order.
            for (int i = 0; i < customDocs.size(); i++) {
                addOriginalToZip(zos, customDocs.get(i).getS3Key(), customNames.get(i));
            }

            // finish must run before toByteArray so the archive's central directory is part of the
            // returned bytes.
            zos.finish();
            return baos.toByteArray();
        }
    }

    /**
     * 첨부서류 항목 그대로(포맷 무관) ZIP 엔트리에 추가 — PDF 로 감싸지 않음.
     * 다운로드 실패 시 ZIP 에서 제외.
     */
    private void addOriginalToZip(ZipOutputStream zos, String s3Key, String baseName) {
        // Failures here are logged and swallowed, so a bad attachment only leaves out its own
        // entry. The extension comes from the last dot in the key: "docs/scan.jpg" gives ".jpg",
        // while a key with no dot, or one ending in a dot, gives none.
        try {
            byte[] bytes = s3Upload.download(s3Key);
            if (bytes == null || bytes.length == 0) {
                log.warn("[MalsoDocumentService] 서류 항목 파일 다운로드 실패(ZIP 에서 제외) key={}", s3Key);
                return;
            }
            int dot = s3Key.lastIndexOf('.');
            String ext = (dot >= 0 && dot < s3Key.length() - 1) ? s3Key.substring(dot) : "";
            zos.putNextEntry(new ZipEntry(baseName + ext));
            zos.write(bytes);
            zos.closeEntry();
        } catch (Exception e) {
            log.warn("[MalsoDocumentService] 서류 항목 ZIP 추가 실패 key={} err={}", s3Key, e.getMessage());
        }
    }

    /**
     * Checks only the four-byte %PDF signature at the start, and treats null or anything shorter
     * than four bytes as non-PDF; every caller here uses it to route images to conversion.
     */
    public static boolean isPdf(byte[] bytes) {
        return bytes != null && bytes.length >= 4
                && bytes[0] == (byte) '%' && bytes[1] == (byte) 'P'
                && bytes[2] == (byte) 'D' && bytes[3] == (byte) 'F';
    }

    /**
     * The target swaps width and height. Translating by the new width and rotating 90 degrees maps
     * source point (x, y) to (H - y, x), where H is the source height, so the top-left corner
     * lands top-right. Example: a 1400x1000 image becomes 1000x1400, opaque RGB on white.
     */
    private static BufferedImage rotateClockwise90(BufferedImage src) {
        BufferedImage rotated = new BufferedImage(src.getHeight(), src.getWidth(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rotated.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, rotated.getWidth(), rotated.getHeight());
            g.translate(rotated.getWidth(), 0);
            g.rotate(Math.toRadians(90));
            g.drawImage(src, 0, 0, null);
        } finally {
            g.dispose();
        }
        return rotated;
    }

    /** PDF 바이트 목록을 순서대로 하나로 병합 */
    public static byte[] mergePdfs(List<byte[]> pdfList) {
        // Sources are appended in list order, so list order is page order. One unreadable part
        // aborts the whole merge with IllegalStateException, and at the end of buildBundlePdf that
        // is outside any tryAdd.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDFMergerUtility merger = new PDFMergerUtility();
            merger.setDestinationStream(out);
            for (byte[] pdf : pdfList) {
                merger.addSource(new ByteArrayInputStream(pdf));
            }
            merger.mergeDocuments(null);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("PDF 병합 실패", e);
        }
    }

    // ── 내부 헬퍼 ────────────────────────────────────────────────

    private String toEnglishFuelType(String fuelType) {
        // The checks run in a fixed order, and the first match wins; PHEV is tested before HEV
        // because "phev" contains "hev". Example: "가솔린 전기" has both an electric and an engine
        // marker and maps to Hybrid, while "전기" alone maps to Electric.
        if (!StringUtils.hasText(fuelType)) return null;
        String s = fuelType.trim();
        String lower = s.toLowerCase();
        // 하이브리드 — "플러그인", "하이브리드", "HEV", "PHEV"
        if (lower.contains("phev") || s.contains("플러그인")) return "PHEV";
        if (lower.contains("hev") || s.contains("하이브리드")) return "Hybrid";
        // 수소
        if (s.contains("수소") || lower.contains("hydrogen") || lower.contains("fcev")) return "Hydrogen";
        // 전기 + 엔진 연료가 함께 있으면 하이브리드, 전기만 있으면 전기
        boolean electricMotor = s.contains("전기") || lower.contains("electric")
                || lower.contains("ev") || lower.contains("bev");
        boolean engineFuel = s.contains("휘발유") || s.contains("가솔린")
                || s.contains("디젤") || s.contains("경유") || lower.contains("gasoline")
                || lower.contains("petrol") || lower.contains("diesel") || lower.contains("lpg")
                || lower.contains("lpi") || s.contains("엘피지") || lower.contains("cng");
        if (electricMotor && engineFuel) return "Hybrid";
        if (electricMotor) return "Electric";
        // 디젤
        if (s.contains("디젤") || s.contains("경유") || lower.contains("diesel")) return "Diesel";
        // 가솔린
        if (s.contains("휘발유") || s.contains("가솔린") || lower.contains("gasoline") || lower.contains("petrol") || lower.contains("unleaded")) return "Gasoline";
        // LPG
        if (lower.contains("lpg") || lower.contains("lpi") || s.contains("엘피지") || s.contains("엘피아이")) return "LPG";
        // CNG
        if (lower.contains("cng") || s.contains("씨엔지")) return "CNG";
        // Unmatched text is machine-translated only when it contains Hangul; otherwise it is
        // returned trimmed.
        return HangulText.contains(s) ? korEnTranslateService.translateToEnglish(s) : s;
    }

    private String toEnglish(String make, String model) {
        // Make and model are joined by a space only when both have text. Example: make null and
        // model "Alpha 2.0" give "Alpha 2.0", returned without translation since it has no Hangul;
        // Hangul text is trimmed before it is translated.
        String combined = nvl(make) + (StringUtils.hasText(make) && StringUtils.hasText(model) ? " " : "") + nvl(model);
        if (!StringUtils.hasText(combined)) return combined;
        if (!HangulText.contains(combined)) return combined;
        // 제조사(make)가 있으면 제조사+모델 번역, 없으면 제조사 추측을 막고 모델명만 번역.
        return StringUtils.hasText(make)
                ? korEnTranslateService.translateToEnglish(combined.trim())
                : korEnTranslateService.translateVehicleModelOnly(combined.trim());
    }


    /**
     * Maps null to the empty string; any other value, blank ones included, passes through
     * unchanged.
     */
    private static String nvl(String s) { return s != null ? s : ""; }
}
