package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.request.CertApplyRequest;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;

import java.util.List;

/**
 * 신고필증 신청 완료 이벤트.
 */
public record CertAppliedEvent(
        Long exporterCompanyId,
        CertApplyRequest request,
        List<Vehicle> vehicles,
        List<Parts> parts,
        List<CertApplication> applications,
        String customsAgent
) {}
