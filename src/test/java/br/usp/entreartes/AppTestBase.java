package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Event;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.network.DateUtils;
import br.usp.entreartes.network.EventParser;
import br.usp.entreartes.network.HttpPostTask;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/) with its data as in the data file, and a fresh session
 * singleton, before each test; helpers to wait for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs before every test. The order of steps matters: start the server first, then reset it to
     * the data file, so no favourites or check-ins carry over from an earlier test.
     */
    @Before
    public void freshState() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // Clears AppState's static "instance" field so getInstance builds a new session with no
        // token and no favourites. The field name must match AppState, or every test fails here
        // with NoSuchFieldException.
        Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second limit, so a request that never answers fails with the "timed out waiting
        // for" message instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Callbacks from the background threads are posted to the main looper. Without idling
            // it each round, onPostExecute never runs and the condition never turns true.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so work posted right after the condition flipped has run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Holds the app's requests (they run one after another) until released: their replies come late. */
    static CountDownLatch holdRequests() {
        CountDownLatch gate = new CountDownLatch(1);
        // The serial executor runs one task at a time. This blocking task therefore queues every
        // later execute() on it until the gate opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The task then ends, which releases the queue just
                // as countDown would.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    /** Lets the held requests go, failed by the network when failing, and delivers their replies. */
    static void releaseRequests(CountDownLatch gate, boolean failing) throws Exception {
        // Saved so the finally block can put it back for later tests, whether or not the requests
        // failed.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        if (failing) { // trusting no certificate, every request ends in an SSL error
            // load(null, null) creates an empty key store. A trust manager with no anchors rejects
            // every server certificate.
            KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
            none.load(null, null);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(none);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        try {
            // The factory must already be swapped at this point, because the held requests open
            // their connections only after the gate opens.
            gate.countDown();
            PremiosTest.settle();
        } finally {
            // Restored even when settle throws, so a failing test does not leave the next test
            // without a network.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
    }

    /** A user already signed in, as UserActivity leaves it: token in slots 0 and 3. */
    static String signedIn() {
        String token = StandInServer.signIn();
        // Slot 0 holds "True" and slot 3 holds the token.
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 0, "True");
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 3, token);
        return token;
    }

    static ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume. The idle runs the work
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static Menu drawerMenu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Picks a drawer entry as a tap on it does. */
    static void selectDrawer(MainActivity activity, int id) {
        activity.onNavigationItemSelected(drawerMenu(activity).findItem(id));
        ShadowLooper.idleMainLooper();
    }

    static Fragment section(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list fragment of the events tab at the given position (0 events, 1 post-graduate). */
    static Fragment eventTab(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.event_pager);
        // Neighbouring pages stay alive in the pager, so the fragment is found by its type and not
        // by its place in the list.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment child : section(activity).getChildFragmentManager().getFragments()) {
            if (position == 0 ? child instanceof EventListFragment : child instanceof EventListFragment2) {
                return child;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    static View row(ListView list, int position) {
        // A null convertView builds a new row that is not attached to the list, which is enough
        // for reading its views.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    /**
     * Plays the browser for the login screen main has just started with the request code: opens
     * the authorize page the WebView was given, hands the redirect's callback URL (through
     * browser, which may tamper with it) to the WebView's client, waits for the screen to finish
     * and delivers its result to main as the system does (main paused meanwhile).
     */
    static UserActivity logIn(ActivityController<MainActivity> main, int requestCode,
            UnaryOperator<String> browser) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Robolectric records a start for result in both queues. Taking it off the plain queue
        // here keeps later assertNull checks on getNextStartedActivity from seeing it.
        assertEquals(started.intent, shadowOf(main.get()).getNextStartedActivity()); // the same start
        // Main stays paused while the login screen is in front. It is resumed only after
        // receiveResult, so onActivityResult runs before onResume, as on a device.
        main.pause();
        UserActivity login = Robolectric.buildActivity(UserActivity.class, started.intent).setup().get();
        WebView web = login.findViewById(R.id.user_webview);
        waitFor("the authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);
        HttpsURLConnection page = (HttpsURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off, the Location header (the callback URL with its oauth_verifier) is
        // read instead of followed.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // The client must return true, meaning it takes the callback itself rather than letting
        // the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browser.apply(callback)));
        waitFor("the login to finish", login::isFinishing);
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());
        main.resume();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** Taps the toolbar's QR code action (the events tabs' menu). */
    static void tapQrAction(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_qrcode, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the check-in screen main has just started, answers its scanner with the code read, as
     * the camera does, and waits for the server's reply to end the screen.
     */
    static void scan(MainActivity main, String code) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        ShadowActivity.IntentForResult scanner = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(camera).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
        waitFor("the check-in reply", camera::isFinishing);
    }

    /** The list of an events tab (0 events, 1 post-graduate) once its first request has answered. */
    static ListView loadedList(MainActivity activity, int tab) {
        ListView list = ((ListFragment) eventTab(activity, tab)).getListView();
        // The adapter stays null until the tab's first reply has arrived.
        waitFor("the events of tab " + tab, () -> list.getAdapter() != null);
        return list;
    }

    /** The event ids of the list's rows, in order. */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Event) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Today plus offset days, as the app writes dates (dd/MM/yyyy). */
    static String date(int offset) {
        Calendar day = Calendar.getInstance();
        // DAY_OF_YEAR rolls over months and years: 29/12 with offset 5 gives 03/01 of the next
        // year.
        day.add(Calendar.DAY_OF_YEAR, offset);
        return DateUtils.formatDate(day);
    }

    /** The ids the stand-in now holds as the token's favourites, asked as MainActivity asks. */
    static List<String> serverFavourites(String token) {
        // A one-element array lets the callback write the reply. Null means no reply yet, so an
        // error writes "" to end the wait.
        String[] reply = new String[1];
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("favorito", "S"));
        new HttpPostTask(RuntimeEnvironment.getApplication(), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // String.valueOf turns a null result into "null", so the wait still ends.
                reply[0] = String.valueOf(result);
            }

            @Override
            public void onError(Throwable error) {
                reply[0] = "";
            }
        }, params).execute("https://portal.example/mobile/passaportecultural/listarEventos");
        waitFor("the stand-in's favourites", () -> reply[0] != null);
        List<String> ids = new ArrayList<>();
        for (Event event : new EventParser().parseEvents(reply[0])) {
            ids.add(event.getId());
        }
        return ids;
    }
}
