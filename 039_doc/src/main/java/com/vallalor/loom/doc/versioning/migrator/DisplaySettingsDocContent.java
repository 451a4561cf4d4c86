/*
 * Wraps a MaestroDocumentDisplaySettings as migratable content so display settings can pass
 * through the document migrators; the copy constructor delegates to Content.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.maestrodocument.MaestroDocumentDisplaySettings;

/*
* The content of the migrators for document-to-document version transformation.
*/
public class DisplaySettingsDocContent extends Content<MaestroDocumentDisplaySettings> {
    public DisplaySettingsDocContent(MaestroDocumentDisplaySettings content) {
        super(content);
    }

    public DisplaySettingsDocContent(DisplaySettingsDocContent other) {
        super(other);
    }
}
