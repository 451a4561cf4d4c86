/*
 * Tests the OCR plug-in end to end against a local AWS service that this class starts once. The
 * plug-in is loaded from its built zip through the host's plug-in manager. Each test then builds
 * an OCR profile and drives either the synchronous OCR engine or the intelligent extraction
 * engine. All tests share one plug-in manager, one engine factory and two executor pools. start()
 * sets these up before any test runs, and stop() takes them down after all tests have run. Each
 * extraction waits at most 90 seconds, so a job that never finishes fails its test instead of
 * hanging it.
 */
package daltetec.amazon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.imagetrust.tc.model.object.RecognitionEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pf4j.PluginManager;
import org.pf4j.PluginState;

import awslocal.AwsLocal;
import daltetec.extract.ExternalEngine;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.ExtractionException;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.extract.OcrException;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.util.resource.DirResource;
import daltetec.util.resource.Resource;
import ocrhost.OcrHost;
import scanclient.model.index.OCRProfile;

/** The plug-in as the host loads it from its zip, against the local AWS stand-in. */
class AmazonOcrPluginTest
{
    /**
     * SNS topic ARN that every profile names for job notices; start() subscribes the textract-jobs
     * queue to this same topic, so the queue and topic in the profile belong together.
     */
    private static final String TOPIC = "arn:aws:sns:us-east-1:000000000000:textract-jobs";

    private static AwsLocal aws;
    private static PluginManager manager;
    /**
     * Engine factory loaded from inside the plug-in; every test creates its engines from it, so it
     * must be initialized in start() before use and shut down in stop() before the plug-in manager
     * stops its plug-ins.
     */
    private static ExternalEngine.Factory factory;
    /**
     * Handed to each extraction engine under the key ioBoundExecutor, while cpu below goes under
     * cpuBoundExecutor; stop() ends both with shutdownNow.
     */
    private static final ScheduledExecutorService io = Executors.newScheduledThreadPool(4);
    private static final ScheduledExecutorService cpu = Executors.newScheduledThreadPool(2);

    /**
     * Static so that start() can copy the plug-in zip into it and tests can write their own inputs
     * there for the whole class.
     */
    @TempDir
    static Path tmp;

    @BeforeAll
    static void start() throws Exception
    {
        // The local service accepts only the key pair test-key and test-secret, which profile()
        // uses by default; the authentication test relies on every other pair being refused.
        aws = new AwsLocal(0, Map.of("test-key", "test-secret")).subscribe(TOPIC, "textract-jobs").start();
        // The AWS SDK reads the aws.endpointUrl system property, so the clients built inside the
        // plug-in reach the local service; stop() clears the property again.
        System.setProperty("aws.endpointUrl", aws.url());
        // The plugin.zip system property names the built plug-in, which is copied into tmp as
        // ocr-amazon.zip and loaded from there.
        Path zip = Files.copy(Paths.get(System.getProperty("plugin.zip")), tmp.resolve("ocr-amazon.zip"));
        manager = OcrHost.loadPlugin(zip);
        factory = OcrHost.factory(manager, RecognitionEngine.TEXTRACT_AMAZON);
        // Must run before any engine is created from the factory.
        factory.initialize(new Properties());
    }

    @AfterAll
    static void stop()
    {
        // Teardown runs in the reverse order of start(): the factory first, then the plug-ins,
        // then the AWS service, then the pools.
        factory.shutdown();
        manager.stopPlugins();
        aws.close();
        io.shutdownNow();
        cpu.shutdownNow();
        System.clearProperty("aws.endpointUrl");
    }

