/*
 * Answers, for one stream, whether every filter in its declared chain can be run before anything
 * tries to decode it, so a stream that would fail or half-decode is recognised up front. The
 * filter list is read first, each name is checked against PDFBox's filter registry and the ImageIO
 * readers, and only then are the decode parameters matched against that list. Any shape the checks
 * do not recognise counts as not decodable.
 */
package stirling.software.officeconvert.extract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.filter.FilterFactory;

/**
 * Decides whether a stream's filter chain can be decoded as it is declared: a well-formed
 * /Filter entry, a decoder for every name, and /DecodeParms that line up with the filters.
 */
public final class StrictFilters {

    private StrictFilters() {}

    public static boolean decodable(COSStream stream) {
        // A null list means /Filter is neither absent, a name, nor an array of names; an absent
        // /Filter gives an empty list and so passes the loop.
        List<COSName> names = names(stream.getDictionaryObject(COSName.FILTER));
        if (names == null) {
            return false;
        }
        for (COSName name : names) {
            try {
                // PDFBox throws for a name it has no decoder for, which is what rules out unknown
                // or misspelt filters.
                FilterFactory.INSTANCE.getFilter(name);
            } catch (IOException unknown) {
                return false;
            }
            // A per-stream crypt filter names keys this reader does not hold.
            if (COSName.CRYPT.equals(name)) {
                return false;
            }
            // PDFBox decodes JPXDecode through an ImageIO reader, so without a registered JPEG2000
            // reader the stream cannot be decoded even though the filter name is known.
            if (COSName.JPX_DECODE.equals(name)
                    && !ImageIO.getImageReadersByFormatName("JPEG2000").hasNext()) {
                return false;
            }
        }
        // Looks up /DecodeParms and falls back to the abbreviation /DP.
        COSBase parameters = stream.getDictionaryObject(COSName.DECODE_PARMS, COSName.DP);
        if (parameters == null || parameters instanceof COSNull) {
            return true;
        }
        if (parameters instanceof COSDictionary) {
            // A single dictionary only lines up with exactly one filter; with two filters, or
            // none, it is refused.
            return names.size() == 1;
        }
        if (parameters instanceof COSArray many) {
            // An array needs one entry per filter, so two filters with a one-entry array are
            // refused; an empty array with no filters passes.
            if (many.size() != names.size()) {
                return false;
            }
            for (COSBase entry : many) {
                // Entries may be indirect references and are resolved before their type is
                // checked.
                COSBase value = entry instanceof COSObject ref ? ref.getObject() : entry;
                // A null entry stands for a filter with no parameters, so only values other than
                // null or a dictionary fail.
                if (value != null && !(value instanceof COSNull) && !(value instanceof COSDictionary)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /** The filter names in order, or null when the entry is malformed. */
    private static List<COSName> names(COSBase declared) {
        if (declared == null) {
            return List.of();
        }
        if (declared instanceof COSName name) {
            return List.of(name);
        }
        // A /Filter of any other type, such as a number or a string, is malformed.
        if (!(declared instanceof COSArray many)) {
            return null;
        }
        List<COSName> names = new ArrayList<>();
        for (COSBase entry : many) {
            // A single entry that is not a name makes the whole chain malformed rather than being
            // skipped.
            if (entry == null || !(entry.getCOSObject() instanceof COSName name)) {
                return null;
            }
            names.add(name);
        }
        return names;
    }
}
