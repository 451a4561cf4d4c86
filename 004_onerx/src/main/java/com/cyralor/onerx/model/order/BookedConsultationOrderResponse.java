/*
 * Wraps one BookedConsultationOrderResponseEntity in the shared response shape, with or without a
 * status.
 */
package com.cyralor.onerx.model.order;

public class BookedConsultationOrderResponse extends com.cyralor.onerx.common.model.GenericResponseEntity<com.cyralor.onerx.model.order.BookedConsultationOrderResponseEntity> {
    public BookedConsultationOrderResponse(com.cyralor.onerx.model.order.BookedConsultationOrderResponseEntity data, com.cyralor.onerx.common.model.ApiResponseStatus error) { super(data, error); }
    /**
     * Passes null as the error, for replies that carry only data.
     */
    public BookedConsultationOrderResponse(com.cyralor.onerx.model.order.BookedConsultationOrderResponseEntity data) { super(data, null); }
}
