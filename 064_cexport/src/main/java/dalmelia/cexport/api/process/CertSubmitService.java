/*
 * Passes a certificate application or resend to ProcessService, attaching the company's customs
 * broker list only for currencies that CustomsCurrencies.isExtra flags.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.customs.CustomsCurrencies;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.api.process.dto.request.CertApplyRequest;
import dalmelia.cexport.api.process.dto.response.CertApplyResult;
import dalmelia.cexport.api.process.dto.response.CertVehicleDto;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CertSubmitService {

    private final ProcessService processService;
    private final CustomsTargetResolver customsTargetResolver;

    public CertApplyResult apply(Long companyId, CertApplyRequest request) {
        return processService.applyCert(companyId, request, brokersFor(companyId, request));
    }

    public List<CertVehicleDto> resend(Long companyId,
                                       Long certApplicationId,
                                       CertApplyRequest request) {
        return processService.resendCert(companyId, certApplicationId, request, brokersFor(companyId, request));
    }

    /**
     * Brokers are loaded per company on each call; for a currency not flagged as extra, no lookup
     * happens and an immutable empty list is passed. request must be non-null because its currency
     * is read directly.
     */
    private List<CustomsBrokerOptionDto> brokersFor(Long companyId, CertApplyRequest request) {
        return CustomsCurrencies.isExtra(request.getCurrency())
                ? customsTargetResolver.loadBrokers(companyId)
                : List.of();
    }
}
