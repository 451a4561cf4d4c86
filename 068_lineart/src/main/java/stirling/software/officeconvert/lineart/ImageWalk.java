/*
 * Records, page by page, two things: the image XObjects reachable from each page, and every
 * content stream that may hold inline images. Those streams are page contents, form XObjects,
 * tiling patterns, Type 3 glyph procedures and annotation appearances. walk registers a page's own
 * streams, pushes its resources onto a work stack, adds annotation appearances, then drains the
 * stack before the next page, so each entry carries the page that first reached it and the
 * resources its operators resolve against. An identity set of visited dictionaries and streams
 * stops cycles and repeated work across pages. Images used as another image's SMask or Mask are
 * removed at the end.
 */
package stirling.software.officeconvert.lineart;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;

import stirling.software.officeconvert.extract.PdfFiles;

/**
 * One walk over a document to find the images that are worth re-encoding, and the content streams
 * to search for inline images.
 */
final class ImageWalk {

    /**
     * An image XObject, the resources in effect where it was first met, and the one-based page
     * number of that first sighting.
     */
    record Found(COSStream stream, PDResources resources, int page) {}

    /**
     * A stream to search for inline images, with the resources its own operators run against: a
     * form's or Type 3 font's own Resources if it has one, otherwise the ones it inherited.
     */
    record Content(COSStream stream, PDResources resources, int page) {}

    record Walk(List<Found> images, List<Content> contents) {}

    /**
     * Same walk, keeping only the image list.
     */
    static List<Found> images(PDDocument document) throws IOException {
        return walk(document).images();
    }

    static Walk walk(PDDocument document) throws IOException {
        ImageWalk walk = new ImageWalk(document);
        // Incremented before use, so the first page is page 1.
        int page = 0;
        for (PDPage pdPage : document.getPages()) {
            PdfFiles.stopIfInterrupted();
            page++;

            PDResources resources = pdPage.getResources();
            // Contents may be a single stream or an array of streams; any other value adds no
            // content for this page.
            COSBase contents = pdPage.getCOSObject().getDictionaryObject(COSName.CONTENTS);
            if (contents instanceof COSStream content) {
                walk.content(content, resources, page);
            } else if (contents instanceof COSArray array) {
                for (int i = 0; i < array.size(); i++) {
                    // Array entries may be indirect references; getObject resolves them before
                    // the type test.
                    if (array.getObject(i) instanceof COSStream content) {
                        walk.content(content, resources, page);
                    }
                }
            }

            // The graph under this page, iteratively, so a deep one cannot overflow the stack.
            if (resources != null) {
                // The page's resources go on the stack before its annotations add their own, and
                // the stack is emptied before the loop moves on, so everything found belongs to
                // this page.
                walk.pending.push(new Pending(resources.getCOSObject(), resources, page));
            }
            walk.annotations(pdPage, resources, page);
            walk.drain();
        }

        // The filter runs only after every page, because masks accumulates across the whole walk:
        // a stream listed as an XObject on page 1 and named as a mask on page 5 is still excluded.
        List<Found> result = new ArrayList<>();
        for (Found found : walk.images.values()) {
            if (!walk.masks.contains(found.stream())) {
                result.add(found);
            }
        }
        return new Walk(result, new ArrayList<>(walk.contents.values()));
    }

    /**
     * Insertion-ordered maps, so results come out in discovery order; putIfAbsent keeps the first
     * page and resources for a stream met again.
     */
    private final Map<COSStream, Found> images = new LinkedHashMap<>();
    private final Map<COSStream, Content> contents = new LinkedHashMap<>();
    /**
     * Compared by reference, not by COS equals, and shared by resources, type3 and form, so each
     * dictionary, font or form is entered at most once per walk.
     */
    private final Set<COSBase> visited = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Every stream named by SMask or Mask on any recorded image.
     */
    private final Set<COSBase> masks = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Used as a stack, so the most recently pushed resources are examined first.
     */
    private final Deque<Pending> pending = new ArrayDeque<>();
    /**
     * Supplies the resource cache for the PDResources built around local Resources dictionaries.
     */
    private final PDDocument document;

    private ImageWalk(PDDocument document) {
        this.document = document;
    }

    /** A resources dictionary to examine, with the resources its contents are run against. */
    private record Pending(COSDictionary dictionary, PDResources resources, int page) {}

    /**
     * Loops until empty, including entries pushed by the resources and forms handled inside this
     * loop.
     */
    private void drain() throws IOException {
        while (!pending.isEmpty()) {
            PdfFiles.stopIfInterrupted();
            Pending next = pending.pop();
            resources(next.dictionary(), next.resources(), next.page());
        }
    }

