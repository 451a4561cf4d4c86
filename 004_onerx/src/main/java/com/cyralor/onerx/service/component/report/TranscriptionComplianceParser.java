package com.cyralor.onerx.service.component.report;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads the stored compliance JSON of a transcription for reporting.
 *
 *  - {@link #missedItems}: every item with {@code done == false && na != true}, as "section.item" paths.
 *
 *  - {@link #scoreWithout}: the stored score re-derived without the points the unrated items
 *    contributed.
 */
@Log4j2
@Component(TranscriptionComplianceParser.BEAN_NAME)
public class TranscriptionComplianceParser {

    public static final String BEAN_NAME = "transcriptionComplianceParser";

    private static final String DONE = "done";
    private static final String NOT_APPLICABLE = "na";

    private static final String SCORE = "compliance_score";
    private static final String POINTS_EARNED = "points_earned";
    private static final String POINTS_APPLICABLE = "points_applicable";

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Every item that was not done and not marked not-applicable, as "section.item" paths in the
     * order they appear in the JSON. Empty when the JSON is blank, unreadable or not an object.
     */
    public List<String> missedItems(final String complianceJson) {
        if (StringUtils.isBlank(complianceJson)) {
            return Collections.emptyList();
        }
        JsonNode root;
        try {
            root = objectMapper.readTree(complianceJson);
        } catch (Exception e) {
            // one unreadable row must not stop the rest of the report
            log.warn("Unparseable compliance JSON ignored for report: {}", e.getMessage());
            return Collections.emptyList();
        }
        if (root == null || !root.isObject()) {
            return Collections.emptyList();
        }

        List<String> missed = new ArrayList<>();
        // Sections and items are read in document order. A top-level object whose fields are not
        // item objects, such as the score block, adds nothing.
        Iterator<Map.Entry<String, JsonNode>> sections = root.fields();
        while (sections.hasNext()) {
            Map.Entry<String, JsonNode> section = sections.next();
            // only object sections can carry items
            if (!section.getValue().isObject()) {
                continue;
            }
            Iterator<Map.Entry<String, JsonNode>> items = section.getValue().fields();
            while (items.hasNext()) {
                Map.Entry<String, JsonNode> item = items.next();
                JsonNode value = item.getValue();
                // This check requires the done key to be present, whatever its value.
                if (!value.isObject() || !value.has(DONE)) {
                    // items without a done flag are not counted as missed
                    continue;
                }
                // A missing or non-true na counts as applicable. A done that is missing or not
                // true counts as not done.
                boolean notApplicable = value.path(NOT_APPLICABLE).asBoolean(false);
                if (!notApplicable && !value.path(DONE).asBoolean(false)) {
                    // For example, section "intro" with item "greeting" gives "intro.greeting".
                    missed.add(section.getKey() + "." + item.getKey());
                }
            }
        }
        return missed;
    }

    /**
     * The overall score re-derived as if the unrated items were never present, or null when they were
     * all there was. The stored score is returned when the JSON cannot be re-derived from.
     *
     * @param unrated the keys of the items that cannot be rated from an audit, with their weight
     */
    public Double scoreWithout(final String complianceJson, final Double storedScore, final Map<String, Double> unrated) {
        if (StringUtils.isBlank(complianceJson)) {
            return storedScore;
        }
        JsonNode root = null;
        try {
            root = objectMapper.readTree(complianceJson);
        } catch (Exception e) {
            log.warn("Unparseable compliance JSON, stored score kept: {}", e.getMessage());
        }
        // Unparseable JSON leaves root null and falls through to the stored score.
        JsonNode score = root == null ? null : root.get(SCORE);
        if (score == null || !score.path(POINTS_EARNED).isNumber() || !score.path(POINTS_APPLICABLE).isNumber()) {
            // the stored file does not carry enough to re-derive anything other than itself
            return storedScore;
        }

        double earned = score.path(POINTS_EARNED).asDouble();
        double applicable = score.path(POINTS_APPLICABLE).asDouble();

        // an unrated item that was counted leaves the denominator, and the numerator too when it was done
        Iterator<Map.Entry<String, JsonNode>> sections = root.fields();
        while (sections.hasNext()) {
            JsonNode section = sections.next().getValue();
            if (!section.isObject()) {
                continue;
            }
            // Keys are matched in every section, so a key found in two sections is subtracted
            // twice. The map must not be null once a score block is present.
            for (Map.Entry<String, Double> item : unrated.entrySet()) {
                JsonNode value = section.get(item.getKey());
                // Items marked not-applicable were never in the denominator, so there is nothing
                // to take back.
                if (value == null || !value.isObject() || !value.has(DONE) || value.path(NOT_APPLICABLE).asBoolean(false)) {
                    continue;
                }
                applicable -= item.getValue();
                if (value.path(DONE).asBoolean(false)) {
                    earned -= item.getValue();
                }
            }
        }

        // Zero or less means the unrated items made up all of the applicable points.
        if (applicable <= 0) {
            return null;
        }
        // clamp to the 0-100 range
        return Math.max(0, Math.min(100, earned * 100 / applicable));
    }
}
