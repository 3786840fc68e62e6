/*
 * Stand-in for the Google Maps Static API (GET https://maps.googleapis.com/maps/api/staticmap) and
 * the Street View Static API (GET .../maps/api/streetview), served by LocalWebServices. It answers
 * a plain PNG of the asked size (size=<width>x<height>, each 1 to 640): one colour for a map, another
 * for a street view. Like the real APIs: 403 with a text message for a request without a key or
 * with a key not of Google's form, 400 without the place (center or markers; location) or with
 * a bad size.
 */
package localserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class MapImageApi implements LocalWebServices.Handler {
    private final boolean streetView;

    MapImageApi(boolean streetView) {
        this.streetView = streetView;
    }

    /**
     * Why a key is refused, or null when it has Google's form.
     */
    static String keyError(String key) {
        if (key == null || key.isEmpty()) return "You must use an API key to authenticate each request to Google Maps Platform APIs.";
        if (!key.startsWith("AIza") || key.length() != 39) return "The provided API key is invalid.";
        return null;
    }

    @Override
    public LocalWebServices.Response handle(LocalWebServices.Request request) throws Exception {
        if (!request.path.isEmpty()) return text(404, "Not found.");
        String keyError = keyError(request.query.get("key"));
        if (keyError != null) return text(403, "The Google Maps Platform server rejected your request. " + keyError);
        boolean hasPlace = streetView ? request.query.containsKey("location") : request.query.containsKey("center") || request.query.containsKey("markers");
        if (!hasPlace) return text(400, streetView ? "Missing the location parameter." : "Missing the center or markers parameter.");
        String[] size = String.valueOf(request.query.get("size")).split("x");
        int width, height;
        try {
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[size.length - 1]);
        } catch (NumberFormatException e) {
            return text(400, "Invalid size parameter.");
        }
        if (size.length != 2 || width < 1 || height < 1 || width > 640 || height > 640) return text(400, "Invalid size parameter.");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(streetView ? new Color(0x87CEEB) : new Color(0xE8E4D8));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new LocalWebServices.Response(200, "image/png", png.toByteArray());
    }

    private static LocalWebServices.Response text(int status, String message) {
        return new LocalWebServices.Response(status, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
