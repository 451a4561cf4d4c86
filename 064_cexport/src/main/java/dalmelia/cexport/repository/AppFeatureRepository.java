package dalmelia.cexport.repository;

import dalmelia.cexport.domain.common.AppFeature;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 앱 기능 설정 저장소. String 키로 한 행씩 관리한다.
 */
public interface AppFeatureRepository extends JpaRepository<AppFeature, String> {
}
