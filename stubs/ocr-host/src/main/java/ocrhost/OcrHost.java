// Stand-in for the document-capture host program: loads an OCR engine plug-in with pf4j, finds
// the factory the plug-in registered for its engine, and runs one job through it.
//
//   OcrHost PLUGIN PROFILE auth             checks the profile's keys
//   OcrHost PLUGIN PROFILE ocr IMAGE        text of one page image (synchronous)
//   OcrHost PLUGIN PROFILE extract IMAGE    entities and text of a document (asynchronous jobs)
//
// PLUGIN is the plug-in zip (or its folder), PROFILE a properties file of profile parameters;
// further key=value arguments override profile parameters. System properties go to the factory's
// initialize.
package ocrhost;

import com.imagetrust.tc.model.object.RecognitionEngine;
import com.imagetrust.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import daltetec.extract.ExternalEngine;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.util.resource.Resource;
import scanclient.model.index.OCRProfile;
import scanclient.util.ImageUtils;

public class OcrHost
{
    /** Loads and starts the plug-in at the path; its main class registers its engine on start. */
    public static PluginManager loadPlugin(Path plugin)
    {
        PluginManager manager = new DefaultPluginManager(plugin.toAbsolutePath().getParent());
        String id = manager.loadPlugin(plugin.toAbsolutePath());
        manager.startPlugin(id);
        return manager;
    }

    /** The factory of the plug-in that registered itself for the engine. */
    public static ExternalEngine.Factory factory(PluginManager manager, RecognitionEngine engine)
    {
        String id = engine.getPluginId();
        if (id == null || manager.getPlugin(id) == null)
        {
            throw new IllegalStateException("No plug-in loaded for " + engine);
        }
        return (ExternalEngine.Factory) manager.getPlugin(id).getPlugin();
    }

    /** One rendition per page of the image file (several for a multi-page TIFF). */
    public static List<RenditionInfo> renditions(File file) throws IOException
    {
        RenditionInfo first = ImageUtils.getImageSize(file);
        List<RenditionInfo> pages = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(file))
        {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            ImageReader reader = readers.next();
            reader.setInput(in);
            for (int i = 0; i < reader.getNumImages(true); i++)
            {
                pages.add(new RenditionInfo(reader.getWidth(i), reader.getHeight(i), first.getDpiX(), first.getDpiY()));
            }
            reader.dispose();
        }
        return pages;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 3)
        {
            System.err.println("usage: OcrHost PLUGIN PROFILE auth|ocr|extract [FILE] [key=value...]");
            System.exit(2);
        }
        Properties params = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args[1])))
        {
            params.load(in);
        }
        String command = args[2];
        int rest = command.equals("auth") ? 3 : 4;
        for (int i = rest; i < args.length; i++)
        {
            String[] kv = args[i].split("=", 2);
            params.setProperty(kv[0], kv.length > 1 ? kv[1] : "");
        }
        OCRProfile profile = new OCRProfile(params);

        PluginManager manager = loadPlugin(Paths.get(args[0]));
        ExternalEngine.Factory factory = factory(manager, RecognitionEngine.TEXTRACT_AMAZON);
        factory.initialize(System.getProperties());
        ScheduledExecutorService io = Executors.newScheduledThreadPool(4);
        ScheduledExecutorService cpu = Executors.newScheduledThreadPool(2);
        int status = 0;
        try
        {
            switch (command)
            {
                case "auth":
                    factory.testAuthenticate(profile);
                    System.out.println("authenticated");
                    break;
                case "ocr":
                    try (ExternalOcrEngine engine = factory.createExternalOcrEngine(profile))
                    {
                        System.out.println(engine.getPage(new Resource(new File(args[3]))).getOcrPage().getText());
                    }
                    break;
                case "extract":
                    Map<String, Object> props = new HashMap<>();
                    props.put("ioBoundExecutor", io);
                    props.put("cpuBoundExecutor", cpu);
                    File doc = new File(args[3]);
                    try (IntelligentExtractionEngine engine = factory.createIntelligentExtractionEngine(profile, props))
                    {
                        IntelligentExtractionResults results = engine.extractEntitiesForDocument(
                                UUID.randomUUID().toString(), new Resource(doc), renditions(doc), null)
                                .get(5, TimeUnit.MINUTES);
                        for (IntelligentExtractionResults.Result r : results.getEntityResults())
                        {
                            r.getExtractionData().getEntities().forEach(System.out::println);
                        }
                        for (IntelligentExtractionResults.Result r : results.getOcrResults())
                        {
                            System.out.println("--- page " + (r.getPageNum() + 1));
                            System.out.println(r.getOcrPage().getText());
                        }
                    }
                    break;
                default:
                    System.err.println("unknown command " + command);
                    status = 2;
            }
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            status = 1;
        }
        finally
        {
            factory.shutdown();
            manager.stopPlugins();
            io.shutdownNow();
            cpu.shutdownNow();
        }
        System.exit(status);
    }
}
