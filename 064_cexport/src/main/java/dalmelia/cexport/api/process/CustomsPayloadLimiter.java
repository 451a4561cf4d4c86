package dalmelia.cexport.api.process;

import dalmelia.cexport.global.text.TextTruncator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntUnaryOperator;

/**
 * 관세사로 보내는 신고 페이로드를 필드별 한도에 맞게 다듬는다.
 *
 * <p>차량 영문명(make)은 CP949 바이트, 첨부 파일명은 UTF-8 바이트, 나머지는 글자 수로 잰다.</p>
 *
 * <p>다듬은 항목은 {@link Cut} 목록으로 돌려주고, {@link #noticeMessage} 가 잘라낸 항목을 묶어
 * 한 줄 안내문으로 만든다.</p>
 */
public final class CustomsPayloadLimiter {

    /** 별도 한도가 없는 문자열 필드의 기본 한도(글자). */
    static final int DEFAULT_MAX_CHARS = 255;

    /** 차량 영문명(make)의 한도(CP949 바이트). */
    static final int MAKE_MAX_CP949_BYTES = 50;

    /** 첨부 파일명의 한도(UTF-8 바이트). */
    static final int FILE_NAME_MAX_UTF8_BYTES = 240;

    /** {@link Cut}에 남기는 진단용 표본의 한도(글자). */
    private static final int SAMPLE_MAX_CHARS = 40;

    /** 안내문의 최대 길이(글자). */
    private static final int NOTICE_MAX_CHARS = 500;

    /** 파일명에서 확장자로 보는 최대 길이(마침표 포함). 이보다 길면 확장자로 보지 않는다. */
    private static final int MAX_EXTENSION_LENGTH = 10;

    /** 케이스 최상위 필드의 한도(글자). */
    private static final Map<String, Integer> CASE_LIMITS = Map.ofEntries(
            Map.entry("blNumber", 50),
            Map.entry("writerName", 50),
            Map.entry("invoiceNo", 60),
            Map.entry("buyerName", 100),
            Map.entry("lashing", 100),
            Map.entry("warehouseCode", 20),
            Map.entry("cargoLocation", 500),
            Map.entry("memo", 1_000),
            Map.entry("remark", 1_000),
            Map.entry("shipType", 20),
            Map.entry("terms", 10),
            Map.entry("currency", 10),
            Map.entry("freightCurrency", 10),
            Map.entry("insuranceCurrency", 10),
            Map.entry("otherCostCurrency", 10),
            Map.entry("paymentMethod", 10),
            Map.entry("tradeType", 10),
            Map.entry("bondedAreaCode", 10));

    /** 화물(차량) 항목의 한도(글자). */
    private static final Map<String, Integer> CARGO_LIMITS = Map.of(
            "model", 100,
            "color", 30,
            "fuelType", 30,
            "vin", 30,
            "plateNo", 20);

    /** 한도를 넘으면 자르지 않고 값을 비우는 코드 필드. */
    private static final Set<String> CODE_FIELDS = Set.of(
            "shipType", "terms", "currency", "freightCurrency", "insuranceCurrency", "otherCostCurrency",
            "paymentMethod", "tradeType", "bondedAreaCode");

    /** 키 필드. 한도를 넘겨도 손대지 않고 보고만 한다. */
    private static final Set<String> CASE_KEY_FIELDS = Set.of(
            "externalCaseId", "exporterBusinessNumber", "shipperBusinessNumber");

    private static final Set<String> ATTACHMENT_KEY_FIELDS = Set.of("filePath", "type", "contentType");

    /** 안내문에 쓸 필드의 한글 이름. */
    private static final Map<String, String> FIELD_LABELS = Map.ofEntries(
            Map.entry("buyerName", "바이어명"),
            Map.entry("blNumber", "컨테이너 넘버"),
            Map.entry("departurePorts", "수출항"),
            Map.entry("arrivalPort", "목적국"),
            Map.entry("cargoLocation", "차량 위치"),
            Map.entry("warehouseCode", "반입지"),
            Map.entry("lashing", "쇼링장"),
            Map.entry("remark", "비고"),
            Map.entry("invoiceNo", "인보이스 번호"),
            Map.entry("exporterCompanyName", "수출자 상호"),
            Map.entry("exporterEmail", "수출자 이메일"),
            Map.entry("exporterPhoneNumber", "수출자 전화번호"),
            Map.entry("shipperCompanyName", "화주 상호"),
            Map.entry("itemName", "품명"),
            Map.entry("make", "영문 차량명"),
            Map.entry("model", "모델명"),
            Map.entry("color", "색상"),
            Map.entry("fuelType", "연료"),
            Map.entry("plateNo", "차량번호"),
            Map.entry("fileName", "첨부 파일명"));