    /**
     * Builds a profile for the given Textract API with the settings every test needs: the region,
     * the accepted keys, bucket, queue, topic, role and the intelligent, entity and OCR flags. The
     * pairs in more are set last, so they override these defaults, as the failing-job test does
     * with the bucket.
     */
    private static OCRProfile profile(String api, String... more)
    {
        Properties p = new Properties();
        p.setProperty("amazon_region", "us-east-1");
        p.setProperty("amazon_access_key_id", "test-key");
        p.setProperty("amazon_secret_key", "test-secret");
        p.setProperty("amazon_textract_api", api);
        p.setProperty("amazon_s3_bucket", "ocr-documents");
        p.setProperty("amazon_sqs_url", aws.queueUrl("textract-jobs"));
        p.setProperty("amazon_sns_topic_arn", TOPIC);
        p.setProperty("amazon_role_arn", "arn:aws:iam::000000000000:role/textract");
        p.setProperty("intelligent", "true");
        p.setProperty("includes_entities", "true");
        p.setProperty("includes_ocr", "true");
        // Steps two at a time through name, value pairs; an odd count of extra arguments makes
        // more[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2)
        {
            p.setProperty(more[i], more[i + 1]);
        }
        return new OCRProfile(p);
    }

    private static File invoice() throws Exception
    {
        // The tests expect this image to read as one page, 1000 px wide, with six lines that
        // include the invoice number 10442 and the total 42.50.
        return new File(AmazonOcrPluginTest.class.getResource("/invoice.png").toURI());
    }

    /**
     * Creates a new extraction engine for each call, with both executors, and waits up to 90
     * seconds for its result. resultsDir may be null when no files are to be saved. The engine
     * completes jobIds with the job ids it started, joined by |.
     */
    private static IntelligentExtractionResults extract(OCRProfile profile, File doc, DirResource resultsDir,
            CompletableFuture<String> jobIds) throws Exception
    {
        IntelligentExtractionEngine engine = factory.createIntelligentExtractionEngine(profile,
                Map.of("ioBoundExecutor", io, "cpuBoundExecutor", cpu));
        return engine.extractEntitiesForDocument(UUID.randomUUID().toString(), new Resource(doc),
                OcrHost.renditions(doc), resultsDir, jobIds).get(90, TimeUnit.SECONDS);
    }

    /**
     * index is zero-based, so 0 is the first page.
     */
    private static String text(IntelligentExtractionResults results, int page)
    {
        return results.getOcrResults().get(page).getOcrPage().getText();
    }

    @Test
    void hostLoadsThePluginFromItsZip()
    {
        assertEquals(PluginState.STARTED, manager.getPlugin("ocr-amazon").getPluginState());
        assertEquals("ocr-amazon", RecognitionEngine.TEXTRACT_AMAZON.getPluginId());
        // the plug-in's classes come from the zip, not from the host's class path
        assertTrue(factory.getClass().getClassLoader() != AmazonOcrPluginTest.class.getClassLoader());
    }

    @Test
    void synchronousTextDetectionOfAnImage() throws Exception
    {
        try (ExternalOcrEngine engine = factory.createExternalOcrEngine(profile("TEXT")))
        {
            OcrPageInfo info = engine.getPage(new Resource(invoice()));
            // A rotation within half a degree of zero means the invoice is read as upright.
            assertEquals(0.0, info.getImageRotation(), 0.5);
            assertEquals(1000, info.getOcrPage().getWidth());
            assertTrue(info.getOcrPage().getText().contains("Invoice Number: 10442"), info.getOcrPage().getText());
            assertEquals(6, info.getOcrPage().getLines().size());
        }
    }

    @Test
    void asynchronousTextDetection() throws Exception
    {
        // The TEXT API is text detection, which gives no entities, so the entity list is empty
        // while the OCR result still carries the page text.
        IntelligentExtractionResults results = extract(profile("TEXT"), invoice(), null, new CompletableFuture<>());
        assertEquals(1, results.getOcrResults().size());
        assertTrue(text(results, 0).contains("Total: 42.50"), text(results, 0));
        assertTrue(results.getEntityResults().get(0).getExtractionData().getEntities().isEmpty());
    }

    @Test
    void asynchronousAnalysisSavesItsResults(@TempDir Path out) throws Exception
    {
        // A FORMS analysis with includes_response set, saved into the test's own temp directory,
        // so the entities, the raw response and the OCR result each come back as readable files.
        IntelligentExtractionResults results = extract(profile("ANALYSIS", "amazon_features", "FORMS",
                "includes_response", "true"), invoice(), new DirResource(out.toFile()), new CompletableFuture<>());
        String entities = Files.readString(results.getEntityResults().get(0).getResource().getAsFile().toPath());
        assertTrue(entities.contains("\"name\":\"Invoice Number:\",\"value\":\"10442\""), entities);
        assertTrue(Files.readString(results.getRawResponses().get(0).getResource().getAsFile().toPath())
                .contains("KEY_VALUE_SET"));
        assertTrue(Files.readString(results.getOcrResults().get(0).getResource().getAsFile().toPath())
                .contains("Supplies"));
    }

