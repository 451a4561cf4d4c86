/*
 * Holds one element's content in html, markdown and text forms; unknown JSON properties are
 * ignored.
 */
package dalmelia.cexport.api.shipper.dto.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record UpstageContent(
        String html,
        String markdown,
        String text
) {}
