/*
 * Background service that takes a message type and a JSON payload from each incoming intent's
 * string extras, logs them, and passes them to CommunicationDispatcher with a callback. The
 * callback parses the payload with the shared Gson instance into the class it is given, logs a
 * syntax error, and returns null in every case.
 */
package com.fenvolia.autoapps.communiationservice;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.GsonHolder;
import com.fenvolia.log.ActivityLogTabs;

import communication.CommunicationCallback;
import communication.CommunicationDispatcher;
import communication.CommunicationResult;

public class ServiceCommunicate extends IntentService {
    public ServiceCommunicate() {
        super("ServiceCommunicate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra comes back as null and is logged and dispatched as null.
            String communicationData = intent.getStringExtra("com.example.autoapps.EXTRA_DATA");
            String communicationType = intent.getStringExtra("com.example.autoapps.EXTRA_DATA_TYPE");
            ActivityLogTabs.log("Received communication :" + communicationType + ":" + communicationData, "App-App Communication");
            CommunicationDispatcher.dispatch(communicationType, communicationData, new CommunicationCallback() {
                @Override
                public CommunicationResult handle(String dataJson, Class dataClass) {
                    // Only the caught exception type is logged. Any other failure in parsing
                    // propagates.
                    try {
                        // Parse the payload into its type
                        GsonHolder.getGson().fromJson(dataJson, dataClass);
                    } catch (JsonSyntaxException e) {
                        ActivityLogTabs.log(CommonApplication.getInstance(), "Error processing communication: " + dataJson,
                                "Communication");
                    }
                    // Null is returned after both a successful parse and a logged parse failure,
                    // so the dispatcher gets no result object either way.
                    return null;
                }
            });
        }
    }

}
