/*
 * Holds no fields; Lombok still supplies a no-args constructor and a builder.
 */
package com.cyralor.onerx.model.transcription;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder(toBuilder = true)
public class TranscriptionGroup {
}
