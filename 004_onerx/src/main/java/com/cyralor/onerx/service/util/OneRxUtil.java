/*
 * Static helpers shared across the service: random OTP codes, filename checks keyed on the host
 * OS, cookie lookup, conversion between epoch milliseconds and date strings, masking of emails and
 * phone numbers, lenient casts from Object and JsonNode, JSON round-trips of string maps, and
 * mapping of dosage codes and text to short unit codes. The only call between these methods is the
 * filename check, which asks getInvalidCharsByOS for its character set. The only shared state is
 * one SecureRandom and one default ObjectMapper, each created once when the class loads. Most
 * helpers turn null or blank input into null rather than throwing.
 */
package com.cyralor.onerx.service.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.constant.AgeGroup;
import com.cyralor.onerx.service.pojo.dosage.AgeGroupDosage;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OneRxUtil {

  private static final Logger log = LogManager.getLogger(OneRxUtil.class);
  public static final int MIN_EXPERIENCE_SINCE_YEAR = 1950;
  private static final String INITIATE_VIDEO_CALL = "/initiate-video-call";
  private static final String APP_VIDEOS = "/app/videos/";

  private static final String PHONE_MASK_REGEX = "\\d(?=\\d{4})";
  public static final String EMAIL_MASK_REGEX = "^([A-Za-z0-9._%+-]+)@([A-Za-z0-9.-]+)\\.([A-Za-z]{2,})$";

  /**
   * Counts calendar years from the given year to the current year in DateTimeUtility.IST. A year
   * five before the current one gives 5, and a future year is clamped to 0 instead of going
   * negative.
   */
  public static Integer yearsSince(final Integer year) {
    if(year == null) {
      return null;
    }
    return Math.max(0, Year.now(DateTimeUtility.IST).getValue() - year);
  }

  /**
   * The NUL character (0) is rejected on every recognised OS, and Windows also rejects the listed
   * punctuation.
   */
  private final static Character[] INVALID_WINDOWS_SPECIFIC_CHARS = new Character[] { '"', '*', '<', '>', '?', '|', 0 };
  private final static Character[] INVALID_UNIX_SPECIFIC_CHARS = new Character[] { 0 };
  public static final String ONERX_DATE_FORMAT_WITH_TIME= "dd-MMM-yyyy HH:mm";
  public static final String ONERX_DATE_FORMAT= "dd-MMM-yyyy";
  /**
   * Shared by generateOtp, while generateNumericOtp builds its own instance.
   */
  private static final SecureRandom  secureRandom = new SecureRandom();

  /**
   * Default-configured mapper reused by every JSON helper below.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * nextInt(900000) yields 0 to 899999, so adding 100000 gives 100000 to 999999: always six digits
   * with no leading zero.
   */
  public static String generateOtp() {
    Integer number = 100000 + secureRandom.nextInt(900000);
    return number.toString();
  }

  /**
   * Matches substrings of the lower-cased os.name property. "win" selects the Windows set, and
   * "nix", "nux" or "mac" select the Unix set. Any other OS gets an empty array, so the filename
   * check then applies only its length rules.
   */
  public static Character[] getInvalidCharsByOS() {
    String os = System.getProperty("os.name").toLowerCase();
    if (os.contains("win")) {
      return INVALID_WINDOWS_SPECIFIC_CHARS;
    } else if (os.contains("nix") || os.contains("nux") || os.contains("mac")) {
      return INVALID_UNIX_SPECIFIC_CHARS;
    }
    return new Character[] {};
  }

  /**
   * Rejects a name that is null, empty or longer than 255 characters. It then fails if the name
   * contains any character from the OS-specific set. Path separators are in neither set, so they
   * pass.
   */
  public static boolean validateStringFilenameUsingContains(final String filename) {
    if (filename == null || filename.isEmpty() || filename.length() > 255) {
      return false;
    }
    return Arrays.stream(getInvalidCharsByOS()).noneMatch(ch -> filename.contains(ch.toString()));
  }

  /**
   * Returns null when the request has no cookies or none named key. If several cookies share the
   * name, findAny returns one of them. key must be non-null because key.equals is called on it.
   */
  public static String getCookieValue(final HttpServletRequest httpRequest, final String key) {
    Cookie[] cookies = httpRequest.getCookies();
    if (cookies == null || cookies.length == 0) {
      return null;
    }

    return Arrays.stream(cookies).filter(e -> key.equals(e.getName())).findAny().map(Cookie::getValue).orElse(null);
  }

  /**
   * Treats time as epoch milliseconds and formats it in the JVM default zone, so one value can
   * render differently on hosts in different zones. format is a DateTimeFormatter pattern such as
   * ONERX_DATE_FORMAT_WITH_TIME.
   */
  public static String timeToString(final Long time, final String format) {
    if (time == null) {
      return null;
    }
    Date date = new Date(time);
    LocalDateTime localDateTime = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    DateTimeFormatter simpleDateFormat = DateTimeFormatter.ofPattern(format);
    return localDateTime.format(simpleDateFormat);
  }

  /**
   * Parses in the JVM default zone, the reverse of timeToString. A new SimpleDateFormat is built
   * on each call because that class is not thread-safe. Blank input and unparseable text both give
   * null, and the second also logs a warning.
   */
  public static Long stringDateToTime(final String dateString, final String format) {
    if (StringUtils.isBlank(dateString)) {
      return null;
    }

    Date formatedDate = null;
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(format);
      formatedDate = dateFormat.parse(dateString);
    } catch (ParseException e) {
      log.warn("Invalid date format {} ", dateString);
      return null;
    }

    return formatedDate.getTime();
  }

  public static String maskEmail(final String email) {
    if (StringUtils.isEmpty(email)) {
      return email;
    }

    Pattern r = Pattern.compile(EMAIL_MASK_REGEX);
    Matcher m = r.matcher(email.trim());
    if (m.matches()) {
      String username = m.group(1);
      String domain = m.group(2);
      String tld = m.group(3);

      // keep the first character of the user part and the top-level domain, mask the rest
      StringBuilder sb = new StringBuilder();
      sb.append(username.charAt(0));
      if (username.length() > 1) {
        sb.append(username.substring(1).replaceAll(".", "*"));
      }

      sb.append("@");
      sb.append(domain.replaceAll(".", "*"));
      sb.append(".").append(tld);
      return sb.toString();
    }

    return email;
  }

  /**
   * The lookahead replaces each digit that has at least four more digits straight after it, so
   * "9876543210" becomes "XXXXXX3210". Any non-digit breaks the run, so each group of digits keeps
   * its own last four.
   */
  public static String maskPhoneNumber(final String mobile) {
    if (StringUtils.isBlank(mobile)) {
      return mobile;
    }
    return mobile.replaceAll(PHONE_MASK_REGEX, "X");
  }

  /**
   * Uses exact, case-sensitive matches, and null gives false. ifDoctorAvailabilityAllowed accepts
   * only "A", which is one of these three values.
   */
  public static boolean ifAvailabilityActionUpdate(final String action) {
    return "LOGIN".equals(action) || "A".equals(action)
        || "NA".equals(action);
  }

  public static boolean ifDoctorAvailabilityAllowed(final String action) {
    return "A".equals(action);
  }

  /**
   * A blank lastName leaves a trailing space: ("X", null) gives "Dr. X ".
   */
  public static String getDrFullName(final String firstName, final String lastName) {
    StringBuilder sb = new StringBuilder();
    sb.append("Dr. ").append(firstName).append(" ");
    if (StringUtils.isNotBlank(lastName)) {
      sb.append(lastName);
    }
    return sb.toString();
  }

  /**
   * Plain concatenation with no slash handling. Base "B" and id "7" give
   * "B/app/videos/7/initiate-video-call", so the base should not end in a slash.
   */
  public static String getOnerxVcUrlFromRxId(final String rxBasePath, final String rxId) {
    return rxBasePath + APP_VIDEOS + rxId + INITIATE_VIDEO_CALL;
  }

  public static String getRoomNameFromDailyUrl(final String videoUrl) {
    // String.replace removes every occurrence of the prefix, not only a leading one. A URL without
    // the prefix comes back unchanged.
    if (StringUtils.isBlank(videoUrl)) {
      return null;
    }

    // the room name is whatever follows the video domain prefix
    return videoUrl.replace("https://rooms.video-host.example/", "");
  }

  /**
   * Only real Boolean instances count. null and strings such as "true" give FALSE, never null.
   */
  public static Boolean safeBoolean(final Object o) {
    return o instanceof Boolean ? (Boolean) o : Boolean.FALSE;
  }

  /**
   * Any Number is narrowed, so a Double 3.9 becomes 3L. Non-numbers, including numeric strings,
   * give null.
   */
  public static Long safeLong(final Object o) {
    return (o instanceof Number) ? ((Number) o).longValue() : null;
  }

  /**
   * Unlike the other safe helpers, this maps null to an empty string.
   */
  public static String safeString(final Object o) {
    return (o != null) ? o.toString() : "";
  }

  public static Integer safeInt(final Object o) {
    return (o instanceof Number) ? ((Number) o).intValue() : null;
  }

  /**
   * Only Double instances convert; Integer, Float or BigDecimal values give null.
   */
  public static Double safeDouble(final Object o) {
    return (o instanceof Double) ? ((Number) o).doubleValue() : null;
  }

  /**
   * No conversion is done: only values that are already BigDecimal pass through.
   */
  public static BigDecimal safeBigDecimal(final Object o) {
    return (o instanceof BigDecimal) ? (BigDecimal) o : null;
  }

  /**
   * Each position is an independent digit from 0 to 9, so leading zeros can occur and the result
   * has exactly length characters. A length of zero or less gives "".
   */
  public static String generateNumericOtp(int length) {
    SecureRandom random = new SecureRandom();
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < length; i++) {
      sb.append(random.nextInt(10));
    }

    return sb.toString();
  }

  /**
   * Requires 8 to 40 characters with no whitespace and at least one lowercase letter, one
   * uppercase letter, one digit and one symbol from the bracketed list. "Abcdef1!" passes, while
   * "abcdef1!" fails for lack of an uppercase letter. The pattern is compiled again on every call.
   */
  public static void validatePassword(final String password) throws UserInputException {
    Pattern pattern =
        Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[\\^$*.\\[\\]{}\\(\\)?\\-\\\"!@#%&\\/,><\\':;|_=+~`])\\S{8,40}$");
    Matcher matcher = pattern.matcher(password);
    if (!matcher.matches()) {
      throw new UserInputException("Password format is in correct.");
    }
  }

  /**
   * A null or empty map gives null rather than "{}". Serialization errors are logged and also give
   * null.
   */
  public static String mapToString(final Map<String, String> map) {
    if (map == null || map.isEmpty()) {
      return null;
    }
    try {
      return OBJECT_MAPPER.writeValueAsString(map);
    } catch (Exception e) {
      log.error("Error while serializing map to JSON", e);
      return null;
    }
  }


  /**
   * Blank input gives null, but malformed JSON gives an empty mutable map, so callers must handle
   * both results. A LinkedHashMap keeps the key order of the JSON text.
   */
  public static Map<String, String> stringToMap(final String json) {
    if (StringUtils.isBlank(json)) {
      return null;
    }
    try {
      return OBJECT_MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, String>>() {});
    } catch (Exception e) {
      log.error("Error while parsing JSON to map", e);
      return new LinkedHashMap<>();
    }
  }

  /**
   * A missing node and a JSON null both give null.
   */
  public static String asText(final JsonNode node) {
    return node != null && !node.isNull() ? node.asText() : null;
  }

  /**
   * Only numeric nodes convert, so the text node "12" gives null. asInt truncates, so 3.7 gives 3.
   */
  public static Integer asInt(final JsonNode node) {
    return node != null && !node.isNull() && node.isNumber() ? node.asInt() : null;
  }

  public static Double asDouble(final JsonNode node) {
    return node != null && !node.isNull() && node.isNumber() ? node.asDouble() : null;
  }

  public static BigDecimal asBigDecimal(final JsonNode node) {
    return node != null && !node.isNull() && node.isNumber() ? node.decimalValue() : null;
  }

  /**
   * Writes compact JSON. Null or JSON-null input gives null, and a serialization failure is logged
   * and gives null.
   */
  public static String toJson(final JsonNode node) {
    if (node == null || node.isNull()) {
      return null;
    }
    try {
      return OBJECT_MAPPER.writeValueAsString(node);
    } catch (Exception e) {
      log.warn("Failed to serialize transcription JSON field", e);
      return null;
    }
  }

  /**
   * ["a","b"] gives "a,b". Commas inside values are not escaped, so splitting on commas gets the
   * list back only if no value contains one.
   */
  public static String getJoinedString(final List<String> splitValues) {
    return CollectionUtils.isEmpty(splitValues) ? null : String.join(",", splitValues);
  }

  /**
   * Matching ignores case but does not trim, so " OD" gives null. The four daily codes all map to
   * "d", and any unknown code gives null.
   */
  public static String getFrequencyUnit(final String freq) {
    if (freq == null) {
      return null;
    }

    switch (freq.toUpperCase()) {
    case "QDS":
    case "TDS":
    case "BD":
    case "OD":
      return "d";
    case "AD":
      return "a";
    case "OW":
      return "w";
    case "BW":
      return "f";
    case "OM":
      return "m";
    case "OY":
      return "y";
    case "SOS":
      return "sos";
    default:
      return null;
    }
  }

  public static String getPreferenceUnit(final String input) {
    if (input == null) {
      return null;
    }

    // Input is trimmed and upper-cased first, so " after meal " gives "am". "AS ADVISED" shares
    // "am" with "AFTER MEAL". "WHEN REQUIRED" returns upper-case "SOS", while getFrequencyUnit
    // returns lower-case "sos".
    switch (input.trim().toUpperCase()) {
    case "AS ADVISED":
    case "AFTER MEAL":
      return "am";
    case "BEFORE MEAL":
      return "bm";
    case "WITH MEAL":
      return "wm";
    case "WITH OR WITHOUT FOOD":
      return "wwf";
    case "AT BEDTIME":
      return "bt";
    case "EMPTY STOMACH":
      return "es";
    case "WHEN REQUIRED":
      return "SOS";
    default:
      return null;
    }
  }

  // keeps only entries whose key names a known AgeGroup, keyed by the enum name
  public static Map<String, AgeGroupDosage> populateAgeGroup(
              Map<String,AgeGroupDosage> ageGroupDosages) {
    // Null or empty input gives an immutable empty map. Otherwise the result is a new
    // LinkedHashMap in input order.
    if(MapUtils.isEmpty(ageGroupDosages)) {
      return Collections.emptyMap();
    }

    Map<String, AgeGroupDosage> sanitized = new LinkedHashMap<>();
    for(Map.Entry<String, AgeGroupDosage> ageGroupDosageEntry : ageGroupDosages.entrySet()) {
      // Upper-casing lets "x" match a constant named X. EnumUtils.getEnum returns null for unknown
      // names, so those entries are dropped. If two keys differ only in case, the later one
      // overwrites the earlier.
      String key = ageGroupDosageEntry.getKey().toUpperCase();
      AgeGroupDosage value = ageGroupDosageEntry.getValue();
      AgeGroup ageGroup = EnumUtils.getEnum(AgeGroup.class, key);
      if(ageGroup != null) {
        sanitized.put(ageGroup.toString(), value);
      }
    }
    return sanitized;
  }

}
