/*
 * Stand-in for the Google Places API's nearby search (GET
 * https://maps.googleapis.com/maps/api/place/nearbysearch/json), served by LocalWebServices. It
 * searches the places of places.json: those within radius metres of location (lat,lng), or with
 * rankby=distance all of them nearest first (then radius is refused and a keyword is needed);
 * keyword matches a name, type or vicinity; opennow=true keeps the open ones. Like the real API it
 * answers HTTP 200 with a status, and REQUEST_DENIED with an error_message for a request without
 * a key or with a key not of Google's form ("AIza" and 35 more characters).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class PlacesNearbySearchApi implements LocalWebServices.Handler {
    private final List<JsonObject> places = new ArrayList<>();

    PlacesNearbySearchApi() throws IOException {
        try (InputStream in = PlacesNearbySearchApi.class.getResourceAsStream("places.json")) {
            JsonObject data = LocalWebServices.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement place : data.getAsJsonArray("places")) places.add(place.getAsJsonObject());
        }
    }

    @Override
    public LocalWebServices.Response handle(LocalWebServices.Request request) {
        if (!request.path.equals("nearbysearch/json")) return LocalWebServices.Response.googleError(404, "NOT_FOUND", "Method not found.");
        String keyError = MapImageApi.keyError(request.query.get("key"));
        if (keyError != null) return answer("REQUEST_DENIED", keyError, new JsonArray());
        double[] location = parseLocation(request.query.get("location"));
        boolean byDistance = "distance".equals(request.query.get("rankby"));
        String radiusText = request.query.get("radius");
        String keyword = request.query.get("keyword");
        if (location == null) return answer("INVALID_REQUEST", "Invalid request. Missing the 'location' parameter.", new JsonArray());
        if (byDistance && radiusText != null) return answer("INVALID_REQUEST", "Invalid request. The 'radius' parameter is not allowed with rankby=distance.", new JsonArray());
        // The stub needs a keyword with rankby=distance, while the Places API also accepts a type
        // parameter for this, which the stub never reads.
        if (byDistance && keyword == null) return answer("INVALID_REQUEST", "Invalid request. rankby=distance needs a keyword.", new JsonArray());
        double radius;
        try {
            radius = byDistance ? Double.MAX_VALUE : Double.parseDouble(radiusText);
        } catch (NullPointerException | NumberFormatException e) {
            return answer("INVALID_REQUEST", "Invalid request. Missing or invalid 'radius' parameter.", new JsonArray());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            double distance = distanceMetres(location[0], location[1], place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (distance > Math.min(radius, 50000)) continue;
            // The keyword is only a case-insensitive substring test on the name, types and
            // vicinity, unlike the Places API, which matches it against all content it indexes for
            // a place.
            if (keyword != null && !(place.get("name") + " " + place.get("types") + " " + place.get("vicinity")).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
            if ("true".equals(request.query.get("opennow")) && !place.get("open_now").getAsBoolean()) continue;
            JsonObject result = place.deepCopy();
            result.addProperty("distance", distance);
            found.add(result);
        }
        if (byDistance) found.sort(Comparator.comparingDouble(place -> place.get("distance").getAsDouble()));
        JsonArray results = new JsonArray();
        // The stub returns at most 20 results and never a next_page_token, unlike the Places API,
        // which can page on to further results.
        for (JsonObject place : found.subList(0, Math.min(20, found.size()))) results.add(toResult(place));
        return answer(results.size() == 0 ? "ZERO_RESULTS" : "OK", null, results);
    }

    private static JsonObject toResult(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject hours = new JsonObject();
        hours.add("open_now", place.get("open_now"));
        JsonObject result = new JsonObject();
        result.add("geometry", geometry);
        result.add("name", place.get("name"));
        result.add("opening_hours", hours);
        // This place_id comes from the name's hash code, unlike the Places API's stable place IDs.
        result.addProperty("place_id", "local-" + Integer.toHexString(place.get("name").getAsString().hashCode()));
        result.add("types", place.get("types"));
        result.add("vicinity", place.get("vicinity"));
        return result;
    }

    private static LocalWebServices.Response answer(String status, String errorMessage, JsonArray results) {
        JsonObject body = new JsonObject();
        if (errorMessage != null) body.addProperty("error_message", errorMessage);
        body.add("html_attributions", new JsonArray());
        body.add("results", results);
        body.addProperty("status", status);
        return LocalWebServices.Response.json(200, body);
    }

    private static double[] parseLocation(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Great-circle distance on a sphere of the Earth's mean radius.
     */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
