/*
 * Reads and upserts install-wide flags stored as rows keyed by feature name. A missing row counts
 * as disabled, and a save creates the row on first use.
 */
package dalmelia.cexport.api.feature;

import dalmelia.cexport.domain.common.AppFeature;
import dalmelia.cexport.repository.AppFeatureRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 설치 단위 기능 플래그 조회·저장.
 * 미등록 기능은 미사용(false)으로 본다(fail-safe).
 */
@Service
@RequiredArgsConstructor
public class FeatureService {

    private final AppFeatureRepository appFeatureRepository;

    @Transactional(readOnly = true)
    public boolean isEnabled(String name) {
        // An unknown name yields false rather than an error.
        return appFeatureRepository.findById(name)
                .map(AppFeature::isEnabled)
                .orElse(false);
    }

    @Transactional
    public void save(String name, boolean enabled) {
        // An existing row is changed in place without calling save, so the write relies on the
        // entity being managed inside this transaction. A missing name inserts a new row.
        appFeatureRepository.findById(name).ifPresentOrElse(
                feature -> feature.changeEnabled(enabled),
                () -> appFeatureRepository.save(AppFeature.of(name, enabled)));
    }
}
