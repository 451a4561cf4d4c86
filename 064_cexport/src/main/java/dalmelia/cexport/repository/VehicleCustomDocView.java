/*
 * Interface projection for one custom document row, which is an attachment joined with its
 * document type. Two static helpers work on these rows: byVehicle groups them per vehicle, keeping
 * only types whose owner targets cover that vehicle's owner type; zipNames turns one vehicle's
 * rows into unique zip entry names. A list from byVehicle can be passed straight to zipNames.
 */
package dalmelia.cexport.repository;

import dalmelia.cexport.domain.vehicle.DocOwnerGroup;
import dalmelia.cexport.domain.vehicle.DocOwnerTargets;
import dalmelia.cexport.domain.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 커스텀 서류 행(첨부 + 문서종류) — 차량별 묶기와 zip 파일명 규칙을 한 곳에 둔다.
 * zip 파일명은 종류명_원본파일명(확장자 제외).
 */
public interface VehicleCustomDocView {

    Long getVehicleId();

    String getTypeName();

    String getTargetOwnerTypes();

    DocOwnerGroup getTargetOwnerGroup();

    String getFileName();

    String getS3Key();

    /** 차량별로 묶되, 문서종류의 대상 소유자 구분이 차량 소유자 유형을 포함하는 행만 남긴다. */
    static Map<Long, List<VehicleCustomDocView>> byVehicle(
            List<VehicleCustomDocView> rows, List<Vehicle> vehicles) {
        // If two vehicles share an id, the later one wins.
        Map<Long, Vehicle> byId = new HashMap<>();
        vehicles.forEach(v -> byId.put(v.getId(), v));
        // LinkedHashMap keeps vehicles in first-row order, and each list keeps the query's row
        // order.
        Map<Long, List<VehicleCustomDocView>> out = new LinkedHashMap<>();
        for (VehicleCustomDocView r : rows) {
            Vehicle v = byId.get(r.getVehicleId());
            // Rows whose vehicle was not passed in are dropped.
            if (v == null) continue;
            if (DocOwnerTargets.read(r.getTargetOwnerTypes(), r.getTargetOwnerGroup())
                    .covers(v.getOwnerType())) {
                out.computeIfAbsent(v.getId(), k -> new ArrayList<>()).add(r);
            }
        }
        return out;
    }

    /** 원본 순서대로 zip 항목명(종류명_파일명 무확장) — taken 및 서로 간 중복은 _2, _3… 로 회피. */
    static List<String> zipNames(List<VehicleCustomDocView> docs, Set<String> taken) {
        // Copied so the caller's taken set is left unchanged.
        Set<String> used = new HashSet<>(taken);
        List<String> names = new ArrayList<>();
        for (VehicleCustomDocView d : docs) {
            String base = (d.getTypeName() + "_" + withoutExtension(d.getFileName()))
                    .replaceAll("[\\\\/:*?\"<>|]", "_");
            String unique = base;
            int n = 2;
            while (!used.add(unique)) unique = base + "_" + n++;
            names.add(unique);
        }
        return names;
    }

    private static String withoutExtension(String name) {
        if (name == null || name.isBlank()) return "파일";
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".env" whole, and "a.b.pdf" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
