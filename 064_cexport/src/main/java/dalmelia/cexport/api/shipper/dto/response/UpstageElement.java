/*
 * One deserialized element with its category, content, id and page; extra JSON fields are skipped.
 */
package dalmelia.cexport.api.shipper.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record UpstageElement(
        String category,
        UpstageContent content,
        Integer id,
        Integer page
) {}
