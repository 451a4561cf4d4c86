package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class Recipients {
    private java.util.List<com.cyralor.onerx.service.pojo.EmailContact> to;
    private java.util.Map<String,String> variables;
}
