/*
 * Turns on Spring's scheduled-task support only when app.update.enabled is "true", matching the
 * other update beans.
 */
package dalmelia.cexport.global.update;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@ConditionalOnProperty(name = "app.update.enabled", havingValue = "true")
@EnableScheduling
class UpdateSchedulingConfig {
    // 업데이트 기능이 켜졌을 때 스케줄링 활성화 전용
}
