/*
 * Drives the filter screen end to end. Each test opens it through the events list's toolbar action
 * and builds EventFilterActivity from the intent MainActivity started for a result. It then works
 * the date buttons, date pickers and the category and place lists, and hands the result code back
 * to MainActivity itself. An applied filter is checked in the reloaded list and in the saved
 * preference slots and category and place lists. A screen left by the up arrow must leave the
 * session and the saved slots as they were.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.network.DateUtils;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J5: the filter screen, started from the events list's toolbar. */
public class EventFilterTest extends AppTestBase {

    /**
     * Application context passed to DateUtils and AppState when the tests read back what the
     * screen saved.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Picks the filter action; the intent the list fragment started for its result. */
    private static Intent openFilter(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        // The tests build the filter activity from this recorded intent and later pass the same
        // intent to receiveResult, so the result matches this request.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * A null view still goes through the list's item click listener as a tap would. It toggles one
     * category or place row, as the later loadCategories and loadInterests asserts show.
     */
    private static void clickRow(EventFilterActivity filter, int listId, int position) {
        ((ListView) filter.findViewById(listId)).performItemClick(null, position, 0);
    }

    /** Taps a date label and sets today plus offset days in its picker. */
    private static void pick(EventFilterActivity filter, int labelId, int offset) {
        filter.findViewById(labelId).performClick();
        // Taken from the device clock so the picked day equals date(offset), which the assertions
        // compare with. For example, offset 1 is tomorrow.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, offset);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button is what hands the date to the activity's listener; updateDate alone
        // only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog before the next pick or assertion reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(EventFilterActivity filter, int radioId) {
        return ((RadioButton) filter.findViewById(radioId)).isChecked();
    }

    @Test
    public void applyingTodayWithoutACategoryAndAPlaceSavesTheFilterAndReloads() {
        MainActivity main = startMain().get();
        ListView list = loadedList(main, 0);
        Intent started = openFilter(main);
        EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class, started).setup().get();
        assertEquals("Filtro", ((Toolbar) filter.findViewById(R.id.toolbar)).getTitle().toString());
        // The week preset is checked when nothing has been saved, so pressing Hoje next is a real
        // change.
        assertTrue(checked(filter, R.id.btnweek));

        filter.findViewById(R.id.btnHoje).performClick();
        clickRow(filter, R.id.listview_filter_category, 1); // Artes Visuais off: 1001
        ((ViewPager) filter.findViewById(R.id.container)).setCurrentItem(2);
        // The place list is on the pager's third page; idling lets that page be built before its
        // list is looked up.
        ShadowLooper.idleMainLooper();
        clickRow(filter, R.id.listview_filter_local, 5); // São Carlos off: 1003
        shadowOf(filter).clickMenuItem(R.id.action_aplicar);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // RESULT_OK reaches the list fragment only through receiveResult with the same started
        // intent, and that is what makes the list reload.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);

        // today's events but those two
        waitFor("the filtered list", () -> ids(list).equals(Arrays.asList("1005", "1010", "1007")));
        // Slot 5 holds the date preset, 0 for Hoje. Slots 6 and 7 both hold today as the start and
        // end of that one-day window.
        assertEquals("0", DateUtils.loadPreference(app, 5));
        assertEquals(date(0), DateUtils.loadPreference(app, 6));
        assertEquals(date(0), DateUtils.loadPreference(app, 7));
        // Category 1 and place 5 are the rows clicked above, now saved as not selected.
        assertFalse(DateUtils.loadCategories(app).get(1).isSelected());
        assertFalse(DateUtils.loadInterests(app).get(5).isSelected());
    }

    @Test
    public void pickedDatesAreAppliedAsAChosenRange() {
        MainActivity main = startMain().get();
        ListView list = loadedList(main, 0);
        Intent started = openFilter(main);
        EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class, started).setup().get();

        pick(filter, R.id.id_start_date, 1);
        pick(filter, R.id.id_end_date, 3);
        // Picking a date by hand leaves none of the three preset buttons checked.
        assertFalse(checked(filter, R.id.btnHoje) || checked(filter, R.id.btnweek) || checked(filter, R.id.btmonth));
        shadowOf(filter).clickMenuItem(R.id.action_aplicar);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);

        // 1009, on day 4, drops out
        waitFor("the list of days 1-3", () -> ids(list).size() == 8);
        assertFalse(ids(list).contains("1009"));
        // Preset 3 marks a chosen range, saved with the picked start (today plus 1) and end (today
        // plus 3).
        assertEquals("3", DateUtils.loadPreference(app, 5));
        assertEquals(date(1), DateUtils.loadPreference(app, 6));
        assertEquals(date(3), DateUtils.loadPreference(app, 7));
    }

    @Test
    public void upArrowKeepsTheOldFilter() {
        // a chosen range saved by an earlier Aplicar
        DateUtils.savePreference(app, 5, "3");
        // This saved range, days 2 to 20, is loaded into the session by startMain, so the filter
        // opens with it.
        DateUtils.savePreference(app, 6, date(2));
        DateUtils.savePreference(app, 7, date(20));
        MainActivity main = startMain().get();
        loadedList(main, 0);
        Intent started = openFilter(main);
        EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class, started).setup().get();

        pick(filter, R.id.id_start_date, 5);
        pick(filter, R.id.id_end_date, 6);
        clickRow(filter, R.id.listview_filter_category, 0);
        // android.R.id.home is the toolbar's up arrow. It finishes with RESULT_CANCELED, so
        // neither the picks nor the category toggle above may be applied or saved.
        shadowOf(filter).clickMenuItem(android.R.id.home);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);

        AppState session = AppState.getInstance(app);
        assertEquals(3, session.getDatePreset());
        assertEquals(date(2), DateUtils.formatDate(session.getStartDate()));
        assertEquals(date(20), DateUtils.formatDate(session.getEndDate()));
        // 0 is the same value as the untouched defaults in MainActivityTest, so the toggle of
        // category 0 was not kept.
        assertEquals("0", session.buildCategoriesFilter());
        assertEquals("3", DateUtils.loadPreference(app, 5));
        assertEquals(date(2), DateUtils.loadPreference(app, 6));
    }
}
