/*
 * Runs unit tests with no network. They cover four areas: how AmazonEngineConfig reads a profile,
 * how Converter turns Textract blocks into an OCR page, how TextractSQSConsumer starts, stops and
 * hands out job notices, and how TextractConverter names entities. Blocks are built in memory
 * through box() and block(). The SQS client is a dynamic proxy that answers every call with the
 * same two messages. Each test that calls TextractSQSConsumer.init pairs it with shutdown in a
 * finally block.
 */
package daltetec.amazon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.imagetrust.tc.model.object.RenditionInfo;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import daltetec.extract.AmazonTextractApi;
import daltetec.extract.OcrException;
import daltetec.model.extraction.EntityExtractionData.Entity;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPageInfo;
import scanclient.model.index.OCRProfile;

import software.amazon.awssdk.services.sqs.SqsAsyncClient;
import software.amazon.awssdk.services.sqs.model.Message;
import software.amazon.awssdk.services.sqs.model.ReceiveMessageResponse;
import software.amazon.awssdk.services.textract.model.AnalyzeExpenseResponse;
import software.amazon.awssdk.services.textract.model.Block;
import software.amazon.awssdk.services.textract.model.BlockType;
import software.amazon.awssdk.services.textract.model.BoundingBox;
import software.amazon.awssdk.services.textract.model.ExpenseDetection;
import software.amazon.awssdk.services.textract.model.ExpenseDocument;
import software.amazon.awssdk.services.textract.model.ExpenseField;
import software.amazon.awssdk.services.textract.model.ExpenseType;
import software.amazon.awssdk.services.textract.model.FeatureType;
import software.amazon.awssdk.services.textract.model.Geometry;
import software.amazon.awssdk.services.textract.model.GetDocumentAnalysisResponse;
import software.amazon.awssdk.services.textract.model.Point;
import software.amazon.awssdk.services.textract.model.Relationship;
import software.amazon.awssdk.services.textract.model.RelationshipType;

/** The rules the jobs rest on: profile settings, the block to page conversion, entity mapping. */
class AmazonRulesTest
{
    /**
     * Geometry with both a bounding box and a four-corner polygon, going round from the top left,
     * all as fractions 0..1 of the page; the Textract model takes floats, hence the casts.
     */
    private static Geometry box(double l, double t, double w, double h)
    {
        return Geometry.builder().boundingBox(BoundingBox.builder().left((float) l).top((float) t).width((float) w)
                .height((float) h).build()).polygon(Point.builder().x((float) l).y((float) t).build(),
                Point.builder().x((float) (l + w)).y((float) t).build(),
                Point.builder().x((float) (l + w)).y((float) (t + h)).build(),
                Point.builder().x((float) l).y((float) (t + h)).build()).build();
    }

    /**
     * Every block built here has confidence 90 and one CHILD relationship listing the given ids;
     * with no ids the relationship is still present but empty.
     */
    private static Block block(String id, BlockType type, String text, Geometry g, String... children)
    {
        return Block.builder().id(id).blockType(type).text(text).confidence(90f).geometry(g)
                .relationships(Relationship.builder().type(RelationshipType.CHILD).ids(children).build()).build();
    }

    @Test
    void profileSettings()
    {
        // Only the features and the secret key are set, so the API falls back to TEXT, and the
        // features keep the order in which they are listed.
        Properties p = new Properties();
        p.setProperty("amazon_features", "TABLES,FORMS");
        p.setProperty("amazon_secret_key", "s");
        OCRProfile profile = new OCRProfile(p);
        AmazonEngineConfig config = AmazonEngineConfig.getConfigFromProfile(profile);
        assertEquals(AmazonTextractApi.TEXT, config.getApi());
        assertArrayEquals(new FeatureType[] {FeatureType.TABLES, FeatureType.FORMS}, config.getFeatures());
        // the SQS consumer keys its clients by config: equal profiles give equal configs
        assertEquals(config, AmazonEngineConfig.getConfigFromProfile(profile));
        assertEquals(config.hashCode(), AmazonEngineConfig.getConfigFromProfile(profile).hashCode());
        // The API value must match an enum name exactly: ANALYSIS works elsewhere, but lower-case
        // analysis throws IllegalArgumentException.
        p.setProperty("amazon_textract_api", "analysis");
        assertThrows(IllegalArgumentException.class, () -> AmazonEngineConfig.getConfigFromProfile(profile));
    }

