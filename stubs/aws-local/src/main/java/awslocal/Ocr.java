// Reads the text of an image for the Textract stand-in with the tesseract program (its TSV output:
// pages, lines, words with boxes and confidences) and turns it into Textract's result shapes:
// PAGE, LINE and WORD blocks, form fields for document analysis (a line "Label: value" gives a KEY
// and a VALUE block), and expense documents (such lines give summary fields, a line ending in an
// amount gives a line item). Coordinates are fractions of the page size, as Textract's are. The
// program is named by the system property awslocal.tesseract (default: tesseract on the PATH).
package awslocal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import awslocal.AwsLocal.AwsError;

final class Ocr
{
    private static final Pattern AMOUNT = Pattern.compile("\\d+[.,]\\d{2}");
    private static final Map<String, String> EXPENSE_TYPES = Map.of(
            "total", "TOTAL", "subtotal", "SUBTOTAL", "tax", "TAX", "date", "INVOICE_RECEIPT_DATE",
            "invoice date", "INVOICE_RECEIPT_DATE", "invoice number", "INVOICE_RECEIPT_ID",
            "receipt number", "INVOICE_RECEIPT_ID");

    static final class Word
    {
        final String id = UUID.randomUUID().toString();
        final double left, top, width, height;
        final float confidence;
        final String text;

        Word(double left, double top, double width, double height, float confidence, String text)
        {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.confidence = confidence;
            this.text = text;
        }
    }

    static final class Page
    {
        final int number;
        final List<List<Word>> lines = new ArrayList<>();

        Page(int number)
        {
            this.number = number;
        }
    }

    private Ocr()
    {
    }

    /** The pages of the image (a multi-page TIFF gives several) with their lines of words. */
    static List<Page> read(byte[] image) throws AwsError
    {
        Path in = null;
        try
        {
            in = Files.createTempFile("textract", ".img");
            Files.write(in, image);
            Process p = new ProcessBuilder(System.getProperty("awslocal.tesseract", "tesseract"), in.toString(),
                    "stdout", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0)
            {
                throw new AwsError("UnsupportedDocumentException", "The document is not an image that can be read");
            }
            return parse(tsv);
        }
        catch (IOException e)
        {
            throw new AwsError("InternalServerError", "OCR failed: " + e.getMessage());
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new AwsError("InternalServerError", "OCR interrupted");
        }
        finally
        {
            if (in != null)
            {
                in.toFile().delete();
            }
        }
    }

    /** Columns: level page block par line word left top width height conf text; level 1 is a page, 4 a line, 5 a word. */
    static List<Page> parse(String tsv) throws AwsError
    {
        List<Page> pages = new ArrayList<>();
        double w = 1, h = 1;
        List<Word> line = null;
        for (String row : tsv.split("\n"))
        {
            String[] c = row.split("\t");
            if (c.length < 11 || !c[0].matches("\\d+"))
            {
                continue;
            }
            switch (Integer.parseInt(c[0]))
            {
                case 1:
                    pages.add(new Page(Integer.parseInt(c[1])));
                    w = Double.parseDouble(c[8]);
                    h = Double.parseDouble(c[9]);
                    break;
                case 4:
                    line = new ArrayList<>();
                    pages.get(pages.size() - 1).lines.add(line);
                    break;
                case 5:
                    String text = c.length > 11 ? c[11].trim() : "";
                    if (!text.isEmpty() && line != null)
                    {
                        line.add(new Word(Double.parseDouble(c[6]) / w, Double.parseDouble(c[7]) / h,
                                Double.parseDouble(c[8]) / w, Double.parseDouble(c[9]) / h,
                                Float.parseFloat(c[10]), text));
                    }
                    break;
                default:
            }
        }
        if (pages.isEmpty())
        {
            throw new AwsError("UnsupportedDocumentException", "The document has no pages");
        }
        pages.forEach(p -> p.lines.removeIf(List::isEmpty));
        return pages;
    }

    /** PAGE, LINE and WORD blocks, and with forms the KEY_VALUE_SET blocks of "Label: value" lines. */
    static JsonArray blocks(List<Page> pages, boolean forms)
    {
        JsonArray blocks = new JsonArray();
        for (Page page : pages)
        {
            JsonObject pageBlock = block("PAGE", page, List.of(new Word(0, 0, 1, 1, 100f, "")));
            pageBlock.remove("Text");
            blocks.add(pageBlock);
            JsonArray lineIds = new JsonArray();
            for (List<Word> line : page.lines)
            {
                JsonObject lineBlock = block("LINE", page, line);
                lineBlock.add("Relationships", children(line));
                blocks.add(lineBlock);
                lineIds.add(lineBlock.get("Id"));
                for (Word word : line)
                {
                    JsonObject wordBlock = block("WORD", page, List.of(word));
                    wordBlock.addProperty("Id", word.id);
                    // Every word is marked PRINTED here, whereas Textract tells handwriting apart
                    // and can mark a word HANDWRITING.
                    wordBlock.addProperty("TextType", "PRINTED");
                    blocks.add(wordBlock);
                }
                int colon = labelEnd(line);
                if (forms && colon >= 0)
                {
                    List<Word> label = line.subList(0, colon + 1);
                    List<Word> value = line.subList(colon + 1, line.size());
                    JsonObject key = block("KEY_VALUE_SET", page, label);
                    JsonObject val = block("KEY_VALUE_SET", page, value);
                    key.remove("Text");
                    val.remove("Text");
                    key.add("EntityTypes", single("KEY"));
                    val.add("EntityTypes", single("VALUE"));
                    JsonArray keyRels = new JsonArray();
                    keyRels.add(relationship("VALUE", single(val.get("Id").getAsString())));
                    keyRels.add(children(label).get(0));
                    key.add("Relationships", keyRels);
                    val.add("Relationships", children(value));
                    blocks.add(key);
                    blocks.add(val);
                }
            }
            JsonArray pageRels = new JsonArray();
            pageRels.add(relationship("CHILD", lineIds));
            pageBlock.add("Relationships", pageRels);
        }
        return blocks;
    }

