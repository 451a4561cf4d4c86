// Stand-in for the host's 2D helpers.
package daltetec.util;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

public final class G2DUtils
{
    private G2DUtils()
    {
    }

    /** The multiple of 90 degrees nearest to the angle, in 0..270. */
    public static int getOrientation(double angle)
    {
        int rot = (int) (Math.round(angle / 90.0) * 90) % 360;
        return rot < 0 ? rot + 360 : rot;
    }

    /** A closed outline through the points in order. */
    public static Path2D toPath(List<? extends Point2D> points)
    {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < points.size(); i++)
        {
            Point2D p = points.get(i);
            if (i == 0)
            {
                path.moveTo(p.getX(), p.getY());
            }
            else
            {
                path.lineTo(p.getX(), p.getY());
            }
        }
        path.closePath();
        return path;
    }
}
