package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the GoogleApiClient: once it connects, the pending removal (requestType REMOVE_INTENT)
 * and then the pending geofences are sent to Play services; the client disconnects when all
 * results are in.
 */
public class GeofenceClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    private static final String TAG = GeofenceClient.class.getSimpleName();

    public boolean inProgress;
    public GeofenceTransitions.RequestType requestType = GeofenceTransitions.RequestType.ADD;
    public PendingIntent pendingIntent;
    public List<Geofence> geofences = new ArrayList<>();
    private final Context context;
    private GoogleApiClient apiClient;
    private int pendingResults;

    public GeofenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return apiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        inProgress = true;
        try {
            if (requestType == GeofenceTransitions.RequestType.REMOVE_INTENT) {
                requestType = GeofenceTransitions.RequestType.ADD;
                pendingResults++;
                LocationServices.GeofencingApi.removeGeofences(apiClient, pendingIntent).setResultCallback(this);
            }
            if (!geofences.isEmpty()) {
                GeofencingRequest request = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofences(geofences)
                        .build();
                geofences = new ArrayList<>();
                pendingResults++;
                LocationServices.GeofencingApi.addGeofences(apiClient, request, pendingIntent).setResultCallback(this);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission for geofences", e);
            pendingResults = 0;
        }
        if (pendingResults == 0) {
            finish();
        }
    }

    @Override
    public void onResult(@NonNull Status status) {
        if (!status.isSuccess()) {
            Log.e(TAG, "Geofence request failed: " + status.getStatusCode());
        }
        if (--pendingResults <= 0) {
            finish();
        }
    }

    private void finish() {
        pendingResults = 0;
        inProgress = false;
        apiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        inProgress = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.e(TAG, "Play services connection failed: " + result.getErrorCode());
        inProgress = false;
    }
}
