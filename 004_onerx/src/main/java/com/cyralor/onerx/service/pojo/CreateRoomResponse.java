package com.cyralor.onerx.service.pojo;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder(toBuilder = true)
public class CreateRoomResponse {
}
