/*
 * Stand-in for the trial server (https://trialserver.example/, trial service v1), served by
 * LocalWebServices. It never grants a trial: PUT _ah/api/trialservice/v1/trial?app=<package>
 * (start a trial) answers success false with the error message the app shows; GET on the same
 * path (the trial's status) answers success false with no end date: no trial was started. A call
 * without the app parameter gets 400.
 */
package localserver;

import com.google.gson.JsonObject;

final class TrialServerApi implements LocalWebServices.Handler {
    @Override
    public LocalWebServices.Response handle(LocalWebServices.Request request) {
        if (!request.path.equals("_ah/api/trialservice/v1/trial")) {
            return LocalWebServices.Response.googleError(404, "NOT_FOUND", "Method not found.");
        }
        String app = request.query.get("app");
        if (app == null || app.isEmpty()) return answer(400, "The app parameter is required.");
        switch (request.method) {
            case "PUT":
                return answer(200, "No trial is available for " + app + ".");
            case "GET":
                return answer(200, "No trial was started for " + app + ".");
            default:
                return LocalWebServices.Response.googleError(405, "METHOD_NOT_ALLOWED", request.method + " is not allowed.");
        }
    }

    private static LocalWebServices.Response answer(int status, String errorMessage) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("errorMessage", errorMessage);
        return LocalWebServices.Response.json(status, body);
    }
}
