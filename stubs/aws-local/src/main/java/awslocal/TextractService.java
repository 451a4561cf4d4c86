// Stand-in for Amazon Textract, served by AwsLocal: synchronous DetectDocumentText and
// AnalyzeExpense, and the asynchronous text detection, document analysis and expense analysis
// jobs, which read their document from the local S3 objects, publish their completion to the SNS
// topic of the request's notification channel, and hand their results out in pages. The results
// come from the image itself, read by Ocr.
package awslocal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import awslocal.AwsLocal.AwsError;

class TextractService implements AutoCloseable
{
    private final AwsLocal aws;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "textract-job");
        t.setDaemon(true);
        return t;
    });

    private static final class Job
    {
        final String id = UUID.randomUUID().toString();
        volatile String status = "IN_PROGRESS";
        volatile String statusMessage;
        volatile JsonArray items;
        volatile int pages;
    }

    TextractService(AwsLocal aws)
    {
        this.aws = aws;
    }

    JsonObject call(String op, JsonObject req) throws AwsError
    {
        switch (op)
        {
            case "DetectDocumentText":
            {
                List<Ocr.Page> pages = Ocr.read(documentBytes(req));
                JsonObject resp = metadata(pages.size());
                resp.add("Blocks", Ocr.blocks(pages, false));
                return resp;
            }
            case "AnalyzeExpense":
            {
                List<Ocr.Page> pages = Ocr.read(documentBytes(req));
                JsonObject resp = metadata(pages.size());
                resp.add("ExpenseDocuments", Ocr.expenses(pages));
                return resp;
            }
            case "StartDocumentTextDetection":
                return start(req, op, pages -> Ocr.blocks(pages, false));
            case "StartDocumentAnalysis":
                JsonArray features = req.has("FeatureTypes") ? req.getAsJsonArray("FeatureTypes") : new JsonArray();
                if (features.isEmpty())
                {
                    throw new AwsError("InvalidParameterException", "FeatureTypes must name at least one feature");
                }
                boolean forms = features.contains(new com.google.gson.JsonPrimitive("FORMS"));
                // TABLES and other feature types are accepted but, unlike in Textract, give no
                // TABLE, CELL or other blocks of their own.
                return start(req, op, pages -> Ocr.blocks(pages, forms));
            case "StartExpenseAnalysis":
                return start(req, op, Ocr::expenses);
            case "GetDocumentTextDetection":
            case "GetDocumentAnalysis":
                return get(req, "Blocks", 1000);
            case "GetExpenseAnalysis":
                return get(req, "ExpenseDocuments", 20);
            default:
                throw new AwsError("InvalidAction", op + " is not served");
        }
    }

    private static byte[] documentBytes(JsonObject req) throws AwsError
    {
        JsonObject doc = req.has("Document") ? req.getAsJsonObject("Document") : null;
        // Textract also accepts a Document naming an S3Object; only inline Bytes are read here,
        // and an S3Object is rejected.
        if (doc == null || !doc.has("Bytes"))
        {
            throw new AwsError("InvalidParameterException", "Request has invalid parameters");
        }
        return Base64.getDecoder().decode(doc.get("Bytes").getAsString());
    }

    private JsonObject start(JsonObject req, String api, Function<List<Ocr.Page>, JsonArray> analyse) throws AwsError
    {
        JsonObject s3 = req.has("DocumentLocation") ? req.getAsJsonObject("DocumentLocation").getAsJsonObject("S3Object") : null;
        String bucket = s3 != null && s3.has("Bucket") ? s3.get("Bucket").getAsString() : null;
        String name = s3 != null && s3.has("Name") ? s3.get("Name").getAsString() : null;
        byte[] document = aws.objects.get(bucket + "/" + name);
        if (document == null)
        {
            throw new AwsError("InvalidS3ObjectException", "Unable to get object metadata from S3. Check object key, region and/or access permissions.");
        }
        JsonObject channel = req.has("NotificationChannel") ? req.getAsJsonObject("NotificationChannel") : null;
        String topic = channel != null && channel.has("SNSTopicArn") ? channel.get("SNSTopicArn").getAsString() : null;
        // Textract runs a job without publishing when NotificationChannel is absent; here the
        // channel is required.
        if (channel == null || !channel.has("RoleArn") || !aws.hasTopic(topic))
        {
            throw new AwsError("InvalidParameterException", "The notification channel needs a known SNS topic and a role");
        }
        // ClientRequestToken is ignored, so repeating a request starts a new job instead of
        // returning the first JobId as Textract does.
        Job job = new Job();
        jobs.put(job.id, job);
        String tag = req.has("JobTag") ? req.get("JobTag").getAsString() : null;
        workers.execute(() -> {
            try
            {
                List<Ocr.Page> pages = Ocr.read(document);
                job.items = analyse.apply(pages);
                job.pages = pages.size();
                job.status = "SUCCEEDED";
            }
            catch (AwsError e)
            {
                job.statusMessage = e.getMessage();
                job.status = "FAILED";
            }
            JsonObject note = new JsonObject();
            note.addProperty("JobId", job.id);
            note.addProperty("Status", job.status);
            note.addProperty("API", api);
            note.addProperty("JobTag", tag);
            note.addProperty("Timestamp", System.currentTimeMillis());
            JsonObject location = new JsonObject();
            location.addProperty("S3ObjectName", name);
            location.addProperty("S3Bucket", bucket);
            note.add("DocumentLocation", location);
            aws.publish(topic, note.toString());
        });
        JsonObject resp = new JsonObject();
        resp.addProperty("JobId", job.id);
        return resp;
    }

    private JsonObject get(JsonObject req, String field, int defaultMax) throws AwsError
    {
        Job job = req.has("JobId") ? jobs.get(req.get("JobId").getAsString()) : null;
        if (job == null)
        {
            throw new AwsError("InvalidJobIdException", "An invalid job identifier was passed.");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("JobStatus", job.status);
        if ("FAILED".equals(job.status))
        {
            resp.addProperty("StatusMessage", job.statusMessage);
        }
        if (!"SUCCEEDED".equals(job.status))
        {
            return resp;
        }
        // MaxResults is used as given, while Textract returns at most 1000 blocks or 20 expense
        // documents a call.
        int max = req.has("MaxResults") ? req.get("MaxResults").getAsInt() : defaultMax;
        int from;
        try
        {
            from = req.has("NextToken") ? Integer.parseInt(req.get("NextToken").getAsString()) : 0;
        }
        catch (NumberFormatException e)
        {
            throw new AwsError("InvalidParameterException", "NextToken is not valid");
        }
        JsonArray slice = new JsonArray();
        int to = Math.min(job.items.size(), from + max);
        for (int i = from; i < to; i++)
        {
            slice.add(job.items.get(i));
        }
        resp.add("DocumentMetadata", metadata(job.pages).get("DocumentMetadata"));
        resp.add(field, slice);
        if (to < job.items.size())
        {
            // Textract's tokens are opaque; here the token is the index of the next item.
            resp.addProperty("NextToken", String.valueOf(to));
        }
        return resp;
    }

    private static JsonObject metadata(int pages)
    {
        JsonObject meta = new JsonObject();
        meta.addProperty("Pages", pages);
        JsonObject resp = new JsonObject();
        resp.add("DocumentMetadata", meta);
        return resp;
    }

    @Override
    public void close()
    {
        workers.shutdownNow();
    }
}
