package dalmelia.cexport.global.update;

import java.util.List;

/**
 * 업데이트 폴링 결과를 담는 불변 객체.
 *
 * @param currentVersion 현재 실행 중인 버전
 * @param latestVersion 서버에서 반환된 최신 버전 (없으면 currentVersion과 동일)
 * @param updateAvailable 새 버전이 있으면 true
 * @param mandatory 강제 업데이트 여부
 * @param releaseNotes 릴리스 노트
 * @param downloadState 다운로드 상태
 * @param downloadedBytes 이미 받은 바이트 수 (완료 시 totalBytes로 설정; 다운로드 전이면 null)
 * @param totalBytes 전체 크기 (매니페스트 sizeBytes로 설정; 미확인이면 null)
 * @param error 에러 메시지 (없으면 null)
 */
public record UpdateStatus(
        String currentVersion,
        String latestVersion,
        boolean updateAvailable,
        boolean mandatory,
        List<String> releaseNotes,
        DownloadState downloadState,
        Long downloadedBytes,
        Long totalBytes,
        String error
) {
    /** 다운로드 진행 상태 */
    public enum DownloadState {
        /** 아직 다운로드 시작 안 함 */
        IDLE,
        /** 다운로드 중 */
        DOWNLOADING,
        /** 다운로드 완료 — 재시작 대기 */
        READY,
        /** 다운로드 실패 */
        FAILED
    }

    /** 폴백: 현재 상태를 최신으로 간주하는 기본값 */
    public static UpdateStatus idle(String currentVersion) {
        // Latest equals current and no update is flagged, with empty notes and null byte counts.
        // This is the starting state before any check.
        return new UpdateStatus(
                currentVersion, currentVersion, false, false,
                List.of(), DownloadState.IDLE, null, null, null);
    }
}
