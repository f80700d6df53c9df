/*
 * Robolectric tests of the credits and privacy-policy drawer pages. Each check starts MainActivity
 * through AppTestBase, selects a drawer item and inspects the shadow of the about WebView. Online,
 * each page must load its remote address with mobile=1. After the active network is removed, each
 * must load its bundled raw HTML through loadDataWithBaseURL, matching it exactly after UTF-8
 * decoding.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class AboutPagesTest extends AppTestBase {

    /**
     * Starts a new MainActivity on every call, so the two pages in the offline test come from
     * separate activities, both started after goOffline.
     */
    private static ShadowWebView pageOf(int drawerItem) {
        MainActivity activity = startMain().get();
        selectDrawer(activity, drawerItem);
        return shadowOf((WebView) activity.findViewById(R.id.about_webview_id));
    }

    private static String raw(int id) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectivityHelper.isConnected reads as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void creditsShowTheRemotePageOnline() {
        assertEquals("https://services.example/mobile/creditos/entreartes.jsp?mobile=1",
                pageOf(R.id.nav_credito).getLastLoadedUrl());
    }

    @Test
    public void privacyPolicyShowsTheRemotePageOnline() {
        assertEquals("https://services.example/mobile/politica_privacidade/entreartes.jsp?mobile=1",
                pageOf(R.id.nav_privacidade).getLastLoadedUrl());
    }

    @Test
    public void bothPagesShowTheBundledTextOffline() throws Exception {
        goOffline();
        ShadowWebView.LoadDataWithBaseURL credits = pageOf(R.id.nav_credito).getLastLoadDataWithBaseURL();
        assertEquals(raw(R.raw.about_entreartes), credits.data);
        assertEquals("text/html", credits.mimeType);

        String policy = pageOf(R.id.nav_privacidade).getLastLoadDataWithBaseURL().data;
        assertEquals(raw(R.raw.politicas_privacidade_entreartes), policy);
        // The equality checks alone would also pass if the resource and the loaded data were both
        // empty; this one requires actual HTML.
        assertTrue(policy.contains("<html"));
    }
}
