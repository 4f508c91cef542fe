/*
 * Resolves user positions to named places and model grid points, using a place database and an
 * area-name table. Area names are parsed once from a raw text resource into a static map under
 * initLock. Places come from a zipped raw resource that loadPlaces writes into the database
 * through PlaceDao. Each database access opens a fresh DAO inside queryLock, so queries run one at
 * a time. observeUserLocation chains a precise fix, IP location, saved location and a fixed
 * default into one position, then resolves it to a UserLocation off the main thread.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.location.Location;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipInputStream;

import org.velrolia.lib.LocationPermissions;
import org.velrolia.meteorgram.common.Diacritics;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.ProcessNames;
import org.velrolia.meteorgram.common.aladin.GridPoint;
import org.velrolia.meteorgram.common.aladin.LambertConformalProjection;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

public class PlacesSearchService {
    private static PlacesSearchService instance;

    AppState state;
    LocationService locationProvider;
    Context context;
    /**
     * Static, so queries are serialized across every instance, not just one.
     */
    static Object queryLock = new Object();
    static Object initLock = new Object();
    /**
     * Maps an area code to its area name, filled by readAreaNames and shared by all instances.
     */
    static private Map areaNames;

    protected static LambertConformalProjection gridConverter = new LambertConformalProjection();
    /**
     * Inclusive lon/lat box that findNearestPlace clamps positions into.
     */
    public static LonLatPoint boundsMin = new LonLatPoint(11.98, 48.40);
    public static LonLatPoint boundsMax = new LonLatPoint(19.78, 51.05);

    public static boolean isInBounds(LonLatPoint pos) {
        return  pos.getLon() >= boundsMin.getLon() && pos.getLon() <= boundsMax.getLon() &&
                pos.getLat() >= boundsMin.getLat() && pos.getLat() <= boundsMax.getLat();
    }

    /**
     * The exception message includes the process and thread names when init() has not run in this
     * process.
     */
    public static PlacesSearchService getInstance() {
        if (instance == null){
            String processName = ProcessNames.getCurrentProcessName();
            String threadName = Thread.currentThread().getName();
            throw new IllegalStateException("PlacesSearchService not initialized. process=" + processName + ", thread=" + threadName);
        }
        return instance;
    }

    /**
     * Squared Euclidean distance in raw degrees, with no latitude scaling and no square root,
     * which leaves the ordering unchanged. For a location at lon 14, lat 50 and a place at 14.1,
     * 50.2 it is 0.04 + 0.01 = 0.05.
     */
    class PlaceDistance implements Comparable {
        PlaceTO place;
        double distanceSquared;

        PlaceDistance(PlaceTO place, LonLatPoint location) {
            this.place = place;
            distanceSquared =
                    (location.getLat() - place.latitude) * (location.getLat() - place.latitude) +
                    (location.getLon() - place.longitude) * (location.getLon() - place.longitude);
        }

        public int compareByDistance(PlaceDistance another) {
            return Double.compare(this.distanceSquared, another.distanceSquared);
        }

        @Override
        public int compareTo(Object another) {
            return compareByDistance((PlaceDistance) another);
        }
    }

    interface PlaceQuery {
        Object query(PlaceDao dao);
    }

    private PlacesSearchService(AppState state, LocationService locationProvider, Context context) {
        this.state = state;
        this.context = context;
        this.locationProvider = locationProvider;
        // The lock makes concurrent constructions parse the areas file only once.
        synchronized (initLock) {
            if (areaNames == null) {
                try {
                    InputStream in_s = context.getResources().openRawResource(R.raw.areas);
                    areaNames = readAreaNames(in_s);
                    in_s.close();
                } catch (IOException e) {
                    throw new RuntimeException("Error while reading areas file");
                }
            }
        }
    }

    public static void init(AppState state, LocationService locationProvider, Context context){
        instance = new PlacesSearchService(state, locationProvider, context);
    }

    /**
     * The DAO is opened and closed within the lock, and the finally block closes it even when the
     * query throws.
     */
    private Object runQuery(PlaceQuery query) {
        PlaceDao placeDao = new PlaceDao(context);
        synchronized (queryLock) {
            placeDao.open();
            try {
                return query.query(placeDao);
            } finally {
                placeDao.close();
            }
        }
    }

    /**
     * Lazy and with no scheduler of its own; callers choose the thread by subscribing.
     */
    public Single resolveLocationAsync(LonLatPoint location) {
        return Single.fromCallable(() -> resolveUserLocation(location));
    }

    public Single observeUserLocation(LocationService.LocationOptions options) {
        // IP based location, falling back to the saved location and then to the default one
        Single ipLocation = locationProvider.ipLocation().subscribeOn(Schedulers.io())
                .doOnError(ex -> {
                }).onErrorResumeNext(
                        locationProvider.savedLocation().map(l -> new LonLatPoint((Location) l)).toSingle()
                ).onErrorReturn(err -> LocationService.PRAGUE_CENTER);
        // With location permission, a failed or empty precise fix falls through to the IP chain.
        // Without it, the IP chain is used directly.
        Single preciseLocation = LocationPermissions.hasLocationPermission(context) ?
                locationProvider.getLocation(10, 10)
                        .onErrorComplete().switchIfEmpty(ipLocation) :
                ipLocation;
        // Place lookup hits the database, so resolution is moved to the io scheduler.
        return preciseLocation.flatMap(pos -> {
            Objects.toString(pos);
            return resolveLocationAsync((LonLatPoint) pos).subscribeOn(Schedulers.io());
        });
    }

    /**
     * Positions outside the provider's bounds move to the nearest place, or to the fixed default
     * when no place is available. Before the database is ready the nearest place is null, and the
     * location keeps the generic current-location label with no area name.
     */
    public UserLocation resolveUserLocation(LonLatPoint debugRequestedLocation) {
        PlaceTO nearestPlace = findNearestPlace(debugRequestedLocation);
        LonLatPoint location = debugRequestedLocation;
        if (!locationProvider.isInBounds(location)) {
            if (nearestPlace != null) {
                location = new LonLatPoint(nearestPlace.longitude, nearestPlace.latitude);
            } else {
                location = LocationService.PRAGUE_CENTER;
            }
        }
        GridPoint gridPoint = gridConverter.lonLatToPixel(location);
        String locationName = context.getText(R.string.currentLocation).toString();
        String areaName = null;
        if (nearestPlace != null) {
            locationName = nearestPlace.name;
            areaName = nearestPlace.areaName;
        }
        return new UserLocation(location, gridPoint, locationName, areaName, null, true);
    }

    /**
     * readyFlag is raised for the whole import, so findNearestPlace returns null meanwhile;
     * databaseReady is set only after replaceAll finishes. Only the first zip entry is read, and
     * the work runs on the computation scheduler once subscribed.
     */
    public Completable loadPlaces() {
        return Completable.fromAction(() -> {
            state.readyFlag = true;
            ZipInputStream in_s = new ZipInputStream(
                    context.getResources().openRawResource(R.raw.places));
            try {
                in_s.getNextEntry();
                List<PlaceTO> places = readPlaces(in_s);
                runQuery(dao -> {
                    dao.replaceAll(places);
                    return null;
                });
                state.readyFlag = false;
                state.databaseReady = true;
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            } finally {
                in_s.close();
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Each line "a,b;Name" maps both a and b to Name. A line without exactly two ';'-separated
     * columns is skipped, and a repeated code keeps its last name.
     */
    public Map readAreaNames(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "utf8"));
        Map map = new HashMap();
        String line;
        while ((line = br.readLine()) != null) {
            String[] cols = line.split(";");
            if (cols.length != 2) {
                continue;
            }
            String cities = cols[0];
            String name = cols[1];
            String[] cityNames = cities.split(",");
            for (String cityName : cityNames) {
                map.put(cityName, name);
            }
        }
        return map;
    }

    /**
     * Each line is "name;latitude;longitude;areaCode", with latitude before longitude. A line with
     * fewer than four columns throws ArrayIndexOutOfBoundsException, and a non-numeric coordinate
     * throws NumberFormatException. Every place is typed CITY with a diacritics-normalized search
     * name.
     */
    public List<PlaceTO> readPlaces(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "utf8"));
        List<PlaceTO> results = new ArrayList<>();
        String line;
        while ((line = br.readLine()) != null) {
            String[] cols = line.split(";");
            String name = cols[0];
            float latitude = Float.parseFloat(cols[1]);
            float longitude = Float.parseFloat(cols[2]);
            String areaCode = cols[3];

            PlaceTO place = new PlaceTO();
            place.latitude = latitude;
            place.longitude = longitude;
            place.name = name;
            place.areaCode = areaCode;
            place.searchName = Diacritics.normalize(name);
            place.placeType = PlaceTO.PlaceType.CITY;
            results.add(place);
        }
        return results;
    }

    public UserLocation toUserLocation(PlaceTO place) {
        LonLatPoint location = new LonLatPoint(place.longitude, place.latitude);
        GridPoint gridPoint = gridConverter.lonLatToPixel(location);
        return new UserLocation(location, gridPoint, place.name, place.areaName, place.placeType, false);
    }

    /**
     * Returns null while an import runs or before the database is ready. The position is clamped
     * into the static bounds first, so latitude 52 is searched at 51.05.
     */
    public PlaceTO findNearestPlace(LonLatPoint location) {
        if (state.readyFlag || !state.databaseReady) {
            return null;
        }
        double lat = location.getLat();
        double lon = location.getLon();
        if (lat < boundsMin.getLat()) {
            lat = boundsMin.getLat();
        } else if (lat > boundsMax.getLat()) {
            lat = boundsMax.getLat();
        }
        if (lon < boundsMin.getLon()) {
            lon = boundsMin.getLon();
        } else if (lon > boundsMax.getLon()) {
            lon = boundsMax.getLon();
        }
        location = new LonLatPoint(lon, lat);

        // widen the search box until some place is found
        List<PlaceTO> places;
        // Box half-widths grow 0.05, 0.10, 0.15 degrees and so on, and the loop repeats until the
        // query returns at least one place.
        double selectionScale = 0;
        do {
            selectionScale += 0.05;
            final LonLatPoint location1 = new LonLatPoint(location.getLon() - selectionScale, location.getLat() - selectionScale);
            final LonLatPoint location2 = new LonLatPoint(location.getLon() + selectionScale, location.getLat() + selectionScale);
            places = (List<PlaceTO>) runQuery(new PlaceQuery() {
                @Override
                public Object query(PlaceDao dao) {
                    return dao.findInBounds(location1, location2);
                }
            });
        } while (places.isEmpty());

        List distances = new ArrayList<>();
        for (PlaceTO place: places) {
            distances.add(new PlaceDistance(place, location));
        }
        // Ascending by squared distance, so index 0 is the closest candidate.
        Collections.sort(distances);
        PlaceTO closest = ((PlaceDistance) distances.get(0)).place;
        // The area name is written into the returned place; it is null for a code not in the
        // table.
        closest.areaName = (String) areaNames.get(closest.areaCode);
        return closest;
    }

    /**
     * Each matched place gets its area name filled in from the static table.
     */
    public List<PlaceTO> searchPlaces(final String name) {
        List<PlaceTO> list = (List<PlaceTO>) runQuery(new PlaceQuery() {
            @Override
            public Object query(PlaceDao dao) {
                return dao.searchByPrefix(name);
            }
        });
        for (PlaceTO place: list) {
            place.areaName = (String) areaNames.get(place.areaCode);
        }
        return list;
    }

}
