/*
 * Checks that saving a document fails with LoomIOException, and leaves no file at the destination,
 * when the packaged data of the source file is damaged. The test builds a one-entry zip by hand,
 * corrupts that entry's data, then saves the 2018 flow with the zip as its source.
 */
package com.vallalor.loom.doc.maestrodocument;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.doc.ConnectionConstants;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.exceptions.LoomIOException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaestroDocumentHandlerTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void localization() {
        MaestroLocalizationFactory.initialize();
    }

    @Test
    void damagedPackagedFileOfTheSourceFailsTheSave() throws Exception {
        Path source = dir.resolve("source.tflx");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(source))) {
            zip.putNextEntry(new ZipEntry("Data/c1/orders.csv"));
            zip.write("id,amount\n1,9.5\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The entry's compressed data starts after its local header (30 bytes, name, extra field);
        // 0xff there opens a deflate block of the reserved type, so reading the entry fails.
        byte[] bytes = Files.readAllBytes(source);
        // The only entry's local header starts at offset 0. Bytes 26–27 and 28–29 hold the name
        // and extra-field lengths, little-endian, so the sum points at the first data byte. The
        // name "Data/c1/orders.csv" alone is 18 bytes, so that byte is at offset 48 or later.
        bytes[30 + (bytes[26] & 0xff | (bytes[27] & 0xff) << 8) + (bytes[28] & 0xff | (bytes[29] & 0xff) << 8)] = (byte) 0xff;
        Files.write(source, bytes);

        File flow = new File(MaestroDocumentHandlerTest.class.getResource("/flows/orders-2018.json").toURI());
        MaestroDocument document = new MaestroDocument(LoomLoader.loadDoc(flow, ConnectionConstants.FILE_ATTRIBUTE_NAME));
        Path destination = dir.resolve("saved.tflx");
        assertThrows(LoomIOException.class, () -> MaestroDocumentHandler.save(destination.toString(), document,
                source.toString(), null, null));
        // A failed save must leave no partial file behind.
        assertFalse(Files.exists(destination));
    }
}
