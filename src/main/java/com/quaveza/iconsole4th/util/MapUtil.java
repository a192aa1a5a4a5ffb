/*
 * Fetches a walking route from the Google Directions web service and decodes its encoded polylines
 * into path points, each with a distance along the route and a bearing. It then asks the elevation
 * service for samples along the route and stretches their distances to fit the route length. As a
 * runner's distance comes in, it finds the matching segment, places a position on it and builds
 * the trace drawn since the last report. It also requests static route images, street-view images
 * and geocoder lookups. Results come back on OkHttp or AsyncTask threads and reach the listener
 * through a main-looper Handler. Position and street-view calls read mPathPoints, so getDirection
 * or setPathPoints must fill it first; with too few points they return without a callback.
 */
package com.quaveza.iconsole4th.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.db.model.Path;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {

    /**
     * One client serves every request and is limited to HTTP/1.1; enqueue runs each callback on an
     * OkHttp worker thread, not on the main thread.
     */
    private OkHttpClient mHttpClient;
    private Context mAppContext;
    /**
     * Bound to the context's main looper; every listener callback is posted through it, so
     * listener code runs on the main thread even though responses arrive on worker threads.
     */
    private Handler mHandler;
    /**
     * Holds origin, the caller's waypoints and destination, in that order, after getDirection;
     * after setPathPoints it holds only the first and last path point.
     */
    private ArrayList<LatLng> mWaypoints = new ArrayList<>();
    /**
     * Route points in travel order; each holds its cumulative straight-line distance in meters
     * from the first point and its bearing toward the next point.
     */
    private ArrayList<PathPoint> mPathPoints = new ArrayList<>();
    /**
     * Route length in meters; getDirection and setPathPoints reset it and it is set again once a
     * route is known.
     */
    private double mTotalDistanceInMeter;
    private ArrayList<ElevationPoint> mElevationPoints = new ArrayList<>();
    private MapUtilListener mListener = null;
    /**
     * The literal is a float widened to double, so the threshold is very close to, but not
     * exactly, 33.3 meters.
     */
    private static final double MIN_UPDATE_DISTANCE = 33.3f;
    /**
     * Route distance in meters at which the last non-empty trace was sent; it returns to 0 when
     * the reported distance falls below it.
     */
    private double mLastUpdateDistance = 0;

    public MapUtil(Context context, MapUtilListener listener) {
        mHttpClient = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1)).build();
        mAppContext = context;
        mListener = listener;
        // getMainLooper ties callbacks to the main thread whatever thread builds this object.
        mHandler = new Handler(mAppContext.getMainLooper());
    }

    /**
     * Replaces the lists instead of clearing them, so lists already handed out by getWaypoints or
     * getElevationPoints keep their old contents; total distance and mLastUpdateDistance are left
     * as they are.
     */
    public void clear() {
        mWaypoints = new ArrayList<>();
        mPathPoints = new ArrayList<>();
        mElevationPoints = new ArrayList<>();
    }

    // 解析 polyline 字串
    private List<PathPoint> decodePolylines(String poly) {
        // Reads an encoded polyline: each value is a run of 5-bit chunks stored as characters
        // offset by 63, and each point is a latitude delta followed by a longitude delta from the
        // previous point.
        int len = poly.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        List<PathPoint> points = new ArrayList<>();

        // One pass reads one latitude and one longitude; a string that ends partway through a pair
        // makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int shift = 0;
            int result = 0;
            while (true) {
                // Subtracting 63 gives a 6-bit chunk: the low five bits are data, placed at
                // increasing shifts, and bit 0x20 set means another chunk follows.
                int b = poly.charAt(index++) - 0x3f;
                result |= (b & 0x1f) << shift;
                shift += 5;
                if (b < 0x20) {
                    break;
                }
            }
            // The low bit carries the sign: result 4 gives 4 >> 1 = 2, while result 3 gives ~(3 >>
            // 1) = ~1 = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Coordinates are running sums of deltas, so every point depends on all earlier values
            // in the same string.
            lat += dlat;

            shift = 0;
            result = 0;
            while (true) {
                int b = poly.charAt(index++) - 0x3f;
                result |= (b & 0x1f) << shift;
                shift += 5;
                if (b < 0x20) {
                    break;
                }
            }
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Values are in units of 1e-5 degree, so an accumulated lat of 2503300 becomes 25.033.
            LatLng latLng = new LatLng((double) lat / 1E5, (double) lng / 1E5);
            // Only the position is set here; distance and bearing are filled in later by
            // handlePathResult.
            PathPoint pathPoint = new PathPoint();
            pathPoint.setLatLng(latLng);
            points.add(pathPoint);
        }
        return points;
    }

    // 發 API 取路線
    public void getDirection(final LatLng originLoc, final LatLng destLoc,
                             final List<LatLng> waypoints, int provider) {
        // Clears the previous route in place, but leaves the elevation points, which
        // handleElevationPoint replaces once the new samples arrive.
        mPathPoints.clear();
        mTotalDistanceInMeter = 0;
        mWaypoints.clear();
        mWaypoints.add(originLoc);
        mWaypoints.addAll(waypoints);
        mWaypoints.add(destLoc);
        // Provider 0 uses the Google endpoint; any other value goes to getDirectionAMap.
        if (provider == 0) {
            getDirectionGoogleMap(originLoc, destLoc, waypoints);
        } else {
            getDirectionAMap(originLoc, destLoc, waypoints);
        }
    }

    private void getDirectionGoogleMap(final LatLng originLoc, final LatLng destLoc,
                                       List<LatLng> waypoints) {
        // Stays null when there are no waypoints, so the waypoints parameter is left off;
        // otherwise it starts with the optimize flag and appends each waypoint as "|lat,lng".
        String waypointStr = null;
        for (LatLng latLng : waypoints) {
            if (waypointStr == null) {
                waypointStr = "optimize:true|";
            }
            // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale; %f
            // writes six decimals.
            waypointStr = String.format(Locale.ENGLISH, "%s|%f,%f", waypointStr, latLng.latitude,
                    latLng.longitude);
        }

        HttpUrl.Builder builder = HttpUrl.parse("https://maps.googleapis.com/maps/api/directions/json").newBuilder();
        builder.addQueryParameter("key", mAppContext.getString(R.string.google_maps_key)).
                addQueryParameter("origin",
                        String.format(Locale.ENGLISH, "%f,%f", originLoc.latitude, originLoc.longitude)).
                addQueryParameter("destination",
                        String.format(Locale.ENGLISH, "%f,%f", destLoc.latitude, destLoc.longitude)).
                addQueryParameter("mode", "walking").addQueryParameter("sensor", "false");
        if (waypointStr != null) {
            builder.addQueryParameter("waypoints", waypointStr);
        }
        HttpUrl requestUrl = builder.build();
        Request request = new Request.Builder().url(requestUrl).get().build();
        // Asynchronous: getDirection returns at once and the listener hears about the route only
        // from one of these callbacks.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reported the way a response without a route is: 0 km and no points.
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetDirectionPath(0.0, new ArrayList<LatLng>());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // handlePathResult fills mPathPoints and starts the elevation request before the
                // listener is told about the route.
                String respJson = response.body().string();
                double totalDistance = handlePathResult(respJson, originLoc, destLoc);
                if (mListener != null) {
                    // A fresh list of positions is built so the listener gets a snapshot, not the
                    // live path list.
                    final List<LatLng> points = new ArrayList<>();
                    for (PathPoint pathPoint : mPathPoints) {
                        points.add(pathPoint.getLatLng());
                    }
                    mTotalDistanceInMeter = totalDistance;
                    // Listener receives kilometers, e.g. 2350 m becomes 2.35, while
                    // getTotalDistance returns meters.
                    final double totalDistanceInKm = mTotalDistanceInMeter / 1000;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetDirectionPath(totalDistanceInKm, points);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the first route only and only when status is "ok" in any case; returns 0 for any other
     * status, no routes, no legs or a JSON error. Points decoded before a JSON error stay in
     * mPathPoints.
     */
    private double handlePathResult(String respJson, final LatLng originLoc, final LatLng destLoc) {
        double totalDistance = 0;
        try {
            JSONObject respObj = new JSONObject(respJson);
            if (respObj.getString("status").equalsIgnoreCase("ok")) {
                JSONArray routes = respObj.getJSONArray("routes");
                if (routes.length() > 0) {
                    JSONObject route = routes.getJSONObject(0);
                    JSONArray legs = route.getJSONArray("legs");
                    if (legs.length() > 0) {
                        ArrayList<LatLng> waypoints = new ArrayList<>();
                        // Steps of all legs are appended in order, so legs between waypoints join
                        // into one continuous point list.
                        for (int i = 0; i < legs.length(); i++) {
                            JSONObject leg = legs.getJSONObject(i);
                            JSONArray steps = leg.getJSONArray("steps");
                            int stepSize = steps.length();
                            for (int j = 0; j < stepSize; j++) {
                                JSONObject step = steps.getJSONObject(j);
                                JSONObject poly = step.getJSONObject("polyline");
                                String encodedPoly = poly.getString("points");
                                List<PathPoint> stepPoints = decodePolylines(encodedPoly);
                                mPathPoints.addAll(stepPoints);
                                // Both indexes start at 0, so only the very first step is skipped;
                                // the first point of every other step becomes an elevation
                                // waypoint, and the origin is added separately.
                                if ((i + j) != 0) {
                                    waypoints.add(stepPoints.get(0).getLatLng());
                                }
                            }
                        }

                        // 測量起點到每個點的距離
                        int size = mPathPoints.size();
                        // The first point is the zero mark; later distances are sums along the
                        // points.
                        mPathPoints.get(0).setDistance(0);
                        if (size >= 2) {
                            double distanceSum = 0.0;
                            double distance;
                            // Each point but the last stores the bearing to the next, and the next
                            // point stores the running sum; e.g. gaps of 100 m and 50 m give
                            // distances 0, 100 and 150 and a total of 150.
                            for (int i = 0 ;i < size ;i++) {
                                LatLng point = mPathPoints.get(i).getLatLng();
                                if (i == size - 1 && size != 1) {
                                    // The last point has no next point, so it takes the bearing
                                    // from the previous point and keeps the heading of the final
                                    // segment.
                                    double degree = calculateBearing(mPathPoints.get(i - 1).getLatLng(),
                                            point);
                                    mPathPoints.get(i).setDegree(degree);
                                    continue;
                                }
                                LatLng ahead = mPathPoints.get(i + 1).getLatLng();
                                // 要使用累加進行距離測量，因為某兩點的直線距離小於路線距離(例如咖哩彎)
                                distance = calculateDistance(point, ahead);
                                distanceSum += distance;
                                mPathPoints.get(i + 1).setDistance(distanceSum);
                                double degree = calculateBearing(point, ahead);
                                mPathPoints.get(i).setDegree(degree);

                            }
                            // With a single point the loop does not run and the total stays 0.
                            totalDistance = distanceSum;
                        }
                        // 取海拔 samples
                        int samples = (int) (totalDistance / 1000 * 10);
                        if (samples > 100) {
                            samples = 100;
                        }
                        // At least the two ends are sampled: 0 samples are refused, and 1 gives
                        // no length to scale the elevation distances by.
                        if (samples < 2) {
                            samples = 2;
                        }
                        // Sampling follows origin, the collected step starts and destination, not
                        // the full decoded polyline.
                        getElevationPoints(originLoc, destLoc, waypoints, samples);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalDistance;
    }

    /**
     * Uses Location.distanceTo, which returns meters as a float; the empty provider name does not
     * affect the result.
     */
    private static double calculateDistance(LatLng from, LatLng to) {
        Location locFrom = new Location("");
        locFrom.setLatitude(from.latitude);
        locFrom.setLongitude(from.longitude);
        Location locTo = new Location("");
        locTo.setLatitude(to.latitude);
        locTo.setLongitude(to.longitude);
        return locFrom.distanceTo(locTo);
    }

    /**
     * Location.bearingTo gives the initial bearing in degrees east of true north and may be
     * negative, which is why the street-view code shifts negatives by 360.
     */
    private static double calculateBearing(LatLng from, LatLng to) {
        Location locFrom = new Location("");
        locFrom.setLatitude(from.latitude);
        locFrom.setLongitude(from.longitude);
        Location locTo = new Location("");
        locTo.setLatitude(to.latitude);
        locTo.setLongitude(to.longitude);
        return locFrom.bearingTo(locTo);
    }

    /**
     * Linear scan for the segment whose start distance is <= d and whose next distance is > d.
     * With distances 0, 100, 150: d=120 gives 1, d=150 gives 2, and d=-5 matches nothing and also
     * falls through to the last index. -1 is returned only for an empty list.
     */
    private int getBasePathPointIndex(double currentDistance) {
        int size = mPathPoints.size();
        // 找出在第幾個點下面，將 basePathPointIndex 設為該點
        for (int i = 0; i < size; i++) {
            // 終點
            if (i == size - 1) {
                return i;
            }
            PathPoint pathPoint = mPathPoints.get(i);
            PathPoint nextPathPoint = mPathPoints.get(i + 1);
            if (pathPoint.getDistance() <= currentDistance && nextPathPoint.getDistance() > currentDistance) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Interpolates in raw latitude and longitude degrees by the share of segment distance covered,
     * not along a geodesic.
     */
    private LatLng getRunnerLocation(int basePathPointIndex, double currentDistance) {
        int size = mPathPoints.size();
        if (size == 0) {
            return new LatLng(0.0, 0.0);
        }

        // 放在終點
        if (basePathPointIndex == size - 1) {
            return mPathPoints.get(basePathPointIndex).getLatLng();
        }

        // 放在兩點中間的directLine的相對位置
        if (mPathPoints.get(basePathPointIndex).getDistance() <= currentDistance &&
            mPathPoints.get(basePathPointIndex + 1).getDistance() > currentDistance) {

            double baseDistance = mPathPoints.get(basePathPointIndex).getDistance();
            double nextNodeDistance = mPathPoints.get(basePathPointIndex + 1).getDistance();
            LatLng basePoint = mPathPoints.get(basePathPointIndex).getLatLng();
            LatLng nextNodePoint = mPathPoints.get(basePathPointIndex + 1).getLatLng();
            double totalLatDiff = nextNodePoint.latitude - basePoint.latitude;
            double totalLongDiff = nextNodePoint.longitude - basePoint.longitude;
            // E.g. base 100 m, next 150 m, current 120 m: share 20/50 = 0.4, so a latitude step of
            // 0.001 adds 0.0004.
            double currentLatDiff = totalLatDiff * (currentDistance - baseDistance) / (nextNodeDistance - baseDistance);
            double currentLongDiff = totalLongDiff * (currentDistance - baseDistance) / (nextNodeDistance - baseDistance);
            double currentLat = basePoint.latitude + currentLatDiff;
            double currentLong = basePoint.longitude + currentLongDiff;
            return new LatLng(currentLat, currentLong);
        }
        // Reached only if the index does not bracket the distance; indexes from
        // getBasePathPointIndex always bracket it or point at the end.
        return null;
    }

    // 更新目前跑者位置資訊至 Listener
    public void updateCurrentDistance(double newTotalDistanceInKm) {
        // Input is kilometers; everything below works in meters.
        double currentDistance = newTotalDistanceInKm * 1000;
        // PathPoint 已初始化得到路線後
        if (mPathPoints.size() <= 1) {
            return;
        }
        int basePathPoint = getBasePathPointIndex(currentDistance);
        LatLng latLng = getRunnerLocation(basePathPoint, currentDistance);

        // A distance smaller than the last sent one, as when a new session starts, makes the trace
        // start again from the route start.
        if (mLastUpdateDistance > currentDistance) {
            mLastUpdateDistance = 0;
        }

        final double traceIntervalMeter = currentDistance - mLastUpdateDistance;  // 與上次 update 間的路線長度
        final PathPoint destPathPoint = mPathPoints.get(mPathPoints.size() - 1);
        List<LatLng> traceList = new ArrayList<>();

        // 超過更新的最小距離或到達終點時才寫入軌跡
        if (traceIntervalMeter > MIN_UPDATE_DISTANCE || currentDistance >= destPathPoint.getDistance() - 1) {
            // 將兩點間繪製的 Polyline LatLng 寫入
            int preBasePathPoint = getBasePathPointIndex(mLastUpdateDistance);
            traceList.add(mPathPoints.get(preBasePathPoint).getLatLng());
            for (int i = preBasePathPoint + 1; i <= basePathPoint; i++) {
                traceList.add(mPathPoints.get(i).getLatLng());
            }
            traceList.add(latLng);
            mLastUpdateDistance = currentDistance;      // update 完更新 mLastUpdateDistance
        }

        // Position is posted on every call; the trace list is empty when no trace was due.
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onUpdateLocation(latLng, traceList);
                }
            });
        }
    }

    /**
     * Meters, while the listener's direction callback gives kilometers.
     */
    public double getTotalDistance() {
        return mTotalDistanceInMeter;
    }

    private void getElevationPoints(LatLng originLoc, LatLng destLoc, List<LatLng> waypoints, int samples) {
        StringBuilder pathBuilder = new StringBuilder();
        // Locale.US keeps '.' decimals so the pipe-separated path parses as coordinates.
        pathBuilder.append(String.format(Locale.US, "%f,%f", originLoc.latitude, originLoc.longitude));
        for (LatLng latLng : waypoints) {
            pathBuilder.append(String.format(Locale.US, "|%f,%f", latLng.latitude, latLng.longitude));
        }
        pathBuilder.append(String.format(Locale.US, "|%f,%f", destLoc.latitude, destLoc.longitude));
        String path = pathBuilder.toString();

        HttpUrl requestUrl = HttpUrl.parse("https://maps.googleapis.com/maps/api/elevation/json").newBuilder()
                .addQueryParameter("key", mAppContext.getString(R.string.google_maps_key))
                .addQueryParameter("path", path).addQueryParameter("samples",
                        String.format("%d", samples)).addQueryParameter("sensor", "false").build();
        Request request = new Request.Builder().url(requestUrl).get().build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            // Failures are ignored, so the listener gets no elevation callback for this route.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                handleElevationPoint(body);
            }
        });
    }

    /**
     * Clears before parsing, so a non-OK status still posts an empty list to the listener, while a
     * JSON error posts nothing.
     */
    private void handleElevationPoint(String body) {
        mElevationPoints.clear();
        try {
            JSONObject respObject = new JSONObject(body);
            System.out.println("SATUS: " + respObject.getString("status").equals("OK"));
            if (respObject.getString("status").equals("OK")) {
                JSONArray results = respObject.getJSONArray("results");
                double prevMeters = 0;
                // Each sample's distance is the running sum of straight lines between consecutive
                // samples, starting at 0.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    ElevationPoint elevationPoint = new ElevationPoint();
                    elevationPoint.setElevation(result.getDouble("elevation"));
                    JSONObject location = result.getJSONObject("location");
                    elevationPoint.setLat(location.getDouble("lat"));
                    elevationPoint.setLng(location.getDouble("lng"));
                    mElevationPoints.add(elevationPoint);

                    // 計算每個海拔點與起點的距離
                    if (i == 0) {
                        elevationPoint.setDistance(0.0);
                    } else {
                        ElevationPoint baseElevationPoint = mElevationPoints.get(i - 1);
                        LatLng baseLatLng = baseElevationPoint.getLatLng();
                        LatLng thisLatLng = elevationPoint.getLatLng();
                        double meters = calculateDistance(thisLatLng, baseLatLng);
                        prevMeters += meters;
                        elevationPoint.setDistance(prevMeters);
                    }
                }

                // 判斷海拔點最後的距離與路徑將位置設為路徑的距離
                if (mElevationPoints.size() > 0 && mTotalDistanceInMeter >= 1) {
                    double lastElevationDistance = mElevationPoints.get(mElevationPoints.size() - 1).getDistance();
                    if (lastElevationDistance < mTotalDistanceInMeter) {
                        double rate = mTotalDistanceInMeter / lastElevationDistance;
                        for (ElevationPoint point : mElevationPoints) {
                            point.setDistance(point.getDistance() * rate);
                        }
                    }
                }
            }

            if (mListener != null) {
                // The listener gets a copy, so a later clear of mElevationPoints does not empty
                // the list it holds.
                final List<ElevationPoint> list = new ArrayList<>(mElevationPoints);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGetElevation(list);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Provider 0 draws through the Google static map; any other value uses the other static map
     * endpoint.
     */
    public void requestRouteImage(List<Path> points, List<Path> waypointPoints, int provider) {
        if (provider == 0) {
            requestRouteImageGoogle(points, waypointPoints);
        } else {
            requestRouteImageAMap(points, waypointPoints);
        }
    }
    private void requestRouteImageGoogle(List<Path> points, List<Path> waypointPoints) {
        // An empty list returns without any callback, as for the other provider.
        if (points.size() == 0) {
            return;
        }
        // Preapre path
        int devider = (points.size() / 100) + 1;
        StringBuilder builder = new StringBuilder();
        builder.append("color:0x800080ff");
        for (int i = 0; i < points.size(); i+= devider) {
            Path path = points.get(i);
            builder.append(String.format(Locale.US, "|%f,%f", path.getLat(), path.getLng()));
        }
        Path lastPath = points.get(points.size() - 1);
        // Last point is always appended so the line ends at the true end even when the stride
        // skips it.
        builder.append(String.format(Locale.US, "|%f,%f", lastPath.getLat(), lastPath.getLng()));
        String pathStr = builder.toString();
        // prepare markers
        String marker1 = null;
        String marker2 = null;
        // Without waypoints, green and red markers sit on the first and last recorded points;
        // otherwise on the first and last waypoints.
        if (waypointPoints == null) {
            Path firstPoint = points.get(0);
            Path lastPoint = points.get(points.size() - 1);
            marker1 = String.format(Locale.US, "color:green|%f,%f", firstPoint.getLat(), firstPoint.getLng());
            marker2 = String.format(Locale.US, "color:red|%f,%f", lastPoint.getLat(), lastPoint.getLng());
        } else {
            marker1 = String.format(Locale.US, "color:green|%f,%f", waypointPoints.get(0).getLat(), waypointPoints.get(0).getLng());
            marker2 = String.format(Locale.US, "color:red|%f,%f", waypointPoints.get(waypointPoints.size() - 1).getLat(),
                    waypointPoints.get(waypointPoints.size() - 1).getLng());
        }
        String markerTrans = null;
        // Middle waypoints get blue markers only when there are more than two waypoints; the ends
        // already have green and red.
        if (waypointPoints != null && waypointPoints.size() > 2) {
            StringBuilder markerBuilder = new StringBuilder();
            markerBuilder.append("color:blue|");
            for (int i = 1; i < waypointPoints.size() - 1; i++) {
                Path path = waypointPoints.get(i);
                markerBuilder.append(String.format(Locale.US, "|%f,%f", path.getLat(), path.getLng()));
            }
            markerTrans = markerBuilder.toString();
        }

        // markers is added once per style group; scale 2 with size 640x266 asks for a
        // double-density image.
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://maps.googleapis.com/maps/api/staticmap").newBuilder()
                .addQueryParameter("key", mAppContext.getString(R.string.google_maps_key)).
                addQueryParameter("path", pathStr).
                addQueryParameter("markers", marker1).
                addQueryParameter("markers", marker2).
                addQueryParameter("scale", String.format("%d", 2)).
                addQueryParameter("size", "640x266").
                addQueryParameter("format", "jpg");
        if (markerTrans != null) {
            urlBuilder.addQueryParameter("markers", markerTrans);
        }

        HttpUrl requestUrl = urlBuilder.build();

        Request request = new Request.Builder().url(requestUrl).get().build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory and decoded into one bitmap; failed requests
                // are ignored and no callback follows.
                byte[] straemArray = response.body().bytes();
                final Drawable image = new BitmapDrawable(App.getAppContext().getResources(),
                        BitmapFactory.decodeByteArray(straemArray, 0, straemArray.length));
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRequestRouteImageFinished(image);
                        }
                    });
                }
            }
        });
    }

    private void requestRouteImageAMap(List<Path> points, List<Path> waypointPoints) {
        if (points.size() == 0) {
            return;
        }
        // Preapre path
        int devider = (points.size() / 100) + 1;
        StringBuilder builder = new StringBuilder();
        builder.append(",0x800080,1,,:");
        for (int i = 0; i < points.size(); i+= devider) {
            Path path = points.get(i);
            // This endpoint takes longitude before latitude, with points separated by ';'.
            builder.append(String.format(Locale.US, "%f,%f;", path.getLng(), path.getLat()));
        }
        // Removes the trailing ';' left by the loop.
        builder.delete(builder.length() - 1, builder.length());
        String pathStr = builder.toString();
        // prepare markers
        String marker1 = null;
        String marker2 = null;
        if (waypointPoints == null) {
            Path firstPoint = points.get(0);
            Path lastPoint = points.get(points.size() - 1);
            marker1 = String.format(Locale.US, ",0x008000,:%f,%f", firstPoint.getLng(), firstPoint.getLat());
            marker2 = String.format(Locale.US, ",0xFF0000,:%f,%f", lastPoint.getLng(), lastPoint.getLat());
        } else {
            marker1 = String.format(Locale.US, ",0x008000,:%f,%f", waypointPoints.get(0).getLng(), waypointPoints.get(0).getLat());
            marker2 = String.format(Locale.US, ",0xFF0000,:%f,%f", waypointPoints.get(waypointPoints.size() - 1).getLng(),
                    waypointPoints.get(waypointPoints.size() - 1).getLat());
        }
        String markerTrans = null;
        if (waypointPoints != null && waypointPoints.size() > 2) {
            StringBuilder markerBuilder = new StringBuilder();
            markerBuilder.append(",0x0000FF,:");
            // Middle waypoints share one marker group, again longitude first.
            for (int i = 1; i < waypointPoints.size() - 1; i++) {
                Path path = waypointPoints.get(i);
                markerBuilder.append(String.format(Locale.US, "%f,%f;", path.getLng(), path.getLat()));
            }
            markerBuilder.delete(markerBuilder.length() - 1, markerBuilder.length());
            markerTrans = markerBuilder.toString();
        }
        // All marker groups go into a single markers parameter, joined by '|'.
        String markers = String.format("%s|%s", marker1, marker2);
        if (markerTrans != null) {
            markers = String.format("%s|%s", markers, markerTrans);
        }
        HttpUrl requestUrl = HttpUrl.parse("https://restapi.amap.com/v3/staticmap").newBuilder()
                .addQueryParameter("paths", pathStr).
                        addQueryParameter("markers", markers)
                .addQueryParameter("scale", String.format("%d", 2))
                .addQueryParameter("size", "640*266")
                .addQueryParameter("key", "YOUR_AMAP_API_KEY").
                        build();

        Request request = new Request.Builder().url(requestUrl).get().build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] straemArray = response.body().bytes();
                final Drawable image = new BitmapDrawable(App.getAppContext().getResources(),
                        BitmapFactory.decodeByteArray(straemArray, 0, straemArray.length));
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onRequestRouteImageFinished(image);
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs Geocoder on an AsyncTask background thread; the listener gets the first match, or null
     * when there is none or any exception occurs.
     */
    public void getGeocoderLoation(String toSearch) {
        SearchClicked search = new SearchClicked(toSearch);
        search.execute();
    }

    /**
     * True while a street-view request is in flight, so at most one runs at a time; reads and
     * writes happen under the class-level lock.
     */
    boolean bRequestingStreetView = false;

    public void getStreetViewRequset(double newTotalDistanceInKm, int width, int height,
                                     int provider) {

        // Check and set happen under one lock, so a second call during a request returns at once
        // with no callback.
        synchronized (MapUtil.class) {
            if (bRequestingStreetView) {
                return;
            }
            bRequestingStreetView = true;
        }

        double currentDistance = newTotalDistanceInKm * 1000;
        int basePathPoint = getBasePathPointIndex(currentDistance);
        // Position is found the same way as in updateCurrentDistance.
        LatLng latLng = getRunnerLocation(basePathPoint, currentDistance);

        // Index 0 (first segment) and -1 (no points) both stop here; the flag is cleared so later
        // calls can still run.
        if (basePathPoint <= 0 || mPathPoints == null || mPathPoints.size() == 0) {
            synchronized (MapUtil.class) {
                bRequestingStreetView = false;
            }
            return;
        }

        // Heading comes from the bearing stored on the segment's start point.
        PathPoint pathPoint = mPathPoints.get(basePathPoint);
        HttpUrl.Builder builder = null;
        if (provider == 0) {
            builder = HttpUrl.parse("https://maps.googleapis.com/maps/api/streetview").newBuilder()
                    .addQueryParameter("key", mAppContext.getString(R.string.google_maps_key))
                    .addQueryParameter("size", String.format("%dx%d", width, height))
                    .addQueryParameter("location", String.format(Locale.US, "%f,%f",
                            latLng.latitude, latLng.longitude))
                    .addQueryParameter("heading", String.format(Locale.US, "%f",
                            pathPoint.getDegree()))
                    .addQueryParameter("sensor", "false");
        } else {
            // Height is capped at 512 and width scaled to keep the ratio: 1080x1920 becomes
            // 288x512.
            if (height > 512) {
                width = (int) ((double) width * 512 / height);
                height = 512;
            }
            // Bearing is truncated and moved into 0–359: -90.7 becomes -90, then 270.
            int aspectDegree = (int) pathPoint.getDegree();
            if (aspectDegree < 0) {
                aspectDegree += 360;
            }
            builder = HttpUrl.parse("https://api.map.baidu.com/panorama/v2").newBuilder()
                    .addQueryParameter("width", String.format("%d", width))
                    .addQueryParameter("height", String.format("%d", height))
                    .addQueryParameter("location", String.format(Locale.US, "%f,%f",
                            latLng.longitude, latLng.latitude))
                    .addQueryParameter("heading", String.format("%d",
                            aspectDegree))
                    .addQueryParameter("ak", "YOUR_BAIDU_API_KEY");
        }

        HttpUrl requestUrl = builder.build();
        Request request = new Request.Builder().url(requestUrl).get().build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Flag is cleared on failure as well as on response, or no later request could
                // start.
                synchronized (MapUtil.class) {
                    bRequestingStreetView = false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before decoding, so a new request may start while this image is still
                // being built.
                synchronized (MapUtil.class) {
                    bRequestingStreetView = false;
                }

                byte[] straemArray = response.body().bytes();
                final Drawable image = new BitmapDrawable(App.getAppContext().getResources(),
                        BitmapFactory.decodeByteArray(straemArray, 0, straemArray.length));
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetStreetView(image);
                        }
                    });
                }
            }
        });
    }


    private void getDirectionAMap(final LatLng originLoc, final LatLng destLoc,
                                  List<LatLng> waypoints) {
    }

    /**
     * Background task for getGeocoderLoation; results reach the listener through mHandler, not
     * through onPostExecute.
     */
    private class SearchClicked  extends AsyncTask<Void, Void, Boolean> {

        private Address address;
        private String toSearch;

        public SearchClicked(String toSearch) {
            super();
            this.toSearch = toSearch;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Catches every exception, including I/O failure of the geocoder, and reports it
                // to the listener as a null location.
                googleGeocoder();
            } catch (Exception e) {
                Log.e("", "Something went wrong: ", e);
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetGeocodeLocation(null);
                        }
                    });
                }
                return false;
            }
            return true;
        }

        private void googleGeocoder() throws IOException {
            Geocoder coder = new Geocoder(App.getAppContext(), Locale.getDefault());
            // Asks for at most one match.
            List<Address> addresses = coder.getFromLocationName(toSearch, 1);
            if (addresses.size() == 0) {
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetGeocodeLocation(null);
                        }
                    });
                }
                return;
            }
            address = addresses.get(0);
            double lat = address.getLatitude();
            double lng = address.getLongitude();
            final LatLng latLng = new LatLng(lat, lng);
            Location location = new Location("gps");
            location.setLatitude(lat);
            location.setLongitude(lng);
            if (mListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onGetGeocodeLocation(latLng);
                    }
                });
            }
        }
    }

    public ArrayList<LatLng> getWaypoints() {
        // Returns the live list; getDirection and setPathPoints clear it in place, so the caller
        // sees those changes.
        return mWaypoints;
    }

    /**
     * Builds a new list of positions on each call; distances and bearings are left out.
     */
    public ArrayList<LatLng> getPathPoints() {
        ArrayList<LatLng> list = new ArrayList<>();
        for (PathPoint pathPoint : mPathPoints) {
            list.add(pathPoint.getLatLng());
        }
        return list;
    }

    public ArrayList<PathPoint> getOriginPathPoints() {
        if (mPathPoints == null) {
            return new ArrayList<>();
        }
        // New list, but the PathPoint objects inside are the same ones this class holds.
        return new ArrayList<>(mPathPoints);
    }

    /**
     * Loads a saved route without a network call; elements must be PathPoint with distances
     * already set, since the last one's distance becomes the total. A single point makes both
     * waypoints the same.
     */
    public void setPathPoints(List pathPoints) {
        mPathPoints.clear();
        mWaypoints.clear();
        mTotalDistanceInMeter = 0;
        if (pathPoints == null || pathPoints.isEmpty()) {
            return;
        }
        mPathPoints.addAll(pathPoints);
        // Waypoints become only the two ends, as intermediate waypoints are not kept with saved
        // points.
        mWaypoints.add(mPathPoints.get(0).getLatLng());
        mWaypoints.add(mPathPoints.get(pathPoints.size() - 1).getLatLng());
        if (mPathPoints.size() > 0) {
            mTotalDistanceInMeter = mPathPoints.get(mPathPoints.size() - 1).getDistance();
        }
    }

    public ArrayList<ElevationPoint> getElevationPoints() {
        return mElevationPoints;
    }

    /**
     * Null or empty input leaves the list empty; the list object itself is kept, so earlier
     * getElevationPoints results see the change.
     */
    public void setElevationPoints(List elevationPoints) {
        mElevationPoints.clear();
        if (elevationPoints == null) {
            return;
        }
        mElevationPoints.addAll(elevationPoints);
    }

    // 取出所有海拔點中最高點回傳
    public double getMaxAltitude() {
        // Starting from 0 means an empty list, or one with only negative elevations, returns 0.
        double max = 0;
        for (ElevationPoint elevationPoint : mElevationPoints) {
            if (elevationPoint.getElevation() > max) {
                max = elevationPoint.getElevation();
            }
        }
        return max;
    }
}
