// Stand-in for the host's geometry: a plane vector.
package daltetec.geom;

public class Vector2D
{
    private final double x;
    private final double y;

    public Vector2D(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getLength()
    {
        return Math.hypot(x, y);
    }

    /** Angle from the x axis in radians, positive towards y (downwards on a page). */
    public double getAngle()
    {
        return Math.atan2(y, x);
    }
}