    /** One expense document a page: "Label: value" lines as summary fields, lines ending in an amount as line items. */
    static JsonArray expenses(List<Page> pages)
    {
        JsonArray docs = new JsonArray();
        for (Page page : pages)
        {
            JsonArray summary = new JsonArray();
            JsonArray items = new JsonArray();
            for (List<Word> line : page.lines)
            {
                int colon = labelEnd(line);
                Word last = line.get(line.size() - 1);
                if (colon >= 0)
                {
                    List<Word> label = line.subList(0, colon + 1);
                    String name = text(label).replace(":", "").trim().toLowerCase();
                    summary.add(field(EXPENSE_TYPES.getOrDefault(name, "OTHER"), label,
                            line.subList(colon + 1, line.size()), page));
                }
                else if (line.size() > 1 && AMOUNT.matcher(last.text).matches())
                {
                    JsonArray fields = new JsonArray();
                    fields.add(field("ITEM", null, line.subList(0, line.size() - 1), page));
                    fields.add(field("PRICE", null, List.of(last), page));
                    fields.add(field("EXPENSE_ROW", null, line, page));
                    JsonObject item = new JsonObject();
                    item.add("LineItemExpenseFields", fields);
                    items.add(item);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("LineItemGroupIndex", 1);
            group.add("LineItems", items);
            JsonArray groups = new JsonArray();
            if (!items.isEmpty())
            {
                groups.add(group);
            }
            // No Blocks array is added to the expense document here, while Textract's expense
            // documents also carry the blocks read from the page.
            JsonObject doc = new JsonObject();
            doc.addProperty("ExpenseIndex", page.number);
            doc.add("SummaryFields", summary);
            doc.add("LineItemGroups", groups);
            docs.add(doc);
        }
        return docs;
    }

    /** Index of the first word ending in a colon that some word follows, or -1. */
    private static int labelEnd(List<Word> line)
    {
        for (int i = 0; i + 1 < line.size(); i++)
        {
            if (line.get(i).text.endsWith(":"))
            {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject field(String type, List<Word> label, List<Word> value, Page page)
    {
        JsonObject t = new JsonObject();
        t.addProperty("Text", type);
        t.addProperty("Confidence", confidence(value));
        JsonObject f = new JsonObject();
        f.add("Type", t);
        if (label != null)
        {
            f.add("LabelDetection", detection(label));
        }
        f.add("ValueDetection", detection(value));
        f.addProperty("PageNumber", page.number);
        return f;
    }

    private static JsonObject detection(List<Word> words)
    {
        JsonObject d = new JsonObject();
        d.addProperty("Text", text(words));
        d.add("Geometry", geometry(words));
        d.addProperty("Confidence", confidence(words));
        return d;
    }

    private static JsonObject block(String type, Page page, List<Word> words)
    {
        JsonObject b = new JsonObject();
        b.addProperty("BlockType", type);
        b.addProperty("Confidence", confidence(words));
        b.addProperty("Text", text(words));
        b.add("Geometry", geometry(words));
        b.addProperty("Id", UUID.randomUUID().toString());
        b.addProperty("Page", page.number);
        return b;
    }

    private static JsonArray children(List<Word> words)
    {
        JsonArray ids = new JsonArray();
        words.forEach(w -> ids.add(w.id));
        JsonArray rels = new JsonArray();
        rels.add(relationship("CHILD", ids));
        return rels;
    }

    private static JsonObject relationship(String type, JsonArray ids)
    {
        JsonObject r = new JsonObject();
        r.addProperty("Type", type);
        r.add("Ids", ids);
        return r;
    }

    private static JsonArray single(String s)
    {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    private static String text(List<Word> words)
    {
        return String.join(" ", words.stream().map(w -> w.text).toList());
    }

    private static float confidence(List<Word> words)
    {
        return (float) words.stream().mapToDouble(w -> w.confidence).average().orElse(0);
    }

    /** The words' bounding box and its corners clockwise from the top left. */
    private static JsonObject geometry(List<Word> words)
    {
        double l = words.stream().mapToDouble(w -> w.left).min().orElse(0);
        double t = words.stream().mapToDouble(w -> w.top).min().orElse(0);
        double r = words.stream().mapToDouble(w -> w.left + w.width).max().orElse(0);
        double b = words.stream().mapToDouble(w -> w.top + w.height).max().orElse(0);
        JsonObject box = new JsonObject();
        box.addProperty("Width", r - l);
        box.addProperty("Height", b - t);
        box.addProperty("Left", l);
        box.addProperty("Top", t);
        JsonArray polygon = new JsonArray();
        double[][] corners = {{l, t}, {r, t}, {r, b}, {l, b}};
        for (double[] c : corners)
        {
            JsonObject p = new JsonObject();
            p.addProperty("X", c[0]);
            p.addProperty("Y", c[1]);
            polygon.add(p);
        }
        JsonObject g = new JsonObject();
        g.add("BoundingBox", box);
        g.add("Polygon", polygon);
        return g;
    }
}
