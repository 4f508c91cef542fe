/*
 * Converts between cells of a Lambert conformal conic grid and longitude/latitude in degrees, with
 * one standard parallel at lat0 so the cone constant is sinLat0. The constructor derives the
 * radians, sine and r0 that convert, convertInverse and getGeographicalWindComponents all read,
 * then computes both corners. convert maps a 1-based cell to degrees, and convertInverse applies
 * the inverse formulas and rounds to the nearest cell.
 */
package org.velrolia.meteorgram.common.aladin;

public class AladinCZLambert {

    /**
     * These are public and not final, so a constructor computes the corners from whatever values
     * they hold at that moment.
     */
    public static int GRID_WIDTH = 122;
    public static int GRID_HEIGHT = 82;

    private double theta;
    private double lon0;
    private double lat0;
    private double meshSize;
    private double earthRadius;
    private double radLon0;
    private double radLat0;
    private double sinLat0;
    private double r0;

    private LonLatPoint southWestCorner;
    private LonLatPoint northEastCorner;

    public AladinCZLambert() {
        this(17.0d, 46.244003d, 4710.621094d, 6371229);
    }

    public AladinCZLambert(double lon0, double lat0, double meshSize, double earthRadius) {
        this.lon0 = lon0;
        this.lat0 = lat0;
        this.meshSize = meshSize;
        this.earthRadius = earthRadius;
        this.radLon0 = Math.toRadians(lon0);
        this.radLat0 = Math.toRadians(lat0);
        this.sinLat0 = Math.sin(radLat0);
        // This is a scale constant in the units of earthRadius: convert divides it by the grid
        // distance times meshSize, and convertInverse divides it by meshSize.
        this.r0 =  earthRadius * Math.pow(Math.cos(radLat0),(1 - sinLat0)) * Math.pow((1 + sinLat0), sinLat0) / sinLat0;
        System.out.println("r0 = " + r0);
        System.out.println("sinLat0 = " + sinLat0);
        // This must come after r0, sinLat0 and radLon0 are set, because convert reads them.
        southWestCorner = convert(1,1);
        northEastCorner = convert(GRID_WIDTH, GRID_HEIGHT);
    }

    public LonLatPoint convert(int x, int y) {
        double distance = Math.sqrt(Math.pow(1252 - y, 2) + Math.pow(85 - x, 2)) * meshSize;
        double r = Math.pow((r0 / distance), (1.0 / sinLat0));
        double newLon = radLon0 - (Math.atan((85 - x) / (double)(1252 - y)) / sinLat0);
        double newLat = Math.asin((Math.pow(r, 2) - 1) / (Math.pow(r, 2) + 1));
        return new LonLatPoint(Math.toDegrees(newLon), Math.toDegrees(newLat));
    }


    public GridPoint convertInverse(LonLatPoint lonLat) {
        double inverseLon = Math.toRadians(lonLat.getLon());
        double inverseLat = Math.toRadians(lonLat.getLat());
        // dnij is the distance in grid cells from the point where convert's distance is zero, so
        // the same offsets give back x and y.
        double dnij = r0 / meshSize * Math.pow((1 - Math.sin(inverseLat)) / (1 + Math.sin(inverseLat)), sinLat0 / 2);
        double yy = dnij * Math.sin(sinLat0 * (inverseLon - radLon0));
        double xx = dnij * Math.cos(sinLat0 * (inverseLon - radLon0));
        int nx = (int)Math.round(yy + 85);
        int ny = (int)Math.round(1252 - xx);
        return new GridPoint(nx, ny);
    }

    public float[] getGeographicalWindComponents(LonLatPoint geoPoint, float windU, float windV) {
        // Rotates the grid-relative U/V by sinLat0 times the longitude offset from lon0; at lon0
        // both components pass through unchanged.
        double phi = sinLat0 * (Math.toRadians(geoPoint.getLon()) - radLon0);
        return new float[]{(float)(windU * Math.cos(phi) + windV * Math.sin(phi)), (float)(- windU * Math.sin(phi) + windV * Math.cos(phi))};
    }

    public static void main(String[] args) {
        AladinCZLambert conv = new AladinCZLambert(17.0d, 46.244003d, 4710.621094d, 6371229);
        System.out.println("sw: " + conv.convert(1,1));
        System.out.println("ne: " + conv.convert(122, 82));
        GridPoint p = conv.convertInverse(new LonLatPoint(14.66666666666666666, 50));
        System.out.println(p);
    }

    public LonLatPoint getSouthWestCorner() {
        return southWestCorner;
    }

    public LonLatPoint getNorthEastCorner() {
        return northEastCorner;
    }
}