    @Test
    void blocksBecomeAnUprightPage() throws Exception
    {
        // The third word, tiny, is far lower than the others, and the asserted line text leaves it
        // out.
        List<Block> blocks = List.of(
                block("l1", BlockType.LINE, "Total 42", box(0.1, 0.1, 0.5, 0.05), "w1", "w2", "w3"),
                block("w1", BlockType.WORD, "Total", box(0.1, 0.1, 0.2, 0.05)),
                block("w2", BlockType.WORD, "42", box(0.4, 0.1, 0.2, 0.05)),
                block("w3", BlockType.WORD, "tiny", box(0.7, 0.1, 0.1, 0.005)));
        // A square page of 1000 by 1000 px at 300 dpi in both directions.
        OcrPageInfo info = Converter.convert(blocks, new RenditionInfo(1000, 1000, 300, 300));
        OcrLine line = info.getOcrPage().getLines().get(0);
        // 7 px high words are dropped; spaces are added between the words left
        assertEquals("Total 42", line.getText());
        // 0.05 of 1000 px, 80 % of it at 300 dpi is 9.6 pt, kept in half points
        assertEquals(9.5f, line.getWords().get(0).getPointSize());
        // The base line sits 80 % down the word's box: the top 0.1 plus 0.8 of the 0.05 height
        // gives 0.14.
        assertEquals(0.1 + 0.05 * 0.8, line.getWords().get(0).getBaseLine(), 1e-6);
    }

    @Test
    void pageTurnedByTheLongestLine() throws Exception
    {
        // A polygon with no bounding box, long from y 0.1 to 0.9 and only 0.05 wide; the line
        // reads top to bottom, and the page is taken as turned 90 degrees.
        Geometry down = Geometry.builder().polygon(Point.builder().x(0.5f).y(0.1f).build(),
                Point.builder().x(0.5f).y(0.9f).build(), Point.builder().x(0.45f).y(0.9f).build(),
                Point.builder().x(0.45f).y(0.1f).build()).build();
        List<Block> blocks = List.of(block("l1", BlockType.LINE, "Down", down, "w1"),
                block("w1", BlockType.WORD, "Down", down));
        OcrPageInfo info = Converter.convert(blocks, new RenditionInfo(800, 600, 300, 200));
        assertEquals(90.0, info.getImageRotation(), 1e-3);
        // After the turn, the 800 by 600 image is treated as 600 wide and 800 high.
        assertEquals(600, info.getOcrPage().getWidth());
        assertEquals(800, info.getOcrPage().getHeight());
        // 0.05 of the upright 800 px height, 80 % of it at the upright page's 300 dpi: 7.68 pt
        assertEquals(7.5f, info.getOcrPage().getLines().get(0).getWords().get(0).getPointSize());
    }

    /**
     * Sets only the secret key, so every other setting takes its default. Each call returns a new
     * config that is equal to the others, so a client registered under one call is found under
     * another.
     */
    private static AmazonEngineConfig config()
    {
        Properties p = new Properties();
        p.setProperty("amazon_secret_key", "s");
        return AmazonEngineConfig.getConfigFromProfile(new OCRProfile(p));
    }

    @Test
    void sqsConsumerStartsAgainAfterItsLastUserLeft()
    {
        // A first init and shutdown, then a second init: the consumer must work again after its
        // last user has shut it down. The argument is the cache handed to init, null here.
        TextractSQSConsumer.init(null).shutdown();
        TextractSQSConsumer consumer = TextractSQSConsumer.init(null);
        try
        {
            // cancelling queues the job's message for deletion on the consumer's scheduler
            assertTrue(consumer.cancelJobWait("job-1", config()).isCancelled());
        }
        finally
        {
            consumer.shutdown();
        }
    }

