/*
 * Stand-in for the direct-purchase licence server (https://directpurchase.example/), served by
 * LocalWebServices. It never grants a licence: POST license/check and POST license/release (body
 * {"key", "deviceId", "app"}) are both refused with 403 and the error message the app shows; a
 * request without a key gets 400.
 */
package localserver;

import com.google.gson.JsonObject;

final class DirectPurchaseServerApi implements LocalWebServices.Handler {
    @Override
    public LocalWebServices.Response handle(LocalWebServices.Request request) {
        if (!request.method.equals("POST")) return refuse(405, request.method + " is not allowed.");
        JsonObject body = LocalWebServices.GSON.fromJson(request.bodyText(), JsonObject.class);
        String key = body == null || !body.has("key") ? "" : body.get("key").getAsString();
        if (key.isEmpty()) return refuse(400, "A license key is required.");
        switch (request.path) {
            case "license/check":
                return refuse(403, "The license key " + key + " is not valid.");
            case "license/release":
                return refuse(403, "The license key " + key + " is not registered to this device.");
            default:
                return refuse(404, "Not found.");
        }
    }

    private static LocalWebServices.Response refuse(int status, String errorMessage) {
        JsonObject body = new JsonObject();
        body.addProperty("errorMessage", errorMessage);
        return LocalWebServices.Response.json(status, body);
    }
}
