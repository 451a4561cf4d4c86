package com.cyralor.onerx.model.order;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * An order placed for a video consultation: the fields of an order; its video room is made when
 * the order gives none.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VideoConsultationOrderRequest extends OrderRequest {
}
