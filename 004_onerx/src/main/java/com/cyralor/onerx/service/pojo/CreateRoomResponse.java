package com.cyralor.onerx.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A video room the video provider made: its id, its name and the URL the doctor and the patient
 * join.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateRoomResponse {
    private String id;
    private String name;
    private String url;
}
