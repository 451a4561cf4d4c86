/*
 * Immutable record of buyer fields plus a resolve type and message.
 */
package dalmelia.cexport.api.document.dto.response;

public record ConsigneeHintResponse(
        Long buyerId,
        String buyerName,
        String buyerCountry,
        String resolveType,
        String message
) {}