    public enum Action {
        /** 한도에 맞춰 잘라냈다. */
        TRUNCATED,
        /** 코드 필드라 자르지 않고 비웠다. */
        CLEARED,
        /** 한도를 넘겼지만 키 필드라 값을 건드리지 않았다. */
        KEPT_OVER_LIMIT
    }

    public enum Unit {
        CHARS("자", c -> 1),
        /**
         * CP949 width rule: ASCII counts 1 byte and every other char counts 2. For example, "현대
         * K5" is 2+2+1+1+1 = 7 bytes.
         */
        CP949_BYTES("바이트", c -> c < 0x80 ? 1 : 2),
        UTF8_BYTES("바이트", CustomsPayloadLimiter::utf8Width);

        private final String label;
        private final IntUnaryOperator width;

        Unit(String label, IntUnaryOperator width) { this.label = label; this.width = width; }

        public String label() { return label; }

        int measure(String value) {
            int total = 0;
            for (int i = 0; i < value.length(); i++) total += width.applyAsInt(value.charAt(i));
            return total;
        }
    }

    /**
     * 한 항목을 어떻게 처리했는지.
     *
     * @param path    페이로드 기준 위치(예: {@code cargos[0].model})
     * @param field   필드명
     * @param action  처리 결과
     * @param unit    한도를 잰 단위
     * @param limit   적용한 한도
     * @param before  처리 전 길이(단위 기준)
     * @param after   처리 후 길이(단위 기준)
     * @param sample  진단용 표본(잘라낸 부분 또는 원문의 앞부분)
     * @param subject 어느 화물의 값인지. 화물 항목이 아니면 {@code null}
     */
    public record Cut(
            String path,
            String field,
            Action action,
            Unit unit,
            int limit,
            int before,
            int after,
            String sample,
            String subject) {}

    private enum Scope { CASE, CARGO, ATTACHMENT, OTHER }

    private enum Kind { TEXT, CODE, KEY }

    private record Rule(int limit, Unit unit, Kind kind) {}

    private CustomsPayloadLimiter() {}

    /** 페이로드를 제자리에서 한도에 맞게 다듬고 처리 내역을 돌려준다. */
    public static List<Cut> apply(ObjectNode root) {
        List<Cut> cuts = new ArrayList<>();
        limitObject(root, Scope.CASE, "", null, cuts);
        return cuts;
    }

    /** 첨부 파일명을 UTF-8 바이트 한도에 맞게 자른다. 확장자는 남긴다. */
    public static String fitFileName(String fileName) {
        // A null name stays null. Only the public overload guards it.
        return fileName == null ? null : fitFileName(fileName, "");
    }

    /**
     * 파일명 목록이 서로 겹치지 않게 만든다. 먼저 나온 이름은 그대로 두고, 겹치는 이름은
     * 인덱스를 붙여 한도 안으로 다시 맞춘다. {@code null}은 그대로 둔다.
     */
    public static List<String> uniqueFileNames(List<String> fileNames) {
        Set<String> used = new HashSet<>();
        List<String> result = new ArrayList<>(fileNames.size());
        for (int i = 0; i < fileNames.size(); i++) {
            String name = fileNames.get(i);
            if (name == null) {
                result.add(null);
                continue;
            }
            String unique = name;
            // `_인덱스`도 이미 쓰였으면 `_인덱스_재시도횟수`로 바꿔 가며 빈 이름을 찾는다.
            int retry = 0;
            // Set.add returns false when the name is already taken. The first occurrence of a name
            // is kept as given. Later ones try "_i" and then "_i_1", "_i_2"… where i is the list
            // position. For example, ["a.pdf","a.pdf"] becomes ["a.pdf","a_1.pdf"].
            while (!used.add(unique)) {
                unique = fitFileName(name, retry == 0 ? "_" + i : "_" + i + "_" + retry);
                retry++;
            }
            result.add(unique);
        }
        return result;
    }

