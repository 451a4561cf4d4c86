package dalmelia.cexport.domain.vehicle;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * Resolved set of {@link VehicleOwnerType} values a guided document applies to.
 *
 * Stored either as the sentinel {@code "ALL"} (no restriction) or a comma-separated
 * {@code VehicleOwnerType} name list. An owner type matches when it is in the set.
 */
public final class DocOwnerTargets {

    public static final String ALL_NAME = "ALL";

    /**
     * isAll compares sizes, so any set that lists every type explicitly also counts as ALL.
     */
    public static final DocOwnerTargets ALL = new DocOwnerTargets(EnumSet.allOf(VehicleOwnerType.class));

    private final Set<VehicleOwnerType> types;

    private DocOwnerTargets(Set<VehicleOwnerType> types) {
        this.types = Collections.unmodifiableSet(types);
    }

    /** Built from the request input (names + "ALL" sentinel). */
    public static DocOwnerTargets fromNames(Collection<String> names) {
        if (names == null || names.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "대상 차주 유형을 하나 이상 골라 주세요.");
        }
        // "ALL" anywhere wins, and the remaining names are not parsed at all.
        if (names.contains(ALL_NAME)) return ALL;
        EnumSet<VehicleOwnerType> s = EnumSet.noneOf(VehicleOwnerType.class);
        for (String name : names) {
            // Duplicate names collapse into one set entry.
            s.add(parse(name));
        }
        return new DocOwnerTargets(s);
    }

    /** Built from the stored column; a blank targets value falls back to the legacy group. */
    public static DocOwnerTargets read(String stored, DocOwnerGroup legacyGroup) {
        if (StringUtils.hasText(stored)) {
            // Stored names are trimmed, so "PERSONAL, CORP_PROFIT" parses. An unknown or empty
            // segment makes valueOf throw IllegalArgumentException, not BusinessException.
            if (ALL_NAME.equals(stored.trim())) return ALL;
            EnumSet<VehicleOwnerType> s = EnumSet.noneOf(VehicleOwnerType.class);
            for (String name : stored.split(",")) {
                s.add(VehicleOwnerType.valueOf(name.trim()));
            }
            return new DocOwnerTargets(s);
        }
        // A missing or ALL legacy group means unrestricted.
        if (legacyGroup == null || legacyGroup == DocOwnerGroup.ALL) return ALL;
        // Legacy row without targets → its group maps to the owner types in that group.
        EnumSet<VehicleOwnerType> s = EnumSet.noneOf(VehicleOwnerType.class);
        // For example, SOLE yields its six SOLE_* owner types.
        for (VehicleOwnerType t : VehicleOwnerType.values()) {
            if (DocOwnerGroup.of(t) == legacyGroup) s.add(t);
        }
        return new DocOwnerTargets(s);
    }

    public boolean isAll() {
        return types.size() == VehicleOwnerType.values().length;
    }

    public boolean covers(VehicleOwnerType ownerType) {
        // A null owner type matches only when the targets are ALL.
        return isAll() || (ownerType != null && types.contains(ownerType));
    }

    /** Stored/transmitted form: {@code ["ALL"]} or the individual enum names (includes SCRAP when present). */
    public List<String> names() {
        if (isAll()) return List.of(ALL_NAME);
        // EnumSet iterates in declaration order, so output order does not depend on input order.
        return types.stream().map(Enum::name).toList();
    }

    /** Stored column value: {@link #ALL_NAME} or a comma-separated enum-name list. */
    public String toStored() {
        // For example, {PERSONAL, CORP_PROFIT} gives "PERSONAL,CORP_PROFIT" and ALL gives "ALL".
        // read() parses both forms back.
        return String.join(",", names());
    }

    /** Derive the legacy coarse group from this set; null when it matches no single group. */
    public DocOwnerGroup legacyGroup() {
        if (isAll()) return DocOwnerGroup.ALL;
        for (DocOwnerGroup g : List.of(DocOwnerGroup.PERSONAL, DocOwnerGroup.SOLE, DocOwnerGroup.CORP)) {
            // Requires an exact match with a whole group, so a partial group or a set containing
            // SCRAP gives null.
            DocOwnerTargets groupTargets = read(null, g);
            if (groupTargets.types.equals(types)) return g;
        }
        return null;
    }

    private static VehicleOwnerType parse(String name) {
        try {
            return VehicleOwnerType.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "알 수 없는 차주 유형이에요: " + name);
        }
    }
}
