package dalmelia.cexport.api.process;

import dalmelia.cexport.api.customs.CustomsCurrencies;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.vehicle.Vehicle;

import java.math.BigDecimal;

/**
 * 수출신고 금액을 정한다.
 */
public final class DeclaredAmounts {

    private DeclaredAmounts() {}

    /**
     * 신고할 금액. 직접 입력한 신고 금액이 있으면 그것을, 없으면 USD 건의 차량 판매가를 쓴다.
     *
     * @return 신고 금액, 양수인 값이 없으면 null
     */
    public static BigDecimal of(CertApplication application, Vehicle vehicle) {
        // An entered declared amount wins even for non-USD cases. The sale price is only the USD
        // fallback.
        BigDecimal declared = declared(application);
        if (declared != null) {
            return declared;
        }
        return usdSaleAmount(application == null ? null : application.getCurrency(), vehicle);
    }

    /** 직접 입력한 신고 금액. 0 이하면 입력되지 않은 것으로 보고 null을 돌려준다. */
    public static BigDecimal declared(CertApplication application) {
        if (application == null) {
            return null;
        }
        return positive(application.getDeclaredAmount());
    }

    /**
     * USD 건일 때만 차량의 USD 판매가를 쓴다. 그 밖의 통화이거나 0 이하면 null.
     */
    public static BigDecimal usdSaleAmount(String currency, Vehicle vehicle) {
        if (vehicle != null && CustomsCurrencies.isUsd(currency)) {
            return positive(vehicle.getSaleAmountUsd());
        }
        return null;
    }

    private static BigDecimal positive(BigDecimal value) {
        // signum ignores scale, so 0 and 0.00 both become null, as do negatives.
        return (value != null && value.signum() > 0) ? value : null;
    }
}
