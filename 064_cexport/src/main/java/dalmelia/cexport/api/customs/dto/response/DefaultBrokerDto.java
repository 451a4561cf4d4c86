/*
 * Immutable response pairing a company's default customs broker key with its name.
 */
package dalmelia.cexport.api.customs.dto.response;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.domain.company.Company;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DefaultBrokerDto {

    private final String brokerKeyValue;
    private final String brokerName;

    /**
     * Reads both values from the Company; the key goes through BrokerKeyRef.of, while the name is
     * returned as stored.
     */
    public static DefaultBrokerDto of(Company company) {
        return new DefaultBrokerDto(
                BrokerKeyRef.of(company.getDefaultCustomsBrokerKey()),
                company.getDefaultCustomsBrokerName()
        );
    }
}
