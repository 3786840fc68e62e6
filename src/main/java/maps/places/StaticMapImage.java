/*
 * Builds a Google Static Maps request URL from Tasker-supplied parameters and exposes it as a
 * Tasker variable. When saveLocally is set, it also downloads the image and exposes the path that
 * FileDownloader.download returns. The base host comes from mapsApiBase, so the maps_api_url
 * preference can replace it. The lookup runs only when center is non-empty, and an empty API key
 * makes performLookup throw before any URL is built.
 */
package maps.places;

import android.content.Context;
import android.net.Uri;

import com.fenvolia.common.FileDownloader;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

import app.location.LocationTrackingUtil;

public class StaticMapImage extends LocationLookup {
    String center;
    String zoom;
    String width;
    String height;
    String mapType;
    String markers;
    String path;
    boolean saveLocally;
    String apiKey;

    @Override
    protected void performLookup() {
        if (Util.isEmpty(apiKey)) {
            throw new RuntimeException("Can't generate Google maps image without an API Key");
        }
        Uri.Builder builder = Uri.parse(mapsApiBase("http://maps.googleapis.com/") + "maps/api/staticmap").buildUpon();
        // Defaults are written back into the fields, so a later run sees them as if given. With
        // nothing set, the size is "640x360" and the map type is "roadmap".
        if (width == null) width = "640";
        if (height == null) height = "360";
        if (mapType == null) mapType = "roadmap";
        builder.appendQueryParameter("center", center);
        builder.appendQueryParameter("size", (width + "x") + height);
        builder.appendQueryParameter("maptype", mapType);
        builder.appendQueryParameter("sensor", "true");
        // 14 is the fallback passed to Util.parseInt. The parsed value is written back as text, so
        // "15" stays "15".
        builder.appendQueryParameter("zoom", Integer.toString(Util.parseInt(zoom, Integer.valueOf(14)).intValue()));
        // path and markers are optional and are left out of the query entirely when null.
        if (path != null) {
            builder.appendQueryParameter("path", path);
        }
        if (markers != null) {
            builder.appendQueryParameter("markers", markers);
        }
        builder.appendQueryParameter("key", apiKey);
        String mapUrl = builder.build().toString();
        // The URL is stored before downloading, so it is available even when the download fails.
        setMapUrl(mapUrl);
        if (saveLocally) {
            // The file is saved as map.png under AutoLocation. Download errors reach
            // reportDownloadError through the callback and are only logged.
            setLocalPath(FileDownloader.download(context, mapUrl, "AutoLocation", "map.png", result -> reportDownloadError(result)));
        }
    }

    private void reportDownloadError(Exception result) {
        LocationTrackingUtil.logInfo(context, "Couldn't download map image. Check your internet connection: " + result.getMessage());
    }

    @Override
    public boolean isReady() {
        return isValid();
    }

    @Override
    public boolean isValid() {
        return hasText(center);
    }

    private String mapUrl;
    private String localPath;

    @TaskerVariable(Label = "Map Local Path", Name = "maplocal")
    public String getLocalPath() {
        return this.localPath;
    }

    @TaskerVariable(Label = "Map Url", Name = "mapurl")
    public String getMapUrl() {
        return this.mapUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public StaticMapImage(Context context, String center, String zoom, String width, String height, String mapType, String markers, String path, boolean saveLocally, String apiKey) {
        super(context);
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.mapType = mapType;
        this.markers = markers;
        this.path = path;
        this.saveLocally = saveLocally;
        this.apiKey = apiKey;
    }
}
