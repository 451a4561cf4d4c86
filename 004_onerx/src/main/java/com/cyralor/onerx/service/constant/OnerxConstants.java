package com.cyralor.onerx.service.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed lists the components share.
 */
public final class OnerxConstants {

    /** Consultation types an order may name: a video consultation before or after the order's medicines are known. */
    public static final List<String> ORDER_TYPE_LIST = Collections.unmodifiableList(Arrays.asList("PRE_ORDER_VC", "POST_ORDER_VC"));

    /** Choices, in minutes, a patient gets for "call me later". */
    public static final List<Integer> CALL_ME_LATER_DELAY_MINUTES = Collections.unmodifiableList(Arrays.asList(15, 30, 60, 120));

    /** Columns of the doctor performance export; empty means every field of the row. */
    public static final List<String> exportFields = Collections.emptyList();

    private OnerxConstants() {
    }
}
