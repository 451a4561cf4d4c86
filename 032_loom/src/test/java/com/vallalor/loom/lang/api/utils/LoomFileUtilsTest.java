/*
 * Checks how LoomFileUtils resolves input and output paths against the folder of a flow document.
 * It also checks how file names are shortened to fit a length limit. Each test writes a flow.tfl
 * file into a temporary folder, so relative paths have a real base.
 */
package com.vallalor.loom.lang.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How flow input and output paths are resolved and how long file names are shortened. */
class LoomFileUtilsTest {

    @Test
    void relativeInputResolvesAgainstTheDocumentsFolder(@TempDir Path dir) throws Exception {
        Path doc = Files.writeString(dir.resolve("flow.tfl"), "{}");

        // data/../orders.csv collapses to orders.csv in the document's canonical folder.
        File input = LoomFileUtils.assureAbsoluteAndCannonical("data/../orders.csv", doc);

        assertEquals(dir.toFile().getCanonicalFile().toPath().resolve("orders.csv").toFile(), input);
    }

    @Test
    void outputInAnAllowedTempFolderIsKeptAsWritten(@TempDir Path dir) throws Exception {
        Path temp = dir.resolve("temp");
        Path doc = Files.writeString(dir.resolve("flow.tfl"), "{}");

        // A path inside an allowed folder keeps its own form with x/.. removed. A relative output
        // path is instead resolved against the document's canonical folder, and a blank one gives
        // null.
        assertEquals(temp.resolve("out.csv").toFile(),
                LoomFileUtils.outputPathToFile(temp.resolve("x/../out.csv").toString(), doc, Set.of(temp.toString())));
        assertEquals(dir.toFile().getCanonicalFile().toPath().resolve("out.csv").toFile(),
                LoomFileUtils.outputPathToFile("out.csv", doc, Set.of(temp.toString())));
        assertEquals(null, LoomFileUtils.outputPathToFile(" ", doc, Set.of()));
    }

    @Test
    void longNamesAreShortenedKeepingAffixAndExtension() {
        // With a limit of 6, the base keeps abcd and the affix -1 within the 6 characters, and the
        // extension .csv stays. A name that already fits comes back as the same instance.
        assertEquals("abcd-1.csv", LoomFileUtils.getTruncatedFilename(6, "abcdefghij.csv", "-1"));
        String fits = "short.csv";
        assertSame(fits, LoomFileUtils.getTruncatedFilename(8, fits));
        Path full = Path.of("/" + "d".repeat(240), "name.csv");
        // The expected value takes from 260 the 242 characters of the slash, the 240-character
        // folder and the separator, then the 4 of .csv, and the extra 1.
        assertEquals(260 - 1 - 242 - 4, LoomFileUtils.getMaxBaseFileNameLengthOnWindows(full));
    }
}