    /**
     * 잘라낸 항목을 모아 한 줄 안내문으로 만든다. 메모와 잘라내지 않은 항목은 빼고,
     * 남는 항목이 없으면 {@code null}을 돌려준다.
     */
    public static String noticeMessage(String invoiceNo, List<Cut> cuts) {
        List<String> items = cuts.stream()
                .filter(c -> c.action() == Action.TRUNCATED)
                .filter(c -> !"memo".equals(c.path()))
                .map(CustomsPayloadLimiter::describe)
                .distinct()
                .toList();
        if (items.isEmpty()) return null;

        String head = "관세사로 보낼 때 글자 수 한도를 넘은 항목을 줄여 보냈습니다"
                + (invoiceNo == null ? "" : " (인보이스 " + invoiceNo + ")");
        // The 500-char cap covers the heading plus all items together.
        return TextTruncator.truncateChars(head + ": " + String.join(", ", items), NOTICE_MAX_CHARS);
    }

    private static String describe(Cut cut) {
        String label = FIELD_LABELS.getOrDefault(cut.field(), cut.field());
        // The result reads like "차량 12가3456 모델명 120→100자". Fields without a label show their raw
        // name.
        return (cut.subject() == null ? "" : cut.subject() + " ")
                + label + " " + cut.before() + "→" + cut.after() + cut.unit().label();
    }

    private static void limitObject(ObjectNode node, Scope scope, String prefix,
                                    String subject, List<Cut> cuts) {
        // Names are copied first so the loop does not walk the node's own field iterator while
        // values are replaced with put/putNull.
        List<String> names = new ArrayList<>();
        node.fieldNames().forEachRemaining(names::add);
        for (String name : names) {
            JsonNode child = node.get(name);
            String path = prefix + name;
            if (child.isTextual()) {
                limitText(node, name, path, scope, subject, cuts);
            } else if (child.isObject()) {
                // Nested objects drop to OTHER scope, so the case and cargo tables apply only to
                // direct fields. Nested text gets the 255-char default, and the cargo subject is
                // carried down.
                limitObject((ObjectNode) child, Scope.OTHER, path + ".", subject, cuts);
            } else if (child.isArray()) {
                limitArray((ArrayNode) child, arrayScope(scope, name), path, cuts);
            }
        }
    }

    private static Scope arrayScope(Scope parent, String name) {
        // Only "cargos" and "attachments" directly under the case root get their own rules. Arrays
        // found anywhere else use the default rule.
        if (parent != Scope.CASE) return Scope.OTHER;
        return switch (name) {
            case "cargos" -> Scope.CARGO;
            case "attachments" -> Scope.ATTACHMENT;
            default -> Scope.OTHER;
        };
    }

    private static void limitArray(ArrayNode array, Scope scope, String path, List<Cut> cuts) {
        for (int i = 0; i < array.size(); i++) {
            JsonNode element = array.get(i);
            // Only object elements are walked. Text inside arrays of plain strings is never
            // measured.
            if (!element.isObject()) continue;
            String subject = scope == Scope.CARGO ? cargoSubject(element, i) : null;
            limitObject((ObjectNode) element, scope, path + "[" + i + "].", subject, cuts);
        }
    }

    /** 차량번호가 있으면 그것으로, 없으면 순번으로 화물을 가리킨다. */
    private static String cargoSubject(JsonNode cargo, int index) {
        JsonNode plateNo = cargo.get("plateNo");
        // A missing, non-text or blank plate falls back to the 1-based position, e.g. index 0
        // becomes "1번째 화물".
        return plateNo != null && plateNo.isTextual() && !plateNo.asText().isBlank()
                ? "차량 " + plateNo.asText()
                : (index + 1) + "번째 화물";
    }

