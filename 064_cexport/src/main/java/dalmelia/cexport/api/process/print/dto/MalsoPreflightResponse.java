/*
 * Computes, for a batch of vehicles and one company, which supporting documents are present and
 * which are still missing. from walks the vehicles to build owner ID-card checks, takes the
 * shipper from the first vehicle, and delegates to buildShipperDocs and buildCompanyDocs, which
 * each return expected and missing document labels plus a ready flag. A combined
 * registration-and-ID file short-circuits either check to ready with nothing missing.
 */
package dalmelia.cexport.api.process.print.dto;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyEntityType;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public record MalsoPreflightResponse(
        MalsoPreflightResponse.DocCheck ciPl,
        List<MalsoPreflightResponse.OwnerIdCard> ownerIdCards,
        MalsoPreflightResponse.ShipperDocs shipperDocs,
        MalsoPreflightResponse.CompanyDocs companyDocs,
        boolean allReady
) {
    public record DocCheck(boolean ready, List<String> missing) {}
    public record OwnerIdCard(Long vehicleId, String plateNo, boolean ready) {}
    public record ShipperDocs(
            Long shipperId, String shipperName, String shipperType,
            boolean ready, List<String> expected, List<String> missing,
            boolean useCombined
    ) {}
    public record CompanyDocs(
            String entityType, boolean ready,
            List<String> expected, List<String> missing,
            boolean useCombined
    ) {}

    public static MalsoPreflightResponse from(List<Vehicle> vehicles, Company company) {
        // The ciPl check is fixed as ready with nothing missing; no vehicle data feeds it.
        DocCheck ciPl = new DocCheck(true, List.of());

        List<OwnerIdCard> ownerIdCards = new ArrayList<>();
        for (Vehicle v : vehicles) {
            VehicleOwnerType ot = v.getOwnerType();
            // Owners of the four listed types get no ID-card entry; every other type, including a
            // null owner type, gets one, marked ready when the card key has non-whitespace text.
            boolean needIdCard = ot != VehicleOwnerType.CORP_PROFIT
                    && ot != VehicleOwnerType.CORP_NONPROFIT
                    && ot != VehicleOwnerType.CORP_ZERO_RATE
                    && ot != VehicleOwnerType.SCRAP;
            if (needIdCard) {
                ownerIdCards.add(new OwnerIdCard(
                        v.getId(), v.getPlateNo(),
                        StringUtils.hasText(v.getOwnerIdCardKey())
                ));
            }
        }

        // Only the first vehicle's shipper is checked; an empty list yields null and so a
        // not-ready shipper result.
        Shipper shipper = vehicles.isEmpty() ? null : vehicles.get(0).getShipper();
        ShipperDocs shipperDocs = buildShipperDocs(shipper);
        CompanyDocs companyDocs = buildCompanyDocs(company);

        // allReady depends only on the shipper and company results; the per-vehicle ID-card flags
        // and ciPl do not change it.
        boolean allReady = shipperDocs.ready() && companyDocs.ready();

        return new MalsoPreflightResponse(ciPl, ownerIdCards, shipperDocs, companyDocs, allReady);
    }

    private static ShipperDocs buildShipperDocs(Shipper shipper) {
        if (shipper == null) {
            return new ShipperDocs(null, null, null, false, List.of(), List.of("화주 정보 없음"), false);
        }

        ShipperType type = shipper.getType();
        // The shipper type is sent as the lowercased enum name, while the company entity type
        // below keeps the enum's own case.
        String typeLower = type != null ? type.name().toLowerCase() : null;

        if (StringUtils.hasText(shipper.getBizIdCombinedFileKey())) {
            return new ShipperDocs(
                    shipper.getId(), shipper.getName(), typeLower,
                    true, List.of("사업자등록증+신분증 합본"), List.of(), true
            );
        }

        List<String> expected = new ArrayList<>();
        List<String> missing = new ArrayList<>();

        // CORP requires only the business registration; the registry certificate is listed as
        // optional and never counted missing. SOLE requires both registration and representative
        // ID, so a SOLE shipper lacking both gets two missing entries.
        if (type == ShipperType.CORP) {
            expected.add("사업자등록증");
            expected.add("등기사항전부증명서(선택)");
            if (!StringUtils.hasText(shipper.getBizRegFileKey())) missing.add("사업자등록증");
        } else if (type == ShipperType.SOLE) {
            expected.add("사업자등록증");
            expected.add("대표자 신분증");
            if (!StringUtils.hasText(shipper.getBizRegFileKey())) missing.add("사업자등록증");
            if (!StringUtils.hasText(shipper.getRepresentativeIdFileKey())) missing.add("대표자 신분증");
        } else {
            // Any other type, null included, expects only the representative ID.
            expected.add("대표자 신분증");
            if (!StringUtils.hasText(shipper.getRepresentativeIdFileKey())) missing.add("대표자 신분증");
        }

        return new ShipperDocs(
                shipper.getId(), shipper.getName(), typeLower,
                missing.isEmpty(), expected, missing, false
        );
    }

    private static CompanyDocs buildCompanyDocs(Company company) {
        if (company == null) {
            return new CompanyDocs(null, false, List.of(), List.of("회사 정보 없음"), false);
        }

        CompanyEntityType entityType = company.getEntityType();
        String entityTypeStr = entityType != null ? entityType.name() : null;

        if (StringUtils.hasText(company.getBizIdCombinedFileKey())) {
            return new CompanyDocs(
                    entityTypeStr, true,
                    List.of("사업자등록증+신분증 합본"), List.of(), true
            );
        }

        List<String> expected = new ArrayList<>();
        List<String> missing = new ArrayList<>();

        // The business registration is required for every entity type, null included.
        expected.add("사업자등록증");
        if (!StringUtils.hasText(company.getBizRegFileKey())) missing.add("사업자등록증");

        // CORP companies need nothing beyond the registration, and the optional registry
        // certificate is listed unless the company type is AGENCY. Other entity types, null
        // included, also require a representative ID.
        if (entityType == CompanyEntityType.CORP) {
            if (company.getType() != CompanyType.AGENCY) {
                expected.add("등기사항전부증명서(선택)");
            }
        } else {
            expected.add("대표자 신분증");
            if (!StringUtils.hasText(company.getRepresentativeIdFileKey())) missing.add("대표자 신분증");
        }

        return new CompanyDocs(entityTypeStr, missing.isEmpty(), expected, missing, false);
    }
}
