package com.vallalor.loom.rest.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving a flow file and opening it again through the local file service, and the paths it refuses. */
class LocalFileServiceTest {
    private final LocalFileService service = new LocalFileService();

    @Test
    void savedFlowIsReadBack(@TempDir Path dir) throws Exception {
        LoomDoc loomDoc = new LoomDoc();
        loomDoc.setDocumentId("orders-1");
        String file = dir.resolve("orders.tfl").toString();

        service.saveDoc(file, null, new MaestroDocument(loomDoc), false, null);

        assertEquals("orders-1", service.getDoc(file).getLoomDoc().getDocumentId());
    }

    @Test
    void relativeOrMissingPathsAreRefused(@TempDir Path dir) {
        assertThrows(InvalidRelativePathException.class, () -> service.getDoc("flows/orders.tfl"));
        assertThrows(InvalidRelativePathException.class, () -> service.getDoc(null));
        String missing = dir.resolve("missing.tfl").toString();
        assertThrows(FileNotFoundLoomException.class, () -> service.getDoc(missing));
        assertNull(assertDoesNotThrow(() -> service.getDoc(missing, true)));
    }
}
