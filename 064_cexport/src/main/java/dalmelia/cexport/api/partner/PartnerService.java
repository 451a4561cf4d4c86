/*
 * Creates, lists, reads, updates and deletes the company's suppliers and buyers, and also creates
 * temporary BIZ buyers. Every method takes a companyId and looks records up by id together with
 * that company, so an id from another company ends in the matching not-found error. Two private
 * helpers turn free-text type strings into enums. The detail methods attach up to RECORD_LIMIT
 * related vehicles and parts. Buyer listing and detail can include deposit balances from
 * BuyerDepositService, and buyer deletion calls that service's requireNoEntries first.
 */
package dalmelia.cexport.api.partner;

import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.api.partner.dto.request.BuyerCreateRequest;
import dalmelia.cexport.api.partner.dto.request.BuyerUpdateRequest;
import dalmelia.cexport.api.partner.dto.request.SupplierCreateRequest;
import dalmelia.cexport.api.partner.dto.request.SupplierUpdateRequest;
import dalmelia.cexport.api.partner.dto.request.TempBuyerCreateRequest;
import dalmelia.cexport.api.partner.dto.response.BuyerDetailDto;
import dalmelia.cexport.api.partner.dto.response.BuyerDto;
import dalmelia.cexport.api.partner.dto.response.DepositBalanceDto;
import dalmelia.cexport.api.partner.dto.response.SupplierDetailDto;
import dalmelia.cexport.api.partner.dto.response.SupplierDto;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerType;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.partner.SupplierType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.SupplierRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@RequiredArgsConstructor
public class PartnerService {

    private final ShipperRepository shipperRepository;
    private final SupplierRepository supplierRepository;
    private final BuyerRepository buyerRepository;
    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    private final KorEnTranslateService korEnTranslateService;
    private final BuyerDepositService buyerDepositService;

    /**
     * Caps how many vehicles and parts the supplier and buyer detail views return; buyerDetail
     * fetches one extra row to tell whether more exist.
     */
    private static final int RECORD_LIMIT = 50;
    /**
     * Upper bound on the buyer list page size: a requested size of 2000 becomes 1000, and smaller
     * sizes pass through unchanged.
     */
    private static final int BUYER_MAX_ROWS = 1000;

    // ── 매입처 ──────────────────────────────────────────

