// Stand-in for the host's entity extraction model: the named values (form fields, table cells,
// expense fields) found in a document.
package daltetec.model.extraction;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class EntityExtractionData
{
    private final List<Entity> entities = new ArrayList<>();

    public void add(Entity entity)
    {
        entities.add(entity);
    }

    public List<Entity> getEntities()
    {
        return entities;
    }

    public static class Entity
    {
        private final String type;
        private final String name;
        private final String value;
        private final float confidence;
        private final int page;
        private final Rectangle2D.Double box;

        /** page is one-based; box may be null. */
        public Entity(String type, String name, String value, float confidence, int page, Rectangle2D.Double box)
        {
            this.type = type;
            this.name = name;
            this.value = value;
            this.confidence = confidence;
            this.page = page;
            this.box = box;
        }

        public String getType()
        {
            return type;
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }

        public float getConfidence()
        {
            return confidence;
        }

        public int getPage()
        {
            return page;
        }

        public Rectangle2D.Double getBox()
        {
            return box;
        }

        @Override
        public String toString()
        {
            return type + " " + name + " = " + value + " (page " + page + ")";
        }
    }
}
