/*
 * Request body holding a broker key value and a broker company id, with Lombok getters and a
 * no-arg constructor.
 */
package dalmelia.cexport.api.customs.dto.request;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class CustomsConnectionRequest {

    private String brokerKeyValue;
    private Long brokerCompanyId;
}