    @Test
    void asynchronousExpenseOfTwoPagesWithText() throws Exception
    {
        // Writes the invoice twice into one image sequence to make a two-page TIFF;
        // prepareWriteSequence must come before the pages and endWriteSequence after them.
        File tif = tmp.resolve("two-pages.tif").toFile();
        BufferedImage page = ImageIO.read(invoice());
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(tif))
        {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(page, null, null), null);
            writer.writeToSequence(new IIOImage(page, null, null), null);
            writer.endWriteSequence();
        }
        CompletableFuture<String> jobIds = new CompletableFuture<>();
        IntelligentExtractionResults results = extract(profile("EXPENSE"), tif, null, jobIds);
        // an expense job and a text job, analysis first
        assertEquals(2, jobIds.get().split("\\|").length);
        // Keeps only the TOTAL summary entities, as page=value; one entity per page, in page
        // order, shows that pages are numbered from 1.
        List<String> totals = results.getEntityResults().get(0).getExtractionData().getEntities().stream()
                .filter(e -> e.getName().equals("TOTAL")).map(e -> e.getPage() + "=" + e.getValue())
                .collect(Collectors.toList());
        assertEquals(List.of("1=42.50", "2=42.50"), totals);
        // EXPENSE gives the entities, and includes_ocr still gives text for both pages; index 1 is
        // the second page.
        assertEquals(2, results.getOcrResults().size());
        assertTrue(text(results, 1).contains("Ink cartridge 30.00"), text(results, 1));
    }

    @Test
    void failedJobEndsInExtractionException() throws Exception
    {
        // A plain text file is sent as the document, with renditions taken from the invoice and
        // the bucket overridden. The job's failure must reach the caller as the cause of the
        // future's ExecutionException, and that cause must be an ExtractionException.
        File notAnImage = Files.writeString(tmp.resolve("notes.txt"), "no image here").toFile();
        IntelligentExtractionEngine engine = factory.createIntelligentExtractionEngine(
                profile("ANALYSIS", "amazon_features", "FORMS", "amazon_s3_bucket", "failures"),
                Map.of("ioBoundExecutor", io, "cpuBoundExecutor", cpu));
        ExecutionException e = assertThrows(ExecutionException.class, () -> engine.extractEntitiesForDocument("bad-"
                + UUID.randomUUID(), new Resource(notAnImage), OcrHost.renditions(invoice()), null).get(90, TimeUnit.SECONDS));
        assertInstanceOf(ExtractionException.class, e.getCause());
    }

    @Test
    void authenticateAcceptsGoodKeysAndRejectsBadOnes() throws Exception
    {
        // Good keys pass with no exception. A wrong secret and an unknown access key id each raise
        // OcrException, whose message carries the AWS error code.
        factory.testAuthenticate(profile("TEXT"));
        OcrException wrongSecret = assertThrows(OcrException.class,
                () -> factory.testAuthenticate(profile("TEXT", "amazon_secret_key", "wrong")));
        assertTrue(wrongSecret.getMessage().contains("InvalidSignatureException"), wrongSecret.getMessage());
        OcrException unknownKey = assertThrows(OcrException.class,
                () -> factory.testAuthenticate(profile("TEXT", "amazon_access_key_id", "nobody")));
        assertTrue(unknownKey.getMessage().contains("UnrecognizedClientException"), unknownKey.getMessage());
    }

    @Test
    void extractionEngineNeedsBothExecutors()
    {
        // Creating the engine fails at once with NullPointerException when cpuBoundExecutor is
        // missing from the map.
        assertThrows(NullPointerException.class,
                () -> factory.createIntelligentExtractionEngine(profile("TEXT"), Map.of("ioBoundExecutor", io)));
    }
}