    /** 문자열 필드를 한도에 맞춘다. 코드 필드는 {@code null}로 비우고, 키 필드는 그대로 둔다. */
    private static void limitText(ObjectNode node, String name, String path, Scope scope, String subject,
                                  List<Cut> cuts) {
        String value = node.get(name).asText();

        // 첨부 파일명은 확장자를 남기고 UTF-8 바이트 한도로 자른다.
        if (scope == Scope.ATTACHMENT && "fileName".equals(name)) {
            String fitted = fitFileName(value);
            // Only a changed name is written back and reported. Names already within 240 bytes
            // come back equal.
            if (!fitted.equals(value)) {
                node.put(name, fitted);
                cuts.add(new Cut(path, name, Action.TRUNCATED, Unit.UTF8_BYTES,
                        FILE_NAME_MAX_UTF8_BYTES, Unit.UTF8_BYTES.measure(value),
                        Unit.UTF8_BYTES.measure(fitted), sample(value), subject));
            }
            return;
        }

        Rule rule = ruleFor(scope, name);
        int before = rule.unit().measure(value);
        // Values at or below the limit are left alone. The limit is measured in the rule's unit,
        // not always in chars.
        if (before <= rule.limit()) return;

        switch (rule.kind()) {
            case KEY -> cuts.add(new Cut(path, name, Action.KEPT_OVER_LIMIT, rule.unit(),
                    rule.limit(), before, before, sample(value), subject));
            case CODE -> {
                // The code is set to JSON null instead of being shortened. The Cut records 0 as
                // the length after.
                node.putNull(name);
                cuts.add(new Cut(path, name, Action.CLEARED, rule.unit(),
                        rule.limit(), before, 0, sample(value), subject));
            }
            case TEXT -> {
                String truncated = TextTruncator.truncate(value, rule.limit(), rule.unit().width);
                node.put(name, truncated);
                cuts.add(new Cut(path, name, Action.TRUNCATED, rule.unit(),
                        rule.limit(), before, rule.unit().measure(truncated),
                        sample(value.substring(truncated.length()).strip()), subject));
            }
        }
    }

    private static Rule ruleFor(Scope scope, String name) {
        return switch (scope) {
            case CASE -> {
                if (CASE_KEY_FIELDS.contains(name)) {
                    // Key fields are checked against the 255-char default and are reported only,
                    // never changed.
                    yield new Rule(DEFAULT_MAX_CHARS, Unit.CHARS, Kind.KEY);
                }
                // Case fields missing from the table fall back to 255 chars.
                int chars = CASE_LIMITS.getOrDefault(name, DEFAULT_MAX_CHARS);
                Kind kind = CODE_FIELDS.contains(name) ? Kind.CODE : Kind.TEXT;
                yield new Rule(chars, Unit.CHARS, kind);
            }
            // 화물 필드 중 차량 영문명(make)만 CP949 바이트로 잰다.
            case CARGO -> "make".equals(name)
                    ? new Rule(MAKE_MAX_CP949_BYTES, Unit.CP949_BYTES, Kind.TEXT)
                    : new Rule(CARGO_LIMITS.getOrDefault(name, DEFAULT_MAX_CHARS), Unit.CHARS, Kind.TEXT);
            case ATTACHMENT -> {
                Kind kind = ATTACHMENT_KEY_FIELDS.contains(name) ? Kind.KEY : Kind.TEXT;
                yield new Rule(DEFAULT_MAX_CHARS, Unit.CHARS, kind);
            }
            case OTHER -> new Rule(DEFAULT_MAX_CHARS, Unit.CHARS, Kind.TEXT);
        };
    }

    /**
     * 확장자와 접미사를 뺀 나머지를 한도 안으로 자른 뒤 접미사와 확장자를 붙인다.
     */
    private static String fitFileName(String fileName, String suffix) {
        String extension = extensionWithDot(fileName);
        // The stem is the name minus its extension. The suffix and the extension are appended
        // after the stem is cut.
        String stem = fileName.substring(0, fileName.length() - extension.length());
        // For the extension ".pdf" (4 bytes) and the suffix "_3" (2 bytes), the stem gets 240-4-2
        // = 234 bytes.
        int budget = FILE_NAME_MAX_UTF8_BYTES
                - Unit.UTF8_BYTES.measure(extension) - Unit.UTF8_BYTES.measure(suffix);
        return TextTruncator.truncate(stem, budget, Unit.UTF8_BYTES.width) + suffix + extension;
    }

    private static String extensionWithDot(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 means a leading-dot name such as ".env" has no extension. The length includes
        // the dot, so ".backup" (7) counts as an extension and a tail of 11+ chars does not.
        return dot > 0 && fileName.length() - dot <= MAX_EXTENSION_LENGTH
                ? fileName.substring(dot) : "";
    }

    private static String sample(String value) {
        return TextTruncator.truncateChars(value, SAMPLE_MAX_CHARS);
    }

    /**
     * Width is counted per UTF-16 char: below 0x80 is 1 byte and below 0x800 is 2 bytes.
     * Everything else is 3 bytes, except surrogates. For example, "한글.pdf" is 3+3+4 = 10 bytes.
     */
    private static int utf8Width(int c) {
        if (c < 0x80) return 1;
        // 서로게이트는 짝(4바이트)으로 오므로 하나에 2바이트씩 센다.
        return c < 0x800 || Character.isSurrogate((char) c) ? 2 : 3;
    }
}
