package dalmelia.cexport.api.vehicle.carivclova.parser;

import dalmelia.cexport.api.vehicle.carivclova.dto.OcrWord;
import dalmelia.cexport.api.vehicle.carivclova.dto.TextLine;
import dalmelia.cexport.api.vehicle.carivclova.dto.VehicleRegistration;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 자동차등록증 규칙 기반 파서. 단어를 줄로 묶은 뒤, 각 줄에서 라벨(①자동차등록번호, ②차종 …)을 찾아
 * 라벨 뒤의 글자를 다음 라벨 전까지 값으로 읽는다. 라벨로 못 찾은 번호판·차대번호·연식은 전체
 * 원문에서 정규식으로 보충한다. 찾지 못한 필드는 null.
 */
public class VehicleRegistrationParser {

    private static final Pattern PLATE = Pattern.compile(
            "(?<![0-9])(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?[0-9]{2,3}\\s?[가-힣]\\s?[0-9]{4}(?![0-9])");
    private static final Pattern VIN = Pattern.compile("(?<![A-Z0-9])[A-HJ-NPR-Z0-9]{17}(?![A-Z0-9])");
    private static final Pattern YEAR = Pattern.compile("(19[89][0-9]|20[0-9]{2})");
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\s*[-.년/]\\s*(\\d{1,2})\\s*[-.월/]\\s*(\\d{1,2})");
    private static final Pattern NUMBER = Pattern.compile("(\\d[\\d,]*)");
    private static final Pattern CIRCLED = Pattern.compile("[\\u2460-\\u2473]");

    /** 라벨(공백 제거 후 비교) → 필드 setter. 긴 라벨을 먼저 둔다. */
    private record Label(String text, BiConsumer<VehicleRegistration, String> setter) {}

    private static final List<Label> LABELS = List.of(
            new Label("자동차등록번호", VehicleRegistration::setVehicleNo),
            new Label("형식및모델연도", (r, v) -> { r.setModelCode(firstToken(v)); r.setModelYear(year(v)); }),
            new Label("원동기형식", VehicleRegistration::setEngineType),
            new Label("사용본거지", VehicleRegistration::setAddressResidence),
            new Label("성명(명칭)", VehicleRegistration::setOwnerName),
            new Label("생년월일(법인등록번호)", VehicleRegistration::setOwnerId),
            new Label("생년월일", VehicleRegistration::setOwnerId),
            new Label("최초등록일", (r, v) -> r.setFirstRegistratedAt(date(v))),
            new Label("제작연월", VehicleRegistration::setManufactureYearMonth),
            new Label("차대번호", VehicleRegistration::setVin),
            new Label("최대적재량", VehicleRegistration::setMaxLoad),
            new Label("승차정원", VehicleRegistration::setSeating),
            new Label("정격출력", VehicleRegistration::setPower),
            new Label("연료의종류", VehicleRegistration::setFuelType),
            new Label("배기량", (r, v) -> r.setDisplacement(integer(v))),
            new Label("총중량", VehicleRegistration::setWeight),
            new Label("차명", VehicleRegistration::setModelName),
            new Label("차종", VehicleRegistration::setCarType),
            new Label("용도", VehicleRegistration::setVehicleUse),
            new Label("주소", VehicleRegistration::setAddress),
            new Label("길이", VehicleRegistration::setLengthVal),
            new Label("너비", VehicleRegistration::setWidthVal),
            new Label("높이", VehicleRegistration::setHeightVal));

    private final List<OcrWord> words;

    public VehicleRegistrationParser(List<OcrWord> words) {
        this.words = words;
    }

    public VehicleRegistration parse() {
        VehicleRegistration r = new VehicleRegistration();
        StringBuilder all = new StringBuilder();
        for (TextLine line : LineGrouper.group(words)) {
            String text = CIRCLED.matcher(line.fullText()).replaceAll(" ");
            all.append(text).append('\n');
            readLabels(r, text);
        }
        fillFromText(r, all.toString());
        return r;
    }

