/*
 * Produces an English vehicle name, trying the entity's own value first, then the value stored in
 * the database, then a translation of the Korean make and model. It writes a translation back only
 * when the stored column is blank. replaceHangulNameEn instead re-translates a stored name that
 * still holds Hangul and overwrites it only if the column still holds the value it read. Both
 * public methods use REQUIRES_NEW, so their reads and writes commit or roll back apart from any
 * caller transaction. Every name returned from a usable value or a translation passes through
 * NameEnShortener.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.document.KorEnTranslateService;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.text.HangulText;
import dalmelia.cexport.repository.VehicleRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 차량 영문명 확보
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class VehicleNameEnService {

    private final KorEnTranslateService korEnTranslateService;
    private final VehicleRepository vehicleRepository;

    /**
     * A name is usable only when it has non-whitespace text and HangulText.contains finds no
     * Hangul in it, so null, blank and mixed Korean/English values all fail.
     */
    public static boolean isUsable(String nameEn) {
        return StringUtils.hasText(nameEn) && !HangulText.contains(nameEn);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public String ensureVehicleNameEn(Vehicle vehicle) {
        if (isUsable(vehicle.getNameEn())) {
            return NameEnShortener.shorten(vehicle.getNameEn());
        }

        // The column is reread, scoped by both id and company id, because the passed entity may
        // lack the value; a missing row becomes null.
        String stored = vehicleRepository
                .findNameEnByIdAndCompanyId(vehicle.getId(), vehicle.getCompanyId())
                .orElse(null);
        if (isUsable(stored)) {
            return NameEnShortener.shorten(stored);
        }

        String koreanName = joinName(vehicle.getMake(), vehicle.getModel());
        // With no make and no model there is nothing to translate, so the stored value is returned
        // shortened even if it holds Hangul; otherwise koreanName is null here and null is
        // returned.
        if (!StringUtils.hasText(koreanName)) {
            return StringUtils.hasText(stored) ? NameEnShortener.shorten(stored.trim()) : koreanName;
        }

        String translated = translateQuietly(vehicle, koreanName);
        // A failed or still-Hangul translation is returned for display but never saved, so a later
        // call can try again.
        if (!StringUtils.hasText(translated) || HangulText.contains(translated)) {
            log.warn("[VehicleNameEn] 번역 결과가 없거나 한글이 남아 저장하지 않음 vehicleId={}",
                    vehicle.getId());
            return NameEnShortener.shorten(
                    StringUtils.hasText(translated) ? translated.trim() : koreanName);
        }

        String nameEn = shortenLogged(vehicle, translated.trim());

        // A stored value can only reach this point if it held Hangul; it is left in place, and
        // overwriting it is replaceHangulNameEn's job.
        if (StringUtils.hasText(stored)) {
            return nameEn;
        }

        // Write failures are logged and swallowed so the caller still receives the translated
        // name.
        try {
            int updated = vehicleRepository.fillNameEnIfBlank(
                    vehicle.getId(), vehicle.getCompanyId(), nameEn);
            // Zero affected rows is treated as another writer having filled the column after the
            // read above.
            if (updated == 0) {
                log.info("[VehicleNameEn] 그 사이 영문명이 생겨 저장하지 않음 vehicleId={}",
                        vehicle.getId());
            }
        } catch (Exception e) {
            log.warn("[VehicleNameEn] nameEn 저장 실패 vehicleId={}: {}",
                    vehicle.getId(), e.getMessage());
        }

        return nameEn;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean replaceHangulNameEn(Vehicle vehicle) {
        String current = vehicle.getNameEn();
        // Only a non-blank name containing Hangul is eligible; false always means nothing was
        // written.
        if (!StringUtils.hasText(current) || !HangulText.contains(current)) {
            return false;
        }

        String koreanName = joinName(vehicle.getMake(), vehicle.getModel());
        if (!StringUtils.hasText(koreanName)) {
            return false;
        }

        String translated = translateQuietly(vehicle, koreanName);
        if (!StringUtils.hasText(translated) || HangulText.contains(translated)) {
            log.warn("[VehicleNameEn] 다시 번역하지 못해 저장값 유지 vehicleId={}", vehicle.getId());
            return false;
        }

        String nameEn = shortenLogged(vehicle, translated.trim());

        // Passing current as the expected value makes this a compare-and-set, so a name changed
        // meanwhile is not overwritten; unlike the save in ensureVehicleNameEn, exceptions here
        // propagate.
        int updated = vehicleRepository.replaceNameEnIfUnchanged(
                vehicle.getId(), vehicle.getCompanyId(), current, nameEn);
        if (updated == 0) {
            log.info("[VehicleNameEn] 그 사이 영문명이 바뀌어 덮지 않음 vehicleId={}",
                    vehicle.getId());
            return false;
        }
        return true;
    }

    /**
     * Any exception from translation becomes null, which both callers handle the same way as an
     * empty result.
     */
    private String translateQuietly(Vehicle vehicle, String koreanName) {
        try {
            return translate(vehicle.getMake(), koreanName);
        } catch (Exception e) {
            log.warn("[VehicleNameEn] 번역 실패 vehicleId={}, fallback to korean: {}",
                    vehicle.getId(), e.getMessage());
            return null;
        }
    }

    /**
     * Logs the before and after lengths and text only when shortening actually changed the name.
     */
    private static String shortenLogged(Vehicle vehicle, String fullName) {
        String nameEn = NameEnShortener.shorten(fullName);
        if (!nameEn.equals(fullName)) {
            log.info("[VehicleNameEn] {}자 초과 자동 축약 vehicleId={} [{}자 {}] → [{}자 {}]",
                    50,
                    vehicle.getId(), fullName.length(), fullName,
                    nameEn.length(), nameEn);
        }
        return nameEn;
    }

    /**
     * Text with no Hangul is returned unchanged without calling the translator; with a make the
     * general translation is used, with only a model the model-only one.
     */
    private String translate(String make, String name) {
        if (!HangulText.contains(name)) {
            return name;
        }
        return StringUtils.hasText(make)
                ? korEnTranslateService.translateToEnglish(name)
                : korEnTranslateService.translateVehicleModelOnly(name);
    }

    /**
     * Each part is trimmed and the two are joined by one space, e.g. " 현대 " and "아반떼" give "현대
     * 아반떼"; a single present part is returned alone, and both blank gives null.
     */
    private String joinName(String make, String model) {
        if (!StringUtils.hasText(make) && !StringUtils.hasText(model)) {
            return null;
        }
        if (!StringUtils.hasText(make)) {
            return model.trim();
        }
        if (!StringUtils.hasText(model)) {
            return make.trim();
        }
        return make.trim() + " " + model.trim();
    }
}
