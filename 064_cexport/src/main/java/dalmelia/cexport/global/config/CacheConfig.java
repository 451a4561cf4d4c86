package dalmelia.cexport.global.config;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 인메모리 캐시(Caffeine) 최소 도입.
 *
 * 목적: 거의 안 변하는 마스터성 조회를 5초 단기 캐시해 연속 요청·중복 읽기를 흡수.
 *
 * 정책:
 *  - 무효화: expireAfterWrite(5s) 단기 TTL. 다중 인스턴스 즉시 일관성이 불필요한 기능만 대상.
 *  - 범위: 2개 캐시만 — BROKER_OPTIONS, NCUSTOMS_MASTER.
 */
@Configuration
@EnableCaching
public class CacheConfig {

    public static final String BROKER_OPTIONS  = "brokerOptions";        // 브로커 선택지 캐시
    public static final String NCUSTOMS_MASTER = "ncustoms-master";      // ncustoms 마스터 캐시

    /** Caffeine 단기 TTL 기반 캐시 매니저. 다중 인스턴스 즉시 일관성이 불필요한 정책성 마스터 전용. */
    @Bean
    public CacheManager cacheManager() {
        // With explicit names, the manager creates only these two caches. Any other cache name
        // gets no cache.
        CaffeineCacheManager manager = new CaffeineCacheManager(BROKER_OPTIONS, NCUSTOMS_MASTER);
        // Each cache is built from this spec with its own 200-entry limit. The data is local to
        // each instance, so instances may differ for up to 5 seconds.
        manager.setCaffeine(Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.SECONDS)  // 연속 요청은 흡수하되 변경 반영은 빠르게
                .maximumSize(200));
        return manager;
    }
}
