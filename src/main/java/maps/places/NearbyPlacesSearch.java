/*
 * Queries the Places nearby-search web service around a point and exposes the matching places as
 * parallel string arrays. The String constructor keeps the caller's text for the URL, while the
 * Double constructor derives that text from the numbers. isReady and isValid require a location
 * plus either a radius or distance ranking. performLookup builds the URL, sends a GET and stops on
 * an error_message. It then walks the results, measuring each place's distance from the search
 * point, and under distance ranking it drops places beyond the radius. The five arrays are
 * replaced together, so index i describes the same place in each.
 */
package maps.places;

import android.content.Context;

import app.location.LocationTrackingUtil;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlacesSearch extends LocationLookup {
	
	Double latitude;
	Double longitude;
	/**
	 * Text forms used in the URL and in each distance lookup. After the String constructor they
	 * can be non-null while the Double fields are null, for example with "abc".
	 */
	String latitudeText;
	String longitudeText;
	String radius;
	String keyword;
	Boolean openNow;
	String rankBy;
	String apiKey;
    /**
     * Parallel result arrays, null until a lookup gets a response body.
     */
    private String[] poiNames;
    private String[] poiDistances;
    private String[] poiLatitudes;
    private String[] poiLongitudes;
    private String[] poiTypes;

    public NearbyPlacesSearch(Context context, String latitude, String longitude, String radius, String keyword,
                              Boolean openNow, String rankBy, String apiKey) {
        // latitudeText and longitudeText, which the URL and the distance calculation read, keep
        // the text as given. Text that doesn't parse gives null doubles, which isReady rejects.
        this(context, Util.parseDouble(latitude, null), Util.parseDouble(longitude, null), radius, keyword, openNow, rankBy, apiKey);
        latitudeText = latitude;
        longitudeText = longitude;

    }

    public NearbyPlacesSearch(Context context, Double latitude, Double longitude, String radius, String keyword,
                              Boolean openNow, String rankBy, String apiKey) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        // Double.toString gives text such as "1.5"; a null coordinate leaves the text null.
        this.latitudeText = latitude == null ? null : latitude.toString();
        this.longitudeText = longitude == null ? null : longitude.toString();
        this.radius = radius;
        this.keyword = keyword;
        this.openNow = openNow;
        this.rankBy = rankBy;
        this.apiKey = apiKey;
    }

    /**
     * Appends "&name=value" with the value URL-encoded as UTF-8, so keyword "thai food" becomes
     * "&keyword=thai+food". Optional values are checked with hasText before they are passed. If
     * encoding fails, a network error is shown and the parameter is left out.
     */
    private void appendParam(StringBuilder sb, String name, String value) {
        try {
            sb.append(String.format("&%s=%s", name, URLEncoder.encode(value, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            LocationTrackingUtil.showNetworkError(context, e);
        }
    }

    /**
     * The key goes directly after "?", so every later parameter can start with "&".
     */
    private String buildSearchUrl() {
        // This RuntimeException is not among those performLookup catches, so it reaches the caller
        // before any request is sent.
        if (Util.isEmpty(apiKey)) {
            throw new RuntimeException("Can't check points of interest without an API Key");
        }
        StringBuilder sb = new StringBuilder(mapsApiBase("https://maps.googleapis.com/") + "maps/api/place/nearbysearch/json?key=" + apiKey);
        appendParam(sb, "location", latitudeText + "," + longitudeText);
        // Under distance ranking the radius is not sent; performLookup applies it as a filter
        // instead.
        if (hasText(radius) && !isDistanceSort()) {
            appendParam(sb, "radius", radius);
        }
        appendParam(sb, "sensor", "false");
        if (hasText(keyword)) {
            appendParam(sb, "keyword", keyword);
        }
        // Only Boolean.TRUE adds opennow; null and false both leave it out.
        if (openNow != null && openNow) {
            appendParam(sb, "opennow", "true");
        }
        if (hasText(rankBy)) {
            appendParam(sb, "rankby", rankBy);
        }
        return sb.toString();
    }

    @Override
    protected void performLookup() {
        try {
            String url = buildSearchUrl();
            HttpResult result = new HttpRequest().sendGet(url);
            // A null body leaves the arrays untouched, so the previous lookup's results stay
            // readable.
            if (result.getResult() != null) {
                JSONObject resultObject = new JSONObject(result.getResult());
                // optString returns an empty string when the key is absent, so only a non-empty
                // message aborts. That exception escapes the catches below.
                String error = resultObject.optString("error_message");
                if (Util.isNotEmpty(error)) {
                    throw new RuntimeException(error);
                }
                // A missing "results" key throws JSONException, which is reported as a network
                // error.
                JSONArray results = resultObject.getJSONArray("results");
                ArrayList<String> poiNames = new ArrayList<String>();
                ArrayList<String> latitudes = new ArrayList<String>();
                ArrayList<String> longitudes = new ArrayList<String>();
                ArrayList<String> categories = new ArrayList<String>();
                ArrayList<String> distances = new ArrayList<String>();
                // A radius that does not parse becomes 999999.0 metres, so only places farther
                // than that are filtered. hasRadius decides whether the filter runs at all.
                Double searchRadius = Util.parseDouble(radius, 999999.0);
                boolean hasRadius = hasText(radius);
                boolean distanceSort = isDistanceSort();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject poi = results.getJSONObject(i);
                    JSONObject location = poi.getJSONObject("geometry").getJSONObject("location");
                    String poiLat = location.getString("lat");
                    String poiLng = location.getString("lng");
                    // Each place gets its own calculator, measuring from the search point's text
                    // coordinates. Its string form fills poiDistances.
                    DistanceCalculator distanceCalculator = new DistanceCalculator(context, latitudeText, longitudeText, poiLat, poiLng);
                    distanceCalculator.performLookup();
                    // When sorting by distance the radius is not sent, so results are filtered here
                    if (!distanceSort || !hasRadius || !(distanceCalculator.getDistanceMeters() > searchRadius)) {
                        // Reached when not ranking by distance, when no radius is set, or when the
                        // place lies within the radius. For example, with rankBy "distance" and
                        // radius "500", a place 620 m away skips these adds.
                        distances.add(distanceCalculator.getDistanceString());
                        poiNames.add(poi.getString("name"));
                        latitudes.add(poiLat);
                        longitudes.add(poiLng);
                        // The JSON text of types loses its brackets and quotes, so ["cafe","food"]
                        // becomes "cafe,food".
                        categories.add(poi.getJSONArray("types").toString().replace("[", "").replace("]", "").replace("\"", ""));
                    }
                }
                // The lists grew together, one entry per kept place, so the arrays stay equal in
                // length.
                setPoiNames(poiNames.toArray(new String[poiNames.size()]));
                setPoiLatitudes(latitudes.toArray(new String[latitudes.size()]));
                setPoiLongitudes(longitudes.toArray(new String[longitudes.size()]));
                setPoiTypes(categories.toArray(new String[categories.size()]));
                setPoiDistances(distances.toArray(new String[distances.size()]));
            }
        } catch (ParseException e) {
            LocationTrackingUtil.showNetworkError(context, e);
        } catch (IOException e) {
            LocationTrackingUtil.showNetworkError(context, e);
        } catch (JSONException e) {
            LocationTrackingUtil.showNetworkError(context, e);
        }
    }

	@Override
	public boolean isReady() {
		return latitude != null && longitude != null && (hasText(radius) || isDistanceSort());
	}

	@Override
	public boolean isValid() {
		return hasValueOrVariable(latitude, latitudeText) && hasValueOrVariable(longitude, longitudeText) && (hasText(radius) || isDistanceSort());
	}
	
	/**
	 * Each getter returns the array from the last lookup that got a response, or null before one.
	 * Multiple = true marks one value per place.
	 */
	@TaskerVariable(Label = "POI Names",
			      Multiple = true)
	public String[] getPoiNames() {
		return poiNames;
	}

	@TaskerVariable(Label = "POI Distances",
			      Multiple = true)
	public String[] getPoiDistances() {
		return poiDistances;
	}
	
	@TaskerVariable(Label = "POI Latitudes",
			      Multiple = true)
	public String[] getPoiLatitudes() {
		return poiLatitudes;
	}
	
	@TaskerVariable(Label = "POI Longitudes",
			      Multiple = true)
	public String[] getPoiLongitudes() {
		return poiLongitudes;
	}
	
	@TaskerVariable(Label = "POI Types",
			      Multiple = true)
	public String[] getPoiTypes() {
		return poiTypes;
	}
	
    /**
     * Only the exact, case-sensitive value "distance" counts; the comparison is null-safe.
     */
    public boolean isDistanceSort() {
        return "distance".equals(rankBy);
    }

    public void setPoiNames(String poiNames[]) {
        this.poiNames = poiNames;
    }

    public void setPoiDistances(String poiDistances[]) {
        this.poiDistances = poiDistances;
    }

    public void setPoiLatitudes(String poiLatitudes[]) {
        this.poiLatitudes = poiLatitudes;
    }

    public void setPoiLongitudes(String poiLongitudes[]) {
        this.poiLongitudes = poiLongitudes;
    }

    public void setPoiTypes(String poiTypes[]) {
        this.poiTypes = poiTypes;
    }
}
