/*
 * Mutable response describing one broker company option: its connection state, linked client,
 * broker key, default flag and supported currencies.
 */
package dalmelia.cexport.api.customs.dto.response;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.api.customs.CustomsCurrencies;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CustomsBrokerOptionDto {

    private Long brokerCompanyId;
    private String brokerCompanyName;
    private String businessNumber;
    private Long connectionId;
    private String connectionStatus;
    private Instant approvedAt;
    private Long linkedClientId;
    private String linkedClientName;
    private String brokerKeyValue;
    private boolean defaultBroker;
    /**
     * New instances reference the shared CustomsCurrencies.BASE list until a setter replaces it.
     */
    private List<String> supportedCurrencies = CustomsCurrencies.BASE;

    /**
     * Builds a new instance with every field copied as is, except brokerKeyValue, which is passed
     * through BrokerKeyRef.of; the original object is left unchanged.
     */
    public CustomsBrokerOptionDto forClient() {
        CustomsBrokerOptionDto copy = new CustomsBrokerOptionDto();
        copy.brokerCompanyId = brokerCompanyId;
        copy.brokerCompanyName = brokerCompanyName;
        copy.businessNumber = businessNumber;
        copy.connectionId = connectionId;
        copy.connectionStatus = connectionStatus;
        copy.approvedAt = approvedAt;
        copy.linkedClientId = linkedClientId;
        copy.linkedClientName = linkedClientName;
        copy.brokerKeyValue = BrokerKeyRef.of(brokerKeyValue);
        copy.defaultBroker = defaultBroker;
        // The same list reference is assigned, so the copy and the original share one
        // supportedCurrencies list.
        copy.supportedCurrencies = supportedCurrencies;
        return copy;
    }
}
