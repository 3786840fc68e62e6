/*
 * Builds a Street View image request URL for a location and exposes it to Tasker. If saveLocally
 * is set, it also downloads the image to streetview.png under AutoLocation and exposes the path
 * that FileDownloader.download returns. The host comes from mapsApiBase in the same way as
 * StaticMapImage. The lookup is ready and valid exactly when location has text.
 */
package maps.places;

import android.content.Context;
import android.net.Uri;

import com.fenvolia.common.FileDownloader;
import com.fenvolia.common.tasker.TaskerVariable;

import app.functional.ArgRunnable;
import app.location.LocationTrackingUtil;

public class StreetViewImage extends LocationLookup {
    String location;
    String fov;
    String width;
    String height;
    String heading;
    String pitch;
    boolean saveLocally;
    String apiKey;

    @Override
    protected void performLookup() {
        Uri.Builder builder = Uri.parse(mapsApiBase("http://maps.googleapis.com/") + "maps/api/streetview").buildUpon();
        // A missing width or height defaults to 640 or 360 and is written back to its field. For
        // example, width "800" with no height gives size "800x360".
        if (width == null) width = "640";
        if (height == null) height = "360";
        builder.appendQueryParameter("location", location);
        builder.appendQueryParameter("size", (width + "x") + height);
        // fov, heading and pitch are each added only when non-null.
        if (fov != null) {
            builder.appendQueryParameter("fov", fov);
        }
        if (heading != null) {
            builder.appendQueryParameter("heading", heading);
        }
        if (pitch != null) {
            builder.appendQueryParameter("pitch", pitch);
        }
        builder.appendQueryParameter("key", apiKey);
        String mapUrl = builder.build().toString();
        // The URL is stored before downloading, so it is available whatever the download outcome.
        setMapUrl(mapUrl);
        if (saveLocally) {
            // The anonymous callback turns a download failure into a fixed log line.
            setLocalPath(FileDownloader.download(context, mapUrl, "AutoLocation", "streetview.png", new ArgRunnable<Exception>() {
                @Override
                public void run(Exception result) {
                    reportDownloadError(result);
                }

                public void reportDownloadError(Exception exception) {
                    LocationTrackingUtil.logInfo(context, "Couldn't download street view image. Check your internet connection");
                }
            }));
        }
    }

    @Override
    public boolean isReady() {
        return isValid();
    }

    @Override
    public boolean isValid() {
        return hasText(location);
    }

    private String localPath;
    private String mapUrl;

    @TaskerVariable(Label = "Street View Local Path", Name = "streetviewlocal")
    public String getLocalPath() {
        return this.localPath;
    }

    @TaskerVariable(Label = "Street View Url", Name = "streetviewurl")
    public String getMapUrl() {
        return this.mapUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    /**
     * All parameters are stored as given. A null width, height, fov, heading or pitch is handled
     * in performLookup.
     */
    public StreetViewImage(Context context, String location, String fov, String width, String height, String heading, String pitch, boolean saveLocally, String apiKey) {
        super(context);
        this.location = location;
        this.fov = fov;
        this.width = width;
        this.height = height;
        this.heading = heading;
        this.pitch = pitch;
        this.saveLocally = saveLocally;
        this.apiKey = apiKey;
    }
}
