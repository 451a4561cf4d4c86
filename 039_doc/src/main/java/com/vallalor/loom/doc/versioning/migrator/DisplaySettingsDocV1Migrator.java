/*
 * Version 1 migrator for display settings content. Each operation first runs check, which asserts
 * that the wrapped value is display settings, but only when assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.maestrodocument.MaestroDocumentDisplaySettings;

public class DisplaySettingsDocV1Migrator extends DocumentMigrator<DisplaySettingsDocContent> {
    @Override
    public void check(DisplaySettingsDocContent content) {
        assert (content.getContent() instanceof MaestroDocumentDisplaySettings);
    }

    @Override
    public DisplaySettingsDocContent upgrade(DisplaySettingsDocContent content) {
        check(content);
        return null;
    }

    @Override
    public DisplaySettingsDocContent downgrade(DisplaySettingsDocContent content) {
        check(content);
        return null;
    }

    @Override
    public boolean canDowngrade(DisplaySettingsDocContent content) {
        check(content);
        // Reports that no display settings content can be downgraded from this version.
        return false;
    }
}
