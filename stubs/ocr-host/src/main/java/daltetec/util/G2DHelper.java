// Stand-in for the host's 2D helper: maps between an upright page of width x height and an image
// of that page that rotating by angle degrees brings upright.
package daltetec.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

public class G2DHelper
{
    private final double width;
    private final double height;
    private final double widthRot;
    private final double heightRot;
    private final AffineTransform untranslateRel;

    public G2DHelper(double width, double height, double angle)
    {
        this.width = width;
        this.height = height;
        double rad = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(rad));
        double sin = Math.abs(Math.sin(rad));
        widthRot = width * cos + height * sin;
        heightRot = width * sin + height * cos;
        // image-relative -> image pixels -> rotated about the centre -> upright page pixels -> page-relative
        untranslateRel = new AffineTransform();
        untranslateRel.scale(1 / width, 1 / height);
        untranslateRel.translate(width / 2, height / 2);
        untranslateRel.rotate(rad);
        untranslateRel.translate(-widthRot / 2, -heightRot / 2);
        untranslateRel.scale(widthRot, heightRot);
    }

    /** Height of the image, the rotated page's bounding box, in pixels. */
    public double getHeightRot()
    {
        return heightRot;
    }

    /** Maps a shape in image-relative units (0..1) to page-relative units. */
    public Shape untranslateRelShape(Shape shape)
    {
        return untranslateRel.createTransformedShape(shape);
    }
}
