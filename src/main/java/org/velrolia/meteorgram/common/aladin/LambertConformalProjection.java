/*
 * Maps grid pixels to longitude/latitude and back with a spherical Lambert conformal conic
 * projection whose cone constant is the sine of the origin latitude; the two methods invert each
 * other up to rounding. The constructor must set the derived constants before it calls
 * pixelToLonLat for the two corner points.
 */
package org.velrolia.meteorgram.common.aladin;

public class LambertConformalProjection {
    /**
     * Read by the constructor when it computes the lower-right corner, so a change affects only
     * instances created afterwards.
     */
    public static int referenceX = 122;
    public static int referenceY = 82;
    private double originLon;
    private double originLat;
    private double pixelSize;
    private double earthRadius;

    private double centralMeridian;
    private double originLatRad;
    private double coneConstant;
    private double originRadius;

    private LonLatPoint topLeftPoint;
    private LonLatPoint bottomRightPoint;

    public LambertConformalProjection() {
        this(17, 46.244003, 4710.621094, 6371229);
    }

    // The pole lies at grid position (85, 1252).
    public LonLatPoint pixelToLonLat(int x, int y) {
        // Distance from the pole position in pixels, scaled to the same length unit as
        // originRadius; t then equals tan(45° + lat/2), and (t²−1)/(t²+1) recovers sin(lat).
        double r = Math.sqrt(Math.pow(1252 - y, 2) + Math.pow(85 - x, 2)) * pixelSize;
        double t = Math.pow(originRadius / r, 1 / coneConstant);
        double lon = centralMeridian - Math.atan((85.0 - x) / (1252.0 - y)) / coneConstant;
        double lat = Math.asin((Math.pow(t, 2) - 1) / (Math.pow(t, 2) + 1));
        return new LonLatPoint(Math.toDegrees(lon), Math.toDegrees(lat));
    }

    public GridPoint lonLatToPixel(LonLatPoint lonLat) {
        double lon = Math.toRadians(lonLat.getLon());
        double lat = Math.toRadians(lonLat.getLat());
        // At latitude 0 the ratio term is 1, so r is originRadius/pixelSize, which makes
        // originRadius the cone radius of the equator. For a longitude equal to the central
        // meridian, x comes out as exactly 85 and y as 1252 minus r.
        double r = originRadius / pixelSize * Math.pow((1 - Math.sin(lat)) / (1 + Math.sin(lat)), coneConstant / 2);
        double x10 = r * Math.sin(coneConstant * (lon - centralMeridian));
        double y10 = r * Math.cos(coneConstant * (lon - centralMeridian));
        int x = (int) Math.round(x10 + 85.0);
        int y = (int) Math.round(1252.0 - y10);
        return new GridPoint(x, y);
    }

    public LambertConformalProjection(double originLon, double originLat, double pixelSize, double earthRadius) {
        this.originLon = originLon;
        this.originLat = originLat;
        this.pixelSize = pixelSize;
        this.earthRadius = earthRadius;

        centralMeridian = Math.toRadians(originLon);
        originLatRad = Math.toRadians(originLat);
        coneConstant = Math.sin(originLatRad);
        originRadius = earthRadius * Math.pow(Math.cos(originLatRad), 1 - coneConstant) * Math.pow(1 + coneConstant, coneConstant) / coneConstant;

        System.out.println("r0 = " + originRadius);
        System.out.println("sinLat0 = " + coneConstant);
        topLeftPoint = pixelToLonLat(1, 1);
        bottomRightPoint = pixelToLonLat(referenceX, referenceY);
    }
}
