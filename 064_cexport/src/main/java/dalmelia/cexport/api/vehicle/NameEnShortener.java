package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.global.text.TextTruncator;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/**
 * 차량명(nameEn)이 너무 길 때 규칙에 따라 줄이고, 그래도 길면 강제로 자른다.
 *
 * <p>1) 공백 정리({@code \\s+} → 단일 공백) 2) 장식 괄호({@code (Standard)} 등) 제거 3) 약어 치환
 * (Extra-Long Wheelbase → XLWB 등) 4) 마케팅 접두어(All-New/The New) 제거 5) 그래도 길면 괄호 덩어리 통째 삭제 6) 마지막 안전망으로 {@code
 * TextTruncator}로 강제 자르기(최대 {@code MAX}자).</p>
 */
public final class NameEnShortener {

  private static final int MAX = 50;

  private NameEnShortener() {
  }

  private static final Pattern WHITESPACE = Pattern.compile("\\s+");
  private static final Pattern NOISE_PAREN = Pattern.compile(
      "\\s*[(\\[]\\s*(?:standard|basic|deluxe|normal)?\\s*(?:type|grade|spec|model)?\\s*[)\\]]",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern MARKETING_PREFIX = Pattern.compile(
      "\\b(?:The All[- ]New|All[- ]New|The New)\\s+", Pattern.CASE_INSENSITIVE);
  private static final Pattern ANY_PAREN = Pattern.compile("\\s*[(\\[][^)\\]]*[)\\]]");

  /**
   * 약어 치환 규칙. 앞에서부터(더 구체적인 것 먼저) 순서대로 적용된다.
   */
  private record Abbreviation(Pattern pattern, String replacement) {

    Abbreviation(String regex, String replacement) {
      this(Pattern.compile(regex, Pattern.CASE_INSENSITIVE), replacement);
    }
  }

  /**
   * Order matters here. The Extra/Super rule must run before the plain Long Wheelbase rule, or
   * "Extra-Long Wheelbase" would become "Extra-LWB" instead of "XLWB".
   */
  private static final List<Abbreviation> ABBREVIATIONS = List.of(
      new Abbreviation("\\bRefrigerat(?:ed|or) (?:Top|Body|Truck|Van)(?: Truck)?\\b",
          "Refrigerator"),
      new Abbreviation("\\bWing Body(?: Truck)?\\b", "Wing Body"),
      new Abbreviation("\\b(?:Extra|Super)[- ]Long Wheelbase\\b", "XLWB"),
      new Abbreviation("\\bLong Wheelbase\\b", "LWB"),
      new Abbreviation("\\bLong[- ]Body\\b", "LWB"),
      new Abbreviation("\\b(?:Four|4)[- ]Wheel Drive\\b", "4WD"),
      new Abbreviation("\\bAll[- ]Wheel Drive\\b", "AWD"),
      new Abbreviation("\\bAutomatic Transmission\\b", "AT"),
      new Abbreviation("\\bManual Transmission\\b", "MT")
  );

  /**
   * Steps run in this order, and only while the text is still longer than MAX. The catch-all
   * bracket removal comes last because it drops real content.
   */
  private static final List<java.util.function.UnaryOperator<String>> STEPS = List.of(
      s -> NOISE_PAREN.matcher(s).replaceAll(""),   // 장식 괄호 제거 (abbreviate 전 원문 기준)
      NameEnShortener::applyAbbreviations,          // 약어 치환
      s -> MARKETING_PREFIX.matcher(s).replaceAll(""), // All-New/The New 제거
      s -> ANY_PAREN.matcher(s).replaceAll("")      // 그래도 길면 괄호 덩어리 통째 제거
  );

  private static String applyAbbreviations(String s) {
    String result = s;
    for (Abbreviation a : ABBREVIATIONS) {
      result = a.pattern().matcher(result).replaceAll(a.replacement());
    }
    return result;
  }

  /**
   * nameEn이 MAX 초과일 때만 줄임(≤ MAX면 null 포함 그대로 원본 반환).
   */
  public static String shorten(String nameEn) {
    // Names already within MAX come back unchanged, without whitespace normalization.
    if (nameEn == null || nameEn.length() <= MAX) {
      return nameEn;
    }
    String s = normalize(nameEn);
    // Length is checked before each step, so a name that fits after an earlier step skips the
    // rest. Normalizing again removes doubled spaces and any leading or trailing "-", ",", "/"
    // left behind by a removal.
    for (var step : STEPS) {
      if (s.length() <= MAX) {
        return s;
      }
      s = normalize(step.apply(s));
    }
    // This is the last resort when every step still leaves more than 50 characters.
    return s.length() <= MAX ? s : TextTruncator.truncateChars(s, MAX);
  }

  // \s+를 단일 스페이스로 뭉개고(탭/줄바꿈 → 1칸), 앞뒤로 딸려 붙은 -·,·/ 와 여백을 양쪽에서 떼어낸다.
  private static String normalize(String s) {
    String collapsed = WHITESPACE.matcher(s).replaceAll(" ");
    int start = 0;
    int end = collapsed.length();
    while (start < end && isEdgeJunk(collapsed.charAt(start))) {
      start++;
    }
    while (end > start && isEdgeJunk(collapsed.charAt(end - 1))) {
      end--;
    }
    return collapsed.substring(start, end);
  }

  private static boolean isEdgeJunk(char c) {
    return c == ' ' || c == '-' || c == ',' || c == '/';
  }
}
