package br.usp.entreartes;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.network.DateUtils;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/) with its data as in the data file, and a fresh session
 * singleton, before each test; helpers to wait for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshState() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A user already signed in, as UserActivity leaves it: token in slots 0 and 3. */
    static String signedIn() {
        String token = StandInServer.signIn();
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 0, "True");
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 3, token);
        return token;
    }

    static ActivityController<MainActivity> startMain() {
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
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }
}
