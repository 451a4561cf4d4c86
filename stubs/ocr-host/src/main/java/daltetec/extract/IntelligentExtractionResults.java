// Stand-in for the host's extraction results: the raw response, entity data and per-page OCR
// results of one document, each either in memory or saved as a resource with its uuid.
package daltetec.extract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.util.resource.Resource;

public class IntelligentExtractionResults
{
    private final List<Result> rawResponses;
    private final List<Result> entityResults;
    private final List<Result> ocrResults;

    private IntelligentExtractionResults(Builder b)
    {
        rawResponses = Collections.unmodifiableList(b.raw);
        entityResults = Collections.unmodifiableList(b.entities);
        ocrResults = Collections.unmodifiableList(b.ocr);
    }

    public List<Result> getRawResponses()
    {
        return rawResponses;
    }

    public List<Result> getEntityResults()
    {
        return entityResults;
    }

    public List<Result> getOcrResults()
    {
        return ocrResults;
    }

    public static class Result
    {
        Resource resource;
        String resultUuid;
        EntityExtractionData extractionData;
        OcrPage ocrPage;
        int pageNum;
        double rotation;

        public Resource getResource()
        {
            return resource;
        }

        public String getResultUuid()
        {
            return resultUuid;
        }

        public EntityExtractionData getExtractionData()
        {
            return extractionData;
        }

        public OcrPage getOcrPage()
        {
            return ocrPage;
        }

        public int getPageNum()
        {
            return pageNum;
        }

        public double getRotation()
        {
            return rotation;
        }
    }

    public static class Builder
    {
        private final List<Result> raw = new ArrayList<>();
        private final List<Result> entities = new ArrayList<>();
        private final List<Result> ocr = new ArrayList<>();

        public RawBuilder addRawResponse()
        {
            Result r = new Result();
            raw.add(r);
            return new RawBuilder(r);
        }

        public EntityBuilder addEntityResult()
        {
            Result r = new Result();
            entities.add(r);
            return new EntityBuilder(r);
        }

        public OCRBuilder addOCRResult()
        {
            Result r = new Result();
            ocr.add(r);
            return new OCRBuilder(r);
        }

        public IntelligentExtractionResults build()
        {
            return new IntelligentExtractionResults(this);
        }

        public static class RawBuilder
        {
            final Result r;

            RawBuilder(Result r)
            {
                this.r = r;
            }

            public RawBuilder setResource(Resource resource)
            {
                r.resource = resource;
                return this;
            }

            public RawBuilder setResultUuid(String uuid)
            {
                r.resultUuid = uuid;
                return this;
            }
        }

        public static class EntityBuilder extends RawBuilder
        {
            EntityBuilder(Result r)
            {
                super(r);
            }

            public EntityBuilder setExtractionData(EntityExtractionData data)
            {
                r.extractionData = data;
                return this;
            }
        }

        public static class OCRBuilder extends RawBuilder
        {
            OCRBuilder(Result r)
            {
                super(r);
            }

            public OCRBuilder setPageNum(int pageNum)
            {
                r.pageNum = pageNum;
                return this;
            }

            public OCRBuilder setRotation(double rotation)
            {
                r.rotation = rotation;
                return this;
            }

            public OCRBuilder setOcrPage(OcrPage page)
            {
                r.ocrPage = page;
                return this;
            }
        }
    }
}
