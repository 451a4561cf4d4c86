package com.cyralor.onerx.model.order;

import com.cyralor.onerx.common.model.GenericResponseEntity;

/** The answer to a video consultation order: the order and its video link. */
public class VideoConsultaionOrderResponse extends GenericResponseEntity<VideoConsultationOrderResponseEntity> {

    public VideoConsultaionOrderResponse(final VideoConsultationOrderResponseEntity data) {
        super(data, null);
    }

    public VideoConsultaionOrderResponse() {
    }
}
