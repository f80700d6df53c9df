/*
 * Scans a QR code with the ZXing IntentIntegrator, then posts the scanned text, the session token
 * and the last known coordinates to the check-in endpoint through HttpPostTask. Control passes
 * from onCreate to the scanner activity, back through onActivityResult to registerCheckin, and
 * ends in checkinCallback. Both callback outcomes show a toast and close the screen, so the
 * activity lives for a single check-in attempt. A cancelled scan closes it without sending any
 * request.
 */
package br.usp.entreartes;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ErrorStatus;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.OperationParser;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Check-in at an event: scans the event's QR code and registers it with the user's location.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Built in onCreate before any request can start, and shared by every registerCheckin call.
     */
    private ResultCallback checkinCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkinCallback = new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body is not parsed. A null parse result is handed to onError, so it
                // gets the same message as a network failure.
                ErrorStatus status = TextUtils.isEmpty(result) ? null : new OperationParser().parseResponse(result);
                if (status == null) {
                    onError(null);
                    return;
                }
                Toast.makeText(getApplicationContext(), status.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(getApplicationContext(), "Não foi possível realizar o check-in. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        // Only on a fresh start, so that an activity recreated after a rotation does not open a
        // second scanner.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for a request code that is not the scanner's, and those
        // results go to the superclass. A non-null result with null contents means the user backed
        // out of the scan.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() == null) {
            // scan cancelled
            finish();
        } else {
            registerCheckin(result.getContents());
        }
    }

    private void registerCheckin(String eventCode) {
        Location location = lastKnownLocation();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", AppState.getInstance(this).getToken()));
        params.add(new BasicNameValuePair("codeveceu", eventCode));
        // With no known location, both coordinates are sent as empty strings rather than left out,
        // so the request always carries the same four fields.
        params.add(new BasicNameValuePair("latitude", location == null ? "" : String.valueOf(location.getLatitude())));
        params.add(new BasicNameValuePair("longitude", location == null ? "" : String.valueOf(location.getLongitude())));

        new HttpPostTask(this, checkinCallback, params).execute(
                "https://portal.example/mobile/passaportecultural/registrarCheckin");
    }

    /**
     * GPS first, then the network provider; null when neither knows a location.
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Reads cached fixes only and never requests an update, so a device that has not located
        // itself recently can get null from both providers. A SecurityException, thrown when
        // location permission is missing, also gives null, and registerCheckin then sends empty
        // coordinates.
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