    /** 한 줄 안의 라벨 위치를 찾아, 라벨 뒤부터 다음 라벨 앞까지를 값으로. 이미 값이 있으면 두지 않는다. */
    private static void readLabels(VehicleRegistration r, String line) {
        String compact = line.replaceAll("\\s+", "");
        int[] pos = positions(line);
        int[] starts = new int[LABELS.size()];
        for (int i = 0; i < LABELS.size(); i++) {
            starts[i] = findFree(compact, LABELS.get(i).text(), starts, i);
        }
        for (int i = 0; i < LABELS.size(); i++) {
            if (starts[i] < 0) continue;
            int from = starts[i] + LABELS.get(i).text().length();
            int to = compact.length();
            for (int j = 0; j < LABELS.size(); j++) {
                if (starts[j] >= from && starts[j] < to) to = starts[j];
            }
            String value = line.substring(pos[from], pos[to]).replaceAll("^[:：.\\-\\s]+", "").trim();
            if (value.isEmpty()) continue;
            if (alreadySet(r, LABELS.get(i).text())) continue;
            LABELS.get(i).setter().accept(r, value);
        }
    }

    /** 공백을 뺀 문자열의 각 위치가 원래 줄에서 어디인지. 마지막 칸은 줄 길이. */
    private static int[] positions(String line) {
        int[] pos = new int[line.length() + 1];
        int n = 0;
        for (int i = 0; i < line.length(); i++) {
            if (" \t\n\u000B\f\r".indexOf(line.charAt(i)) < 0) pos[n++] = i;
        }
        pos[n] = line.length();
        return pos;
    }

    /** 더 긴 라벨이 이미 차지한 자리(예: "원동기형식" 안의 "형식")는 건너뛴다. */
    private static int findFree(String s, String label, int[] found, int upTo) {
        int idx = s.indexOf(label);
        while (idx >= 0) {
            boolean inside = false;
            for (int k = 0; k < upTo; k++) {
                int st = found[k];
                if (st >= 0 && idx >= st && idx < st + LABELS.get(k).text().length()) inside = true;
            }
            if (!inside) return idx;
            idx = s.indexOf(label, idx + 1);
        }
        return -1;
    }

    private static boolean alreadySet(VehicleRegistration r, String label) {
        return switch (label) {
            case "자동차등록번호" -> r.getVehicleNo() != null;
            case "차대번호" -> r.getVin() != null;
            case "차명" -> r.getModelName() != null;
            case "주소" -> r.getAddress() != null;
            case "생년월일" -> r.getOwnerId() != null;
            default -> false;
        };
    }

    /** 라벨로 못 찾았거나 모양이 틀린 번호판·차대번호·연식은 전체 원문에서 다시 찾는다. */
    private static void fillFromText(VehicleRegistration r, String text) {
        String plate = r.getVehicleNo() != null ? find(PLATE, r.getVehicleNo()) : null;
        r.setVehicleNo(plate != null ? plate : find(PLATE, text));
        if (r.getVehicleNo() != null) r.setVehicleNo(r.getVehicleNo().replaceAll("\\s", ""));
        String vinSource = r.getVin() != null ? r.getVin().toUpperCase().replaceAll("[\\s-]", "") : null;
        String vin = vinSource != null ? find(VIN, vinSource) : null;
        if (vin == null) vin = find(VIN, text.toUpperCase());
        r.setVin(vin != null ? vin : find(VIN, text.toUpperCase().replaceAll("[\\h-]", "")));
        if (r.getModelYear() == null && r.getFirstRegistratedAt() != null) {
            r.setModelYear(year(r.getFirstRegistratedAt()));
        }
    }

    private static String find(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group() : null;
    }

    private static String firstToken(String v) {
        Matcher m = YEAR.matcher(v);
        String head = m.find() && m.start() > 0 ? v.substring(0, m.start()) : v;
        return head.isBlank() ? null : head.trim();
    }

    private static Integer year(String v) {
        Matcher m = YEAR.matcher(v);
        Integer last = null;
        while (m.find()) last = Integer.valueOf(m.group(1));
        return last;
    }

    private static String date(String v) {
        Matcher m = DATE.matcher(v);
        if (!m.find()) return v;
        return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    private static Integer integer(String v) {
        Matcher m = NUMBER.matcher(v);
        if (!m.find()) return null;
        try {
            return Integer.valueOf(m.group(1).replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