    /** The appearance streams of the page's annotations. */
    private void annotations(PDPage pdPage, PDResources inherited, int page) {
        COSArray annots = pdPage.getCOSObject().getCOSArray(COSName.ANNOTS);
        if (annots == null) {
            return;
        }
        for (int i = 0; i < annots.size(); i++) {
            // Entries that do not resolve to a dictionary are skipped.
            if (!(annots.getObject(i) instanceof COSDictionary annot)) {
                continue;
            }
            if (!(annot.getDictionaryObject(COSName.AP) instanceof COSDictionary ap)) {
                continue;
            }
            // Normal, rollover and down appearances; each is either a stream or a dictionary of
            // state names whose stream values are forms.
            for (COSName state : new COSName[] {COSName.N, COSName.R, COSName.D}) {
                COSBase appearance = ap.getDictionaryObject(state);
                if (appearance instanceof COSStream stream) {
                    // The page's resources serve as the fallback for an appearance that has no
                    // Resources of its own.
                    form(stream, inherited, page);
                } else if (appearance instanceof COSDictionary states) {
                    for (COSName stateName : states.keySet()) {
                        if (states.getDictionaryObject(stateName) instanceof COSStream stream) {
                            form(stream, inherited, page);
                        }
                    }
                }
            }
        }
    }

    private void resources(COSDictionary dictionary, PDResources resources, int page) {
        // A dictionary already seen, on this page or an earlier one, is not examined again.
        if (!visited.add(dictionary)) {
            return;
        }
        // Images are recorded, forms are descended into, and other XObject subtypes are ignored.
        if (dictionary.getDictionaryObject(COSName.XOBJECT) instanceof COSDictionary xobjects) {
            for (COSName name : xobjects.keySet()) {
                if (xobjects.getDictionaryObject(name) instanceof COSStream object) {
                    COSName subtype = object.getCOSName(COSName.SUBTYPE);
                    if (COSName.IMAGE.equals(subtype)) {
                        image(object, resources, page);
                    } else if (COSName.FORM.equals(subtype)) {
                        form(object, resources, page);
                    }
                }
            }
        }
        if (dictionary.getDictionaryObject(COSName.PATTERN) instanceof COSDictionary patterns) {
            for (COSName name : patterns.keySet()) {
                // Only tiling patterns (type 1) carry resources and content of their own.
                if (patterns.getDictionaryObject(name) instanceof COSStream pattern
                        && pattern.getInt(COSName.PATTERN_TYPE) == 1) {
                    form(pattern, resources, page);
                }
            }
        }
        // Every font dictionary is passed on; type3 drops the ones that are not Type 3.
        if (dictionary.getDictionaryObject(COSName.FONT) instanceof COSDictionary fonts) {
            for (COSName name : fonts.keySet()) {
                if (fonts.getDictionaryObject(name) instanceof COSDictionary font) {
                    type3(font, resources, page);
                }
            }
        }
    }

    private void type3(COSDictionary font, PDResources inherited, int page) {
        // The subtype test comes first, so fonts that are not Type 3 are never added to visited.
        if (!COSName.TYPE3.equals(font.getCOSName(COSName.SUBTYPE)) || !visited.add(font)) {
            return;
        }
        PDResources resources = inherited;
        // With its own Resources the font gets a PDResources of its own and is pushed so images in
        // it are recorded; otherwise glyphs run against the inherited resources.
        if (font.getDictionaryObject(COSName.RESOURCES) instanceof COSDictionary local) {
            resources = new PDResources(local, document.getResourceCache());
            pending.push(new Pending(local, resources, page));
        }
        // Each glyph procedure is recorded as a content stream under the font's resources.
        if (font.getDictionaryObject(COSName.CHAR_PROCS) instanceof COSDictionary procedures) {
            for (COSName glyph : procedures.keySet()) {
                if (procedures.getDictionaryObject(glyph) instanceof COSStream procedure) {
                    content(procedure, resources, page);
                }
            }
        }
    }

    private void form(COSStream form, PDResources inherited, int page) {
        // A form used on several pages is handled once, under the page and resources that first
        // reached it.
        if (!visited.add(form)) {
            return;
        }
        PDResources resources = inherited;
        if (form.getDictionaryObject(COSName.RESOURCES) instanceof COSDictionary local) {
            resources = new PDResources(local, document.getResourceCache());
            pending.push(new Pending(local, resources, page));
        }
        // The form's own bytes are a content stream and may hold inline images.
        content(form, resources, page);
    }

    private void content(COSStream stream, PDResources resources, int page) {
        contents.putIfAbsent(stream, new Content(stream, resources, page));
    }

    private void image(COSStream image, PDResources resources, int page) {
        // An image reached through a second resources dictionary keeps its first entry, but its
        // masks are still collected.
        images.putIfAbsent(image, new Found(image, resources, page));
        // A mask is recorded whether or not the mask stream is ever listed as an XObject.
        for (COSName maskKey : new COSName[] {COSName.SMASK, COSName.MASK}) {
            COSBase mask = image.getDictionaryObject(maskKey);
            if (mask instanceof COSStream stream) {
                masks.add(stream);
            }
        }
    }
}
