package dalmelia.cexport.api.shipper;

/**
 * 회사의 화주 목록이 바뀌었음을 알리는 이벤트.
 */
public record ShipperDirectoryChangedEvent(Long companyId, Long shipperId) {
}
