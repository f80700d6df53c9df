/*
 * Covers signing in and out through the drawer. AppTestBase's logIn drives UserActivity through
 * the callback carrying an oauth_verifier, and afterwards the session token, the saved preference
 * slots and the drawer items are checked. statementReturn posts the token straight to the
 * statement service, so the tests see whether the server itself accepts it, including after
 * logout. A last test calls SubscribeLoginTask directly and expects onError for a token the server
 * refuses.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.net.SubscribeLoginTask;
import br.usp.entreartes.network.DateUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The stand-in's verdict on a token: listarExtrato's retorno (0 known, 1 unknown). */
    private static int statementReturn(String token) {
        try {
            HttpsURLConnection post = (HttpsURLConnection) new URL(
                    "https://portal.example/mobile/passaportecultural/listarExtrato").openConnection();
            // The request is a form-encoded POST of the token and page 1, and the JSON reply's
            // retorno field is the result.
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = post.getOutputStream()) {
                out.write(("token=" + token + "&pagina=1").getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getInt("retorno");
        } catch (Exception e) {
            // Any network or JSON failure becomes an AssertionError, so the calling test fails
            // instead of getting a value.
            throw new AssertionError(e);
        }
    }

    /**
     * Login and logout must be exact opposites: passing true expects only Login visible.
     */
    private void assertDrawerShowsLogin(MainActivity activity, boolean login) {
        Menu menu = drawerMenu(activity);
        assertEquals(login, menu.findItem(R.id.nav_login).isVisible());
        assertEquals(!login, menu.findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void drawerLoginSignsInSavesTheTokenAndShowsLogout() throws IOException {
        ActivityController<MainActivity> main = startMain();
        selectDrawer(main.get(), R.id.nav_login);

        // url -> url leaves the callback as the server sent it, so the sign-in completes.
        UserActivity login = logIn(main, 1010, url -> url);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = AppState.getInstance(app).getToken();
        assertTrue(AppState.getInstance(app).hasToken());
        // Slot 0 becomes True and slot 3 the token itself, and the server answers 0 for that
        // token.
        assertEquals("True", DateUtils.loadPreference(app, 0));
        assertEquals(token, DateUtils.loadPreference(app, 3));
        assertEquals(0, statementReturn(token));
        assertDrawerShowsLogin(main.get(), false);
        assertEquals("Eventos", main.get().getTitle().toString());
    }

    @Test
    public void aRefusedSignInLeavesNoToken() throws IOException {
        ActivityController<MainActivity> main = startMain();
        selectDrawer(main.get(), R.id.nav_login);

        // the callback comes back with a verifier the server did not issue: no access token
        UserActivity login = logIn(main, 1010, url -> url.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"));

        // A refused sign-in ends with RESULT_CANCELED and a toast, with no token in the session
        // and nothing in slot 3.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals("Não foi possível realizar o login. Tente novamente mais tarde.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.getInstance(app).hasToken());
        assertNull(DateUtils.loadPreference(app, 3));
        assertDrawerShowsLogin(main.get(), true);
    }

    @Test
    public void logoutClearsTheSessionAndTheServerForgetsTheToken() {
        String token = signedIn();
        MainActivity activity = startMain().get();
        assertEquals(0, statementReturn(token));

        selectDrawer(activity, R.id.nav_logout);

        assertFalse(AppState.getInstance(app).hasToken());
        assertEquals("False", DateUtils.loadPreference(app, 0));
        // Logout sets slots 1 to 3 to empty strings rather than removing them, unlike the
        // never-set slot 3 in the refused case, which reads null.
        for (int slot = 1; slot <= 3; slot++) {
            assertEquals("", DateUtils.loadPreference(app, slot));
        }
        assertDrawerShowsLogin(activity, true);
        // Polled until the server answers 1, since the forgetting request may not have reached it
        // yet.
        waitFor("the server to forget the token", () -> statementReturn(token) == 1);
    }

    @Test
    public void aTokenTheServerRefusesToRegisterIsAnError() {
        // A one-element array lets the anonymous callback hand the error back to the polling
        // waitFor.
        Throwable[] refusal = new Throwable[1];
        new SubscribeLoginTask(app, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                fail("registered: " + result);
            }

            @Override
            public void onError(Throwable error) {
                refusal[0] = error;
            }
        }).execute("ACC-unknown", " ");
        waitFor("the refusal", () -> refusal[0] != null);
    }
}
