/*
 * Checks the fluent building of an xfaPut action: the chained setters keep what they are given,
 * the name is fixed as xfaPut, and the custom settings exist only once an item is put.
 */
package org.pelvizo.coeus.common.api.pdf.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XfaPutActionDtoTest {

    @Test
    void buildsAnXfaPutAction() {
        LinkDto target = new LinkDto();
        XfaPutActionDto action = new XfaPutActionDto().actionId("7").target(target).xfaData("<xfa:data/>");

        assertEquals("xfaPut", action.getName());
        assertEquals("7", action.getActionId());
        assertSame(target, ((SingleTargetAction) action).getTarget());
        // No settings map exists until the first putCustomSettingsItem, which creates one.
        assertNull(action.getCustomSettings());

        action.putCustomSettingsItem("flatten", true);
        assertEquals(Map.of("flatten", true), action.getCustomSettings());
    }

    @Test
    void settingsItemGoesIntoTheSuppliedMap() {
        Map<String, Boolean> settings = new HashMap<>();
        // An item put after customSettings lands in the caller's own map, not in a copy.
        XfaPutActionDto action = new XfaPutActionDto().customSettings(settings).putCustomSettingsItem("flatten", false);

        assertSame(settings, action.getCustomSettings());
        assertEquals(Map.of("flatten", false), settings);
    }
}
