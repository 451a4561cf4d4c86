/*
 * Maps the entity part of a Textract response into EntityExtractionData: the form fields
 * (KEY_VALUE_SET pairs) and table cells of a document analysis, and the summary and line-item
 * fields of an expense analysis. A text detection response holds no entities and gives empty data.
 * Boxes are kept in page-width units: Textract's 0..1 horizontal values stay, and the vertical ones
 * are divided by the page's aspect ratio (width / height), so lengths compare alike in both
 * directions. Blocks without a page number belong to page 1.
 */
package daltetec.amazon;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityExtractionData.Entity;

import software.amazon.awssdk.services.textract.model.AnalyzeDocumentResponse;
import software.amazon.awssdk.services.textract.model.AnalyzeExpenseResponse;
import software.amazon.awssdk.services.textract.model.Block;
import software.amazon.awssdk.services.textract.model.BlockType;
import software.amazon.awssdk.services.textract.model.BoundingBox;
import software.amazon.awssdk.services.textract.model.EntityType;
import software.amazon.awssdk.services.textract.model.ExpenseDetection;
import software.amazon.awssdk.services.textract.model.ExpenseDocument;
import software.amazon.awssdk.services.textract.model.ExpenseField;
import software.amazon.awssdk.services.textract.model.Geometry;
import software.amazon.awssdk.services.textract.model.GetDocumentAnalysisResponse;
import software.amazon.awssdk.services.textract.model.GetExpenseAnalysisResponse;
import software.amazon.awssdk.services.textract.model.LineItemFields;
import software.amazon.awssdk.services.textract.model.LineItemGroup;
import software.amazon.awssdk.services.textract.model.RelationshipType;
import software.amazon.awssdk.services.textract.model.TextractResponse;

class TextractConverter
{
    private TextractConverter()
    {
    }

    /**
     * @param response     any Textract response the engine fetches
     * @param aspectRatios width / height of each page, in page order
     * @return the entities found, in response order
     */
    static EntityExtractionData extractEntities(TextractResponse response, List<Double> aspectRatios)
    {
        EntityExtractionData data = new EntityExtractionData();
        if (response instanceof GetDocumentAnalysisResponse)
        {
            addAnalysis(data, ((GetDocumentAnalysisResponse) response).blocks(), aspectRatios);
        }
        else if (response instanceof AnalyzeDocumentResponse)
        {
            addAnalysis(data, ((AnalyzeDocumentResponse) response).blocks(), aspectRatios);
        }
        else if (response instanceof GetExpenseAnalysisResponse)
        {
            addExpenses(data, ((GetExpenseAnalysisResponse) response).expenseDocuments(), aspectRatios);
        }
        else if (response instanceof AnalyzeExpenseResponse)
        {
            addExpenses(data, ((AnalyzeExpenseResponse) response).expenseDocuments(), aspectRatios);
        }
        return data;
    }

    private static void addAnalysis(EntityExtractionData data, List<Block> blocks, List<Double> aspectRatios)
    {
        Map<String, Block> byId = new HashMap<>();
        blocks.forEach(b -> byId.put(b.id(), b));
        int table = 0;
        for (Block b : blocks)
        {
            int page = b.page() == null ? 1 : b.page();
            if (b.blockType() == BlockType.KEY_VALUE_SET && b.entityTypes().contains(EntityType.KEY))
            {
                // The value block is the one the key names through its VALUE relationship.
                Block value = related(b, RelationshipType.VALUE, byId).stream().findFirst().orElse(null);
                Block located = value != null ? value : b;
                data.add(new Entity("FORM", text(b, byId), value != null ? text(value, byId) : "",
                        confidence(b.confidence()), page, box(located.geometry(), page, aspectRatios)));
            }
            else if (b.blockType() == BlockType.TABLE)
            {
                table++;
                for (Block cell : related(b, RelationshipType.CHILD, byId))
                {
                    if (cell.blockType() == BlockType.CELL)
                    {
                        data.add(new Entity("TABLE", "T" + table + "R" + cell.rowIndex() + "C" + cell.columnIndex(),
                                text(cell, byId), confidence(cell.confidence()), page,
                                box(cell.geometry(), page, aspectRatios)));
                    }
                }
            }
        }
    }

    private static void addExpenses(EntityExtractionData data, List<ExpenseDocument> documents,
            List<Double> aspectRatios)
    {
        for (ExpenseDocument doc : documents)
        {
            for (ExpenseField f : doc.summaryFields())
            {
                data.add(expenseEntity("SUMMARY", f, null, aspectRatios));
            }
            for (LineItemGroup group : doc.lineItemGroups())
            {
                int item = 0;
                for (LineItemFields line : group.lineItems())
                {
                    item++;
                    for (ExpenseField f : line.lineItemExpenseFields())
                    {
                        data.add(expenseEntity("LINE_ITEM", f, item, aspectRatios));
                    }
                }
            }
        }
    }

    /** Named after the field type, or after its label when the type is OTHER; item numbers line items. */
    private static Entity expenseEntity(String kind, ExpenseField f, Integer item, List<Double> aspectRatios)
    {
        String type = f.type() != null ? f.type().text() : "OTHER";
        String name = "OTHER".equals(type) && f.labelDetection() != null ? f.labelDetection().text() : type;
        if (item != null)
        {
            name = name + " " + item;
        }
        ExpenseDetection v = f.valueDetection();
        int page = f.pageNumber() == null ? 1 : f.pageNumber();
        return new Entity(kind, name, v != null ? v.text() : "", v != null ? confidence(v.confidence()) : 0f, page,
                v != null ? box(v.geometry(), page, aspectRatios) : null);
    }

    private static List<Block> related(Block b, RelationshipType type, Map<String, Block> byId)
    {
        return b.relationships().stream().filter(r -> r.type() == type).flatMap(r -> r.ids().stream())
                .map(byId::get).filter(x -> x != null).collect(Collectors.toList());
    }

    /** The words a block holds, joined by spaces. */
    private static String text(Block b, Map<String, Block> byId)
    {
        return related(b, RelationshipType.CHILD, byId).stream().filter(w -> w.blockType() == BlockType.WORD)
                .map(Block::text).collect(Collectors.joining(" "));
    }

    private static float confidence(Float c)
    {
        return c == null ? 0f : c;
    }

    private static Rectangle2D.Double box(Geometry g, int page, List<Double> aspectRatios)
    {
        if (g == null || g.boundingBox() == null)
        {
            return null;
        }
        BoundingBox bb = g.boundingBox();
        double ar = page <= aspectRatios.size() ? aspectRatios.get(page - 1) : 1.0;
        return new Rectangle2D.Double(bb.left(), bb.top() / ar, bb.width(), bb.height() / ar);
    }
}
