/*
 * Loads bundled demo routes from GPX assets and turns them into ElevationPoint lists. The
 * mapProvider value picks one of two string arrays: 0 selects the global list, and any other value
 * selects the China list. getTitles formats each entry of that array for display, while
 * getDefaultRote uses the same array and index to open the matching asset in the "global/" or
 * "china/" folder. parseGpx reads only the first segment of the first track, then adds running
 * distances and bearings to the points. convertRoutePoints sends a China route's points to a
 * remote coordinate-conversion service and handles the reply asynchronously on an OkHttp callback
 * thread.
 */
package com.quaveza.iconsole4th.def;

import android.location.Location;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.util.ElevationPoint;
import com.quaveza.iconsole4th.util.UnitUtil;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultRoute {

    /**
     * Entries are expected to look like "Name [12.3km]". Splitting on " [" or "]" gives "Name" and
     * "12.3km", and the number without "km" is converted to the user's unit. For example, the
     * third entry "Hill [12.3km]" becomes "3. Hill 12.3km" when the user unit is kilometres.
     */
    public static String[] getTitles(int mapProvider) {
        String[] list;
        if (mapProvider == 0) {
            list = App.getAppContext().getResources().getStringArray(R.array.global_route_list);
        } else {
            list = App.getAppContext().getResources().getStringArray(R.array.china_route_list);
        }
        String[] item;
        double distance;
        String[] names = new String[list.length];
        for (int i=0; i < list.length; i++) {
            item = list[i].split(" \\[|\\]");
            // An entry with no bracketed part is shown as it stands, without a number prefix.
            if (item.length < 2) {
                names[i] = list[i];
            } else {
                try {
                    distance = Double.parseDouble(item[1].replace("km", ""));
                    names[i] = String.format("%d. %s %.1f%s", i + 1, item[0], UnitUtil.distanceToUserUnit(distance), UnitUtil.getDistanceUnit());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // names[i] is still null only when parsing or formatting threw, so the raw entry
                // is the fallback.
                if (names[i] == null) {
                    names[i] = list[i];
                }
            }

        }
        return names;
    }

    /**
     * Returns null for an index outside the array. The whole array entry, including any " [..km]"
     * suffix, becomes the asset name, and parseGpx appends ".gpx" to it.
     */
    public static List<ElevationPoint> getDefaultRote(int index, int mapProvider) {
        String gpxName;
        String dierctory;
        String[] list;
        if (mapProvider == 0) {
            list = App.getAppContext().getResources().getStringArray(R.array.global_route_list);
            dierctory = "global/";
        } else {
            list = App.getAppContext().getResources().getStringArray(R.array.china_route_list);
            dierctory = "china/";
        }
        if (index >= 0 && index < list.length) {
            gpxName = dierctory + list[index];
            return parseGpx(gpxName);
        }
        return null;
    }

    public static void convertRoutePoints() {
        // Always converts route 0 of the China list. The callback reads POINT_LIST by index to
        // copy each original elevation onto the converted point.
        final List<ElevationPoint> POINT_LIST = getDefaultRote(0, 1);

        // 转换地点
        StringBuilder builder = new StringBuilder();
        for (ElevationPoint p : POINT_LIST) {
            // Locale.US keeps dots as decimal separators. Each point is written as "lng,lat|", and
            // the delete below removes the final '|', so two points give
            // "116.397428,39.909230|116.398000,39.910000".
            builder.append(String.format(Locale.US, "%.6f,%.6f|", p.getLng(), p.getLat()));
        }
        builder.delete(builder.length() - 1, builder.length());
        String locations = builder.toString();

        HttpUrl httpUrl = HttpUrl.parse("http://restapi.amap.com/v3/assistant/coordinate/convert").newBuilder()
                .addQueryParameter("locations", locations)
                .addQueryParameter("coordsys", "gps")
                .addQueryParameter("output", "json")
                .addQueryParameter("key", "YOUR_AMAP_API_KEY")
                .build();
        Request request = new Request.Builder().url(httpUrl).get().build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    String loc = object.getString("locations");
                    // The reply's "locations" string is split on ';', so converted entry i is
                    // paired with POINT_LIST entry i. An entry that fails to parse is skipped by
                    // the inner catch.
                    String[] locations = loc.split(";");
                    ArrayList<ElevationPoint> list = new ArrayList<>();
                    double lng, lat;
                    for (int i=0; i < locations.length; i++) {
                        try {
                            String[] point = locations[i].split(",");
                            lng = Double.parseDouble(point[0]);
                            lat = Double.parseDouble(point[1]);
                            ElevationPoint ep = new ElevationPoint();
                            ep.setLat(lat);
                            ep.setLng(lng);
                            ep.setElevation(POINT_LIST.get(i).getElevation());
                            list.add(ep);
                        } catch (Exception e) { }
                    }

                    // Each point is appended as "lng,lat,elevation" with no separator between
                    // points, and the elevation is cast to int.
                    StringBuffer buffer = new StringBuffer();
                    for (ElevationPoint e : list) {
                        buffer.append(String.format("%.6f,%.6f,%d", e.getLng(), e.getLat(), (int) e.getElevation()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens assets/<gpxName>.gpx. An I/O or XML error is printed and leads to null, as does a file
     * with no track, no segment or no point list.
     */
    public static List<ElevationPoint> parseGpx(String gpxName) {

        GPXParser parser = new GPXParser();
        Gpx parsedGpx = null;
        try {
            InputStream in = App.getAppContext().getAssets().open(String.format("%s.gpx", gpxName));
            parsedGpx = parser.parse(in);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        if (parsedGpx == null) return null;
        if (parsedGpx.getTracks() != null &&
                parsedGpx.getTracks().size() > 0 &&
                parsedGpx.getTracks().get(0).getTrackSegments() != null &&
                parsedGpx.getTracks().get(0).getTrackSegments().size() > 0 &&
                parsedGpx.getTracks().get(0).getTrackSegments().get(0).getTrackPoints() != null) {
            // convert points
            List<TrackPoint> points = parsedGpx.getTracks().get(0).getTrackSegments().get(0).getTrackPoints();
            List<ElevationPoint> ep = new ArrayList<>();
            ElevationPoint elevationPoint;
            for (TrackPoint trackPoint : points) {
                elevationPoint = new ElevationPoint();
                elevationPoint.setLng(trackPoint.getLongitude());
                elevationPoint.setLat(trackPoint.getLatitude());
                elevationPoint.setElevation(trackPoint.getElevation());
                ep.add(elevationPoint);
            }

            // accumulate distance and bearing for each point
            int size = ep.size();
            // These Location objects are reused on every pass and only hold coordinates for
            // distanceTo and bearingTo, so the empty provider name does not matter.
            Location myLocation = new Location("");
            Location nextLocation = new Location("");
            Location prevLocation = new Location("");
            double distance = 0f;
            double degree;
            // Before the last point, the leg from point i to point i+1 is added to the running
            // total, the total is stored on point i+1, and point i gets the bearing toward point
            // i+1. Three points 100 m and 50 m apart get distances of 100 and 150 on the second
            // and third points. The first point's distance is never set.
            for (int i=0; i < size; i++) {
                myLocation.setLatitude(ep.get(i).getLat());
                myLocation.setLongitude(ep.get(i).getLng());
                // The last point has no successor, so it takes the bearing back toward its
                // predecessor.
                if (i == size - 1) {
                    prevLocation.setLatitude(ep.get(i - 1).getLat());
                    prevLocation.setLongitude(ep.get(i - 1).getLng());
                    degree = myLocation.bearingTo(prevLocation);
                    ep.get(i).setDegree(degree);
                } else {
                    nextLocation.setLatitude(ep.get(i + 1).getLat());
                    nextLocation.setLongitude(ep.get(i + 1).getLng());
                    distance += myLocation.distanceTo(nextLocation);
                    ep.get(i + 1).setDistance(distance);
                    degree = myLocation.bearingTo(nextLocation);
                    ep.get(i).setDegree(degree);
                }
            }
            // Every point now carries coordinates, elevation, bearing and, except the first, a
            // cumulative distance.
            return ep;
        }
        return null;
    }
}
