package stirling.software.officeconvert.lineart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;

/// Saves a document with compression only when walking its object graph stays within a bound.
final class PdfSave {
  static final long MIN_VISITS = 1_000_000L;
  static final long VISITS_PER_OBJECT = 64;

  private PdfSave() {}

  /// Saves compressed when [#poolStaysBounded] allows it, and uncompressed otherwise.
  ///
  /// @param document the in-memory document to write
  /// @param out the output that receives the PDF
  /// @throws IOException if writing fails
  static void save(PDDocument document, OutputStream out) throws IOException {
    document.save(
        out,
        poolStaysBounded(document.getDocument())
            ? CompressParameters.DEFAULT_COMPRESSION
            : CompressParameters.NO_COMPRESSION);
  }

  /// Walks the objects reachable from the trailer's root and info dictionaries, level by level,
  /// and counts every child queued for the next level. Indirect objects are walked once, direct
  /// dictionaries once by identity, and arrays every time they are met.
  ///
  /// @param document the document to inspect
  /// @return whether the count stays within the larger of [#MIN_VISITS] and [#VISITS_PER_OBJECT]
  ///     times the xref table size
  static boolean poolStaysBounded(COSDocument document) {
    // The budget is a million visits, or 64 per xref entry when larger; 50,000 entries give
    // 3,200,000.
    var limit = Math.max(MIN_VISITS, VISITS_PER_OBJECT * document.getXrefTable().size());
    // pooled holds indirect objects already expanded, direct holds direct dictionaries already
    // queued; both compare by identity.
    final var pooled = identitySet();
    final var direct = identitySet();
    var level = new ArrayList<COSBase>();
    var trailer = document.getTrailer();
    for (COSName key : new COSName[] {COSName.ROOT, COSName.INFO}) {
      if (trailer.getCOSDictionary(key) instanceof COSDictionary top) level.add(top);
    }
    for (var visits = 0L; !level.isEmpty(); ) {
      final var next = new ArrayList<COSBase>();
      for (var element : level) {
        LineArt.checkpoint();
        // A reference is expanded through its target; one with no target is skipped.
        var target = element instanceof COSObject reference ? reference.getObject() : element;
        if (target == null) continue;
        if ((element instanceof COSObject || !target.isDirect()) && !pooled.add(target)) continue;
        for (var child : target instanceof COSDictionary dictionary
            ? dictionary.getValues()
            : target instanceof COSArray array ? array : List.<COSBase>of()) {
          if (child instanceof COSObject childReference) {
            var resolved = childReference.getObject();
            // A reference whose target was already expanded is not queued again. One met several
            // times before expansion is queued and counted each time.
            if (resolved == null || pooled.contains(resolved)) continue;
          } else if (child instanceof COSDictionary
              ? !direct.add(child)
              : !(child instanceof COSArray)) {
            continue;
          }
          next.add(child);
          // Stops as soon as the count passes the limit, and the document is then saved
          // uncompressed.
          if ((visits += 1) > limit) return false;
        }
      }
      level = next;
    }
    return true;
  }

  private static Set<COSBase> identitySet() {
    return Collections.newSetFromMap(new IdentityHashMap<>());
  }
}