    @Test
    void otherNotificationsDoNotStopTheSqsConsumer()
    {
        // The first message is an S3 test event with no JobId; the consumer must skip it without
        // stopping, so that the SUCCEEDED notice for job-2 behind it still completes that job's
        // future with true.
        String other = "{\"Type\":\"Notification\",\"Message\":\"{\\\"Event\\\":\\\"s3:TestEvent\\\"}\"}";
        String done = "{\"Type\":\"Notification\",\"Message\":\"{\\\"JobId\\\":\\\"job-2\\\",\\\"Status\\\":\\\"SUCCEEDED\\\"}\"}";
        // Answers every SqsAsyncClient method, whatever its arguments, with an already completed
        // future holding both messages.
        SqsAsyncClient sqs = (SqsAsyncClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SqsAsyncClient.class}, (proxy, method, args) -> CompletableFuture.completedFuture(
                        ReceiveMessageResponse.builder().messages(Message.builder().body(other).build(),
                                Message.builder().body(done).build()).build()));
        ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
        TextractSQSConsumer consumer = TextractSQSConsumer.init(cache);
        try
        {
            consumer.registerSQSClient(config(), sqs);
            // The wait is registered before any poll runs, so its result can only come from the
            // poll started by the init call below.
            CompletableFuture<Boolean> job = consumer.waitForJobResponse("job-2");
            // a second user starts a poll at once, which receives both messages
            TextractSQSConsumer.init(cache).shutdown();
            // getNow(false) reads the future without waiting, so the job must already be complete
            // when the second init and shutdown return.
            assertTrue(job.getNow(false));
        }
        finally
        {
            consumer.shutdown();
        }
    }

    @Test
    void lineChildrenMustBeWords()
    {
        // Two LINE blocks that name each other as children, and then a LINE whose child l2 is not
        // in the list: both cases must raise OcrException.
        Block line = block("l1", BlockType.LINE, "x", box(0.1, 0.1, 0.5, 0.05), "l2");
        Block other = block("l2", BlockType.LINE, "x", box(0.1, 0.1, 0.5, 0.05), "l1");
        RenditionInfo ri = new RenditionInfo(1000, 1000, 300, 300);
        assertThrows(OcrException.class, () -> Converter.convert(List.of(line, other), ri));
        assertThrows(OcrException.class, () -> Converter.convert(List.of(line), ri));
    }

    @Test
    void entitiesOfTablesAndExpenses()
    {
        // The table is the first TABLE block and the cell has row 2 and column 3, so the entity is
        // named T1R2C3; its value is the text of the child word w.
        Block table = block("t", BlockType.TABLE, null, box(0, 0, 1, 1), "c");
        Block cell = Block.builder().id("c").blockType(BlockType.CELL).rowIndex(2).columnIndex(3).page(1)
                .geometry(box(0.2, 0.5, 0.1, 0.1)).relationships(Relationship.builder()
                        .type(RelationshipType.CHILD).ids("w").build()).build();
        Block word = block("w", BlockType.WORD, "7", box(0.2, 0.5, 0.1, 0.1));
        // One aspect ratio, 2.0, for page 1, so the cell's vertical values are divided by 2.
        Entity c = TextractConverter.extractEntities(GetDocumentAnalysisResponse.builder()
                .blocks(table, cell, word).build(), List.of(2.0)).getEntities().get(0);
        assertEquals("T1R2C3=7", c.getName() + "=" + c.getValue());
        // vertical values in page widths: 0.5 of a page twice as wide as high is 0.25
        assertEquals(0.25, c.getBox().y, 1e-6);

        // A field of type OTHER with a label is named after the label, Table:, instead of OTHER;
        // as a summary field it gets no item number.
        ExpenseField other = ExpenseField.builder().type(ExpenseType.builder().text("OTHER").build())
                .labelDetection(ExpenseDetection.builder().text("Table:").build())
                .valueDetection(ExpenseDetection.builder().text("12").build()).pageNumber(1).build();
        List<String> names = TextractConverter.extractEntities(AnalyzeExpenseResponse.builder()
                .expenseDocuments(ExpenseDocument.builder().summaryFields(other).build()).build(), List.of(1.0))
                .getEntities().stream().map(e -> e.getName() + "=" + e.getValue()).collect(Collectors.toList());
        assertEquals(List.of("Table:=12"), names);
    }
}
