/*
 * Request body carrying only a broker key value, which is fixed at construction.
 */
package dalmelia.cexport.api.customs.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
public class DefaultBrokerRequest {

    @Size(max = 100)
    private final String brokerKeyValue;

    /**
     * Lets Jackson fill the final field through this constructor, since the class has no no-arg
     * constructor.
     */
    @JsonCreator
    public DefaultBrokerRequest(@JsonProperty("brokerKeyValue") String brokerKeyValue) {
        this.brokerKeyValue = brokerKeyValue;
    }
}
