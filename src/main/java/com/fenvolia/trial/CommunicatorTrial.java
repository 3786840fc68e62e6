/*
 * Talks to the trial server over HTTP. Each public call fetches a Google OAuth token for the
 * account saved in UtilTrial, builds the trial endpoint URL, and sends a PUT to start a trial or a
 * GET to read one. The response is turned into an end date in epoch milliseconds. A successful
 * response that carries an end date is cached through UtilTrial and returned. Anything else yields
 * 0, and only the start path shows an error toast.
 */
package com.fenvolia.trial;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.common.file.FileUpload;
import com.fenvolia.common.file.HttpCommunicator;

import java.io.IOException;

public class CommunicatorTrial extends HttpCommunicator {
    public static final String TRIAL_SERVER = "https://trialserver.example/";
    /**
     * Preference holding the trial server's base URL; unset, it is TRIAL_SERVER.
     */
    public static final String TRIAL_SERVER_SETTING = "trial_server_url";

    private String getToken() throws IOException, GoogleAuthException {
        String accountName = UtilTrial.getSavedAccountName();
        return GoogleAuthUtil.getToken(CommonApplication.getInstance(), accountName, "oauth2:email");


    }

    /**
     * A null server falls back to the stored preference, then to TRIAL_SERVER. The path is
     * appended directly, so the server string must end with a slash. The app's package name goes
     * in the app query parameter.
     */
    private String getUrl(String server) {
        if (server == null) {
            server = PreferenceStorage.getString2(CommonApplication.getInstance(), TRIAL_SERVER_SETTING);
            if (Util.isEmpty(server)) server = TRIAL_SERVER;
        }
        return server + "_ah/api/trialservice/v1/trial?app=" + CommonApplication.getInstance().getPackageName();
    }
    public long startTrial(String server) throws IOException, GoogleAuthException {
        String token = getToken();
        ResponseTrial response = doRequest(token, getUrl(server), FileUpload.HttpMethod.PUT, ResponseTrial.class, null);
        return handleResponseTrial(response, true);
    }

    private long handleResponseTrial(ResponseTrial response, boolean showError) {
        // A success flag without an end date is treated like a failure, and 0 doubles as the
        // failure value, which is why callers test the result against 0.
        if (response.success) {
            Long date = response.getDateEnd();
            if (date != null) {
                UtilTrial.setTrialDateCache(date);
                return date;
            }
        }
        if (showError) {
            Util.showToast(CommonApplication.getInstance(), "Error starting trial: " + response.errorMessage);
        }
        return 0;
    }

    public long getTrialDate(String server) throws IOException, GoogleAuthException {
        String token = getToken();
        ResponseTrial response = doRequest(token, getUrl(server), FileUpload.HttpMethod.GET, ResponseTrial.class, null);
        return handleResponseTrial(response, false);
    }
}
