/*
 * Checks MainActivity's cold start. With nothing saved, it must open on Eventos with every drawer
 * item and the session defaults. Saved preference slots must be read back into AppState. A chosen
 * range that has already ended falls back to the week, the month preset is rebuilt from today, and
 * a False login slot keeps a saved token out.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.network.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startsOnEventsWithTheDrawerAndNoLogin() {
        MainActivity activity = startMain().get();

        assertEquals("Eventos", activity.getTitle().toString());
        assertTrue(section(activity) instanceof EventTabsFragment);
        Menu menu = drawerMenu(activity);
        String[] titles = {"Eventos", "Conquistas", "Prêmios", "Extrato", "Créditos", "Política de Privacidade", "Login"};
        int[] ids = {R.id.nav_eventos, R.id.nav_conquistas, R.id.nav_premios, R.id.nav_extrato,
                R.id.nav_credito, R.id.nav_privacidade, R.id.nav_login};
        // Titles and ids are paired by index, and the title doubles as the message of each
        // visibility assertion.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(titles[i], menu.findItem(ids[i]).getTitle().toString());
            assertTrue(titles[i], menu.findItem(ids[i]).isVisible());
        }
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        // defaults: sort by date, the week window, every category and place
        AppState session = AppState.getInstance(app);
        assertEquals("D", session.getFilterText());
        // The week window runs from today to today plus 7.
        assertEquals(date(0), DateUtils.formatDate(session.getStartDate()));
        assertEquals(date(7), DateUtils.formatDate(session.getEndDate()));
        assertEquals("0", session.buildCategoriesFilter());
        // 12 categories and 7 places are available on a first start, with nothing saved before.
        assertEquals(12, DateUtils.loadCategories(app).size());
        assertEquals(7, DateUtils.loadInterests(app).size());
    }

    @Test
    public void savedSessionIsRestoredOnAColdStart() {
        // Slot 0 True with a token in slot 3, sort A in slot 4, preset 3 in slot 5 and a range
        // from day 2 to day 20.
        DateUtils.savePreference(app, 0, "True");
        DateUtils.savePreference(app, 3, "saved-token");
        DateUtils.savePreference(app, 4, "A");
        DateUtils.savePreference(app, 5, "3");
        DateUtils.savePreference(app, 6, date(2));
        DateUtils.savePreference(app, 7, date(20));

        MainActivity activity = startMain().get();

        AppState session = AppState.getInstance(app);
        assertEquals("saved-token", session.getToken());
        assertEquals("A", session.getFilterText());
        assertEquals(3, session.getDatePreset());
        assertEquals(date(2), DateUtils.formatDate(session.getStartDate()));
        assertEquals(date(20), DateUtils.formatDate(session.getEndDate()));
        assertTrue(drawerMenu(activity).findItem(R.id.nav_logout).isVisible());
        assertFalse(drawerMenu(activity).findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void savedPresetsAndAPassedEndDatePickTheirWindow() {
        // a chosen range whose end has passed falls back to the week window
        DateUtils.savePreference(app, 5, "3");
        DateUtils.savePreference(app, 6, date(-20));
        DateUtils.savePreference(app, 7, date(-10));
        startMain();
        AppState session = AppState.getInstance(app);
        // Preset 1 is the week, rebuilt as today to today plus 7.
        assertEquals(1, session.getDatePreset());
        assertEquals(date(0), DateUtils.formatDate(session.getStartDate()));
        assertEquals(date(7), DateUtils.formatDate(session.getEndDate()));

        // the "Mês" preset is rebuilt from today, whatever dates were saved
        DateUtils.savePreference(app, 5, "2");
        // A second startMain rereads the slots, now preset 2 with the same past dates, so only the
        // end date is checked: today plus 30.
        startMain();
        assertEquals(date(30), DateUtils.formatDate(AppState.getInstance(app).getEndDate()));
    }

    @Test
    public void aLoggedOutSlotKeepsTheSavedTokenOut() {
        DateUtils.savePreference(app, 0, "False");
        DateUtils.savePreference(app, 3, "old-token");
        startMain();
        // Slot 0 False outweighs the token kept in slot 3.
        assertFalse(AppState.getInstance(app).hasToken());
    }
}