    @Transactional
    public Long createSupplier(Long companyId, SupplierCreateRequest req) {
        // The shipper must be active and belong to the same company, otherwise creation stops with
        // SHIPPER_NOT_FOUND; this runs before the type check, so a request with both a bad shipper
        // and a bad type reports the shipper.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(req.getShipperId(), companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        SupplierType type = mapSupplierType(req.getType());
        // mapSupplierType returns null for both blank and unknown strings, so here either case
        // becomes INVALID_INPUT with the raw value in the message.
        if (type == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "유효하지 않은 매입처 유형입니다: " + req.getType());
        }
        Supplier supplier = Supplier.builder()
            .companyId(companyId).shipper(shipper).type(type)
            .name(req.getName()).businessNo(req.getBusinessNo())
            .ceoName(req.getCeoName()).address(req.getAddress())
            .phone(req.getPhone()).email(req.getEmail()).fax(req.getFax())
            .build();
        return supplierRepository.save(supplier).getId();
    }

    @Transactional(readOnly = true)
    public Page<SupplierDto> getSuppliers(Long companyId, int page, int size,
                                           String search, Long shipperId, String type) {
        // Pages are capped at 500 rows and sorted newest first by createdAt, so size 800 gives
        // pages of 500; PageRequest.of rejects a negative page or a size below 1 with
        // IllegalArgumentException.
        PageRequest pr = PageRequest.of(page, Math.min(size, 500), Sort.by("createdAt").descending());
        // Unlike createSupplier, a blank or unrecognised type is not an error here; it is simply
        // passed to the query as null.
        SupplierType typeEnum = mapSupplierType(type);
        // Blank or whitespace-only search text is passed to the query as null.
        String searchParam = StringUtils.hasText(search) ? search : null;
        return supplierRepository.findWithFilters(companyId, typeEnum, shipperId, searchParam, pr)
            .map(SupplierDto::from);
    }

    /**
     * Matching ignores case, so "CORP" and "Corp" both give CORP; null, blank and any other value
     * give null.
     */
    private SupplierType mapSupplierType(String type) {
        if (!StringUtils.hasText(type)) return null;
        return switch (type.toLowerCase()) {
            case "personal" -> SupplierType.PERSONAL;
            case "sole"     -> SupplierType.SOLE;
            case "corp"     -> SupplierType.CORP;
            default         -> null;
        };
    }

    @Transactional(readOnly = true)
    public SupplierDetailDto getSupplier(Long companyId, Long supplierId, boolean includeMoney) {
        Supplier supplier = supplierRepository.findByIdAndCompanyId(supplierId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
        // Only the first RECORD_LIMIT (50) vehicles and parts are loaded, and unlike buyerDetail
        // no flag tells the caller that more exist.
        PageRequest pr = PageRequest.of(0, RECORD_LIMIT);
        List<Vehicle> vehicles = vehicleRepository.findBySupplierIdAndCompanyId(supplierId, companyId, pr);
        List<Parts> parts = partsRepository.findBySupplierIdAndCompanyId(supplierId, companyId, pr);
        return SupplierDetailDto.from(supplier, vehicles, parts, includeMoney);
    }

    @Transactional
    public SupplierDetailDto updateSupplier(Long companyId, Long supplierId, SupplierUpdateRequest req,
                                             boolean includeMoney) {
        Supplier supplier = supplierRepository.findByIdAndCompanyId(supplierId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
        // updateInfo changes the loaded entity in place and no save is called, so the change
        // relies on the entity being tracked by the surrounding transaction; only name and contact
        // fields are passed, so shipper, type and business number stay as they were.
        supplier.updateInfo(req.getName(), req.getCeoName(),
            req.getAddress(), req.getPhone(), req.getEmail(), req.getFax());
        // Builds the same detail shape as getSupplier from the updated object, so callers get the
        // new view without a second request.
        PageRequest pr = PageRequest.of(0, RECORD_LIMIT);
        List<Vehicle> vehicles = vehicleRepository.findBySupplierIdAndCompanyId(supplierId, companyId, pr);
        List<Parts> parts = partsRepository.findBySupplierIdAndCompanyId(supplierId, companyId, pr);
        return SupplierDetailDto.from(supplier, vehicles, parts, includeMoney);
    }

    // ── 바이어 ──────────────────────────────────────────

    @Transactional
    public Long createBuyer(Long companyId, BuyerCreateRequest req) {
        // Same rule as for suppliers: the shipper must be active and in the same company, and it
        // is checked before the buyer type.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(req.getShipperId(), companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        BuyerType type = mapBuyerType(req.getType());
        if (type == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "유효하지 않은 바이어 유형입니다: " + req.getType());
        }
        // buyerName is kept only for BIZ buyers with non-blank text, and it is trimmed; for
        // example " ABC " on a BIZ buyer is stored as "ABC", and any value sent for a PERSONAL
        // buyer is dropped as null.
        Buyer buyer = Buyer.builder()
            .companyId(companyId).shipper(shipper).type(type)
            .name(req.getName())
            .buyerName(type == BuyerType.BIZ && StringUtils.hasText(req.getBuyerName())
                ? req.getBuyerName().trim() : null)
            .country(req.getCountry()).address(req.getAddress()).taxId(req.getTaxId())
            .phone(req.getPhone()).fax(req.getFax()).email(req.getEmail())
            .build();
        return buyerRepository.save(buyer).getId();
    }

    /**
     * 임시 컨사이니(BIZ 유형)를 생성한다.
     *
     * <ul>
     *   <li>컨사이니 이름 · 주소는 영문으로 번역해 저장한다.</li>
     *   <li>전화·팩스·이메일·사업자번호가 비면 공란으로 둔다.</li>
     * </ul>
     *
     * shipperId가 없거나 해당 화주를 찾지 못하면 회사의 첫번째 활성 화주를 쓴다.
     */
    @Transactional
    public Long createTemporaryBuyer(Long companyId, TempBuyerCreateRequest req) {
        // Starts as null so that both a missing shipperId and an id that fails the
        // active-in-company lookup fall through to the fallback below.
        Shipper shipper = null;
        if (req.getShipperId() != null) {
            shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(req.getShipperId(), companyId)
                .orElse(null);
        }
        if (shipper == null) {
            // The fallback takes whichever active shipper the repository returns first, so the
            // choice depends on that query's ordering; with no active shipper, creation fails.
            shipper = shipperRepository.findByCompanyIdAndActiveTrue(companyId).stream()
                .findFirst()
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND,
                        "등록된 화주가 없어 임시 컨사이니를 만들 수 없습니다."));
        }
        // The name is always translated, while the address is translated only when it has text and
        // is otherwise stored as null.
        String name = korEnTranslateService.translateToEnglish(req.getName());
        String address = StringUtils.hasText(req.getAddress())
            ? korEnTranslateService.translateToEnglish(req.getAddress()) : null;
        // The type is forced to BIZ whatever the request holds, and the buyer is flagged
        // temporary; tax id, phone, fax and email are trimmed and stored as null when blank, while
        // country is stored as given.
        Buyer buyer = Buyer.builder()
            .companyId(companyId).shipper(shipper).type(BuyerType.BIZ)
            .name(name)
            .country(req.getCountry())
            .address(address)
            .taxId(StringUtils.hasText(req.getTaxId()) ? req.getTaxId().trim() : null)
            .phone(StringUtils.hasText(req.getPhone()) ? req.getPhone().trim() : null)
            .fax(StringUtils.hasText(req.getFax()) ? req.getFax().trim() : null)
            .email(StringUtils.hasText(req.getEmail()) ? req.getEmail().trim() : null)
            .temporary(true)
            .build();
        return buyerRepository.save(buyer).getId();
    }

    @Transactional(readOnly = true)
    public Page<BuyerDto> getBuyers(Long companyId, int page, int size,
                                     String search, Long shipperId, String type, String country,
                                     boolean includeMoney) {
        // Follows the same paging rules as getSuppliers but is capped at BUYER_MAX_ROWS; blank
        // country and search become null, and an unrecognised type also becomes null instead of
        // raising an error.
        PageRequest pr = PageRequest.of(page, Math.min(size, BUYER_MAX_ROWS), Sort.by("createdAt").descending());
        BuyerType typeEnum = mapBuyerType(type);
        String countryParam = StringUtils.hasText(country) ? country : null;
        String searchParam = StringUtils.hasText(search) ? search : null;
        Page<Buyer> buyers = buyerRepository.findWithFilters(companyId, typeEnum, countryParam, shipperId, searchParam, pr);
        // includeMoney=false면 예치금 잔액은 조회하지 않는다.
        if (!includeMoney) {
            // Balances are passed as null here, which sets this case apart from the empty list
            // used below for buyers that have no balance.
            return buyers.map(b -> BuyerDto.from(b, null));
        }
        // 현재 페이지 바이어들의 잔액(통화별)을 한 번에 조회해 붙인다.
        Map<Long, List<DepositBalanceDto>> balances = buyerDepositService
            .balancesByBuyer(companyId, buyers.getContent().stream().map(Buyer::getId).toList());
        // Buyers missing from the returned map get an empty list rather than null.
        return buyers.map(b -> BuyerDto.from(b, balances.getOrDefault(b.getId(), List.of())));
    }

    /**
     * Matches case-insensitively like mapSupplierType: "biz" and "personal" map to enums, and
     * null, blank or anything else gives null.
     */
    private BuyerType mapBuyerType(String type) {
        if (!StringUtils.hasText(type)) return null;
        return switch (type.toLowerCase()) {
            case "biz" -> BuyerType.BIZ;
            case "personal" -> BuyerType.PERSONAL;
            default -> null;
        };
    }

    @Transactional(readOnly = true)
    public BuyerDetailDto getBuyer(Long companyId, Long buyerId, boolean includeMoney) {
        Buyer buyer = buyerRepository.findByIdAndCompanyId(buyerId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
        return buyerDetail(companyId, buyer, includeMoney);
    }

    @Transactional
    public BuyerDetailDto updateBuyer(Long companyId, Long buyerId, BuyerUpdateRequest req,
                                       boolean includeMoney) {
        Buyer buyer = buyerRepository.findByIdAndCompanyId(buyerId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
        // The BIZ check uses the stored type, because this update never changes the type; for
        // PERSONAL buyers or blank input, buyerName is passed as null. As with suppliers, no save
        // is called.
        buyer.updateInfo(req.getName(), buyer.getType() == BuyerType.BIZ && StringUtils.hasText(req.getBuyerName())
                ? req.getBuyerName().trim() : null,
            req.getCountry(), req.getAddress(), req.getTaxId(), req.getPhone(), req.getFax(), req.getEmail());
        return buyerDetail(companyId, buyer, includeMoney);
    }

    private BuyerDetailDto buyerDetail(Long companyId, Buyer buyer, boolean includeMoney) {
        // Fetches RECORD_LIMIT + 1 rows so that a 51st row shows there are more: 51 vehicles are
        // cut to 50 in the response with the vehicles flag set true, while exactly 50 give a false
        // flag.
        PageRequest pr = PageRequest.of(0, RECORD_LIMIT + 1);
        List<Vehicle> vehicles = vehicleRepository.findByBuyerIdAndCompanyId(buyer.getId(), companyId, pr);
        List<Parts> parts = partsRepository.findByBuyerIdAndCompanyId(buyer.getId(), companyId, pr);
        return BuyerDetailDto.from(buyer,
            vehicles.stream().limit(RECORD_LIMIT).toList(),
            parts.stream().limit(RECORD_LIMIT).toList(),
            vehicles.size() > RECORD_LIMIT, parts.size() > RECORD_LIMIT,
            includeMoney);
    }

    // ── 삭제 ─────────────────────────────────────────

    @Transactional
    public void deleteSupplier(Long companyId, Long supplierId) {
        Supplier supplier = supplierRepository.findByIdAndCompanyId(supplierId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.SUPPLIER_NOT_FOUND));
        supplierRepository.delete(supplier);
    }

    @Transactional
    public void deleteBuyer(Long companyId, Long buyerId) {
        Buyer buyer = buyerRepository.findByIdAndCompanyId(buyerId, companyId)
            .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));
        // Runs before the delete, so if requireNoEntries throws, the buyer is never removed.
        buyerDepositService.requireNoEntries(companyId, buyerId);
        buyerRepository.delete(buyer);
    }
}
