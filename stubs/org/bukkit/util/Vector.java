// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.util;

/** Stand-in for the Paper API: a 3D vector. */
public class Vector {

    private final double x;
    private final double y;
    private final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
