/*
 * Exercises the QR check-in flow started from the events toolbar: the location and camera
 * permission prompt, the login detour when no token is held, the scanner result handed to the
 * check-in screen, and the server's reply shown as a toast. Each test drives MainActivity through
 * the AppTestBase helpers. It fakes the system's answer to the permission request from what the
 * shadow application grants at that moment, and it waits on the background requests before
 * asserting. The first test also reads the statement (Extrato) list to confirm that the server
 * recorded the check-in only once.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.usp.entreartes.model.AppState;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CheckinTest extends AppTestBase {

    /**
     * The permissions in the order the app requests them, location then camera; answerPermissions
     * asserts this exact array, so a change of order in the app fails here.
     */
    private static final String[] LOCATION_AND_CAMERA = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Answers the app's last permission request as the system does, from what is now granted. */
    private static void answerPermissions(MainActivity activity) {
        // Both the request code 0 and the permission array are checked, so a different request
        // from the activity is never answered by mistake.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(LOCATION_AND_CAMERA, request.requestedPermissions);
        // Each result is read back through checkSelfPermission, so whatever a test granted or
        // denied on the shadow application just before decides the answer. For example, location
        // granted and camera denied yields {GRANTED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Without this, the permission screen's intent would be the next started activity, and the
        // following scan or assertNull would read it instead of the camera or settings intent.
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The same code is scanned twice: the server accepts the first scan and refuses the second,
     * and the statement gains exactly one history row.
     */
    @Test
    public void scanningAnEventRecordsTheCheckInOnceAndTheStatementShowsIt() {
        signedIn();
        MainActivity activity = startMain().get();

        tapQrAction(activity);
        // Granting both permissions before the answer makes the activity go on to start
        // CameraActivity, which scan then drives.
        shadowOf(app).grantPermissions(LOCATION_AND_CAMERA);
        answerPermissions(activity);
        scan(activity, "1003");
        assertEquals("Check-in realizado com sucesso.", ShadowToast.getTextOfLatestToast());

        // permissions held now: the action goes straight to the camera; the server refuses a second check-in
        tapQrAction(activity);
        scan(activity, "1003");
        assertEquals("Check-in já realizado para este evento.", ShadowToast.getTextOfLatestToast());

        selectDrawer(activity, R.id.nav_extrato);
        ListView list = ((ExtratoFragment) section(activity)).getListView();
        // The statement loads asynchronously, so a non-zero count means its reply has arrived.
        waitFor("the statement", () -> list.getAdapter().getCount() > 0);
        assertEquals("140", text(row(list, 1), R.id.ponto_valor_text_view_id)); // Acumulados: 120 + 20
        View newest = row(list, 6); // after PONTOS, four totals and HISTÓRICO
        assertEquals("Check-in: Mostra de Cinema Latino-Americano", text(newest, R.id.title_historico_text_view_id));
        assertEquals("20 pontos", text(newest, R.id.ponto_valor_historico_text_view_id));
        assertEquals(6 + 12, list.getAdapter().getCount()); // one row more than the data file's eleven
    }

    /**
     * Request code 1111 is the login the QR action starts when the session has no token.
     */
    @Test
    public void theQrActionWithoutATokenNeedsALoginBeforeTheCamera() throws IOException {
        shadowOf(app).grantPermissions(LOCATION_AND_CAMERA);
        ActivityController<MainActivity> main = startMain();

        tapQrAction(main.get());
        // Replacing the verifier in the callback URL makes the login end without a token. The
        // activity then shows the toast and starts no camera, which the null check below confirms.
        logIn(main, 1111, url -> url.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"));
        assertEquals("É nescessário está logado para realizar o check-in", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        tapQrAction(main.get());
        // The untouched callback completes the login, so the session now holds a token and the
        // camera screen follows.
        logIn(main, 1111, url -> url);
        assertTrue(AppState.getInstance(app).hasToken());
        scan(main.get(), "1004");
        assertEquals("Check-in realizado com sucesso.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The permissions are denied before MainActivity starts, so each tap of the QR action asks for
     * them instead of opening the camera.
     */
    @Test
    public void deniedPermissionsShowTheRationaleWhosePositiveButtonOpensTheAppSettings() {
        signedIn();
        shadowOf(app).denyPermissions(LOCATION_AND_CAMERA);
        MainActivity activity = startMain().get();

        // location granted at the prompt, camera refused: no camera
        tapQrAction(activity);
        // Only location is granted when the answer is built, so camera comes back denied and
        // nothing is started. Location is revoked right after, so the later prompts see both
        // permissions denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerPermissions(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // denied for good (no rationale allowed): nothing is shown, no camera
        tapQrAction(activity);
        // No rationale is allowed yet for either permission, so a refusal shows no dialog and
        // starts no camera.
        answerPermissions(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Allowing the rationale for camera is what makes the next refusal show the explanation
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        tapQrAction(activity);
        answerPermissions(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Câmera e Localização são recursos necessários para realizar o checkin",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the system's details page for this app, whose data is a
        // package: URI built from the app's package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }
}
