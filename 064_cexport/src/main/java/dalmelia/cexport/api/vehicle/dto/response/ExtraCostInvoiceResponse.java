/*
 * Converts a stored extra-cost invoice into a response holding item name, file name and issue
 * date.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.VehicleExtraCostInvoice;

import java.time.format.DateTimeFormatter;

/** 추가비용 인보이스 조회 응답 */
public record ExtraCostInvoiceResponse(
        String itemName,
        String fileName,
        String issueDate
) {
    public static ExtraCostInvoiceResponse from(VehicleExtraCostInvoice invoice) {
        // A missing issue date stays null rather than being formatted. Otherwise ISO_LOCAL_DATE
        // renders it as zero-padded year-month-day text.
        return new ExtraCostInvoiceResponse(
                invoice.getItemName(),
                invoice.getFileName(),
                invoice.getIssueDate() != null ? invoice.getIssueDate().format(DateTimeFormatter.ISO_LOCAL_DATE) : null
        );
    }
}
