/*
 * Checks the events section's two tabs as they load from the server. The events tab is checked for
 * its week window, row texts and icons, and the post-graduate tab for its own row layout. Further
 * tests cover the sort popup and favourites toggled from a row's context menu. Icons are compared
 * through the resource id Robolectric created each drawable from. One test detaches and reattaches
 * the tabs fragment to show that the lists and their reloads survive the views being rebuilt. It
 * also applies a filter to show the post-graduate tab following it.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Category;
import br.usp.entreartes.network.CategoryParser;
import br.usp.entreartes.network.DateUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** J2 events list, J3 post-graduate tab, J4 sort, J6 favourite from the row's context menu. */
public class EventListTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so icons
        // compare as R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.category_image_view_id)).getDrawable()).getCreatedFromResId();
    }

    private static int star(ListView list, int position) {
        // The star is shown or hidden rather than swapped, so its visibility is how the tests see
        // a favourite.
        return row(list, position).findViewById(R.id.favorite_photo).getVisibility();
    }

    /** Long-presses the row as the list does: the context menu dialog the fragment filled. */
    private static AlertDialog contextMenu(ListView list, int position) {
        // The row is scrolled into view first. Only the laid-out rows are children, so the child
        // index is the position minus the first visible position.
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String firstEntry(AlertDialog menu) {
        // Entry 0 is the favourite toggle; its title tells whether the row is already a favourite.
        return ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString();
    }

    @Test
    public void listShowsTheWeeksEventsWithIconTitleTimesAndPoints() {
        ListView list = loadedList(startMain().get(), 0);

        // the week from today, by start date; 1008 and 1011 fall outside it
        assertEquals(Arrays.asList("1005", "1001", "1010", "1007", "1003", "1002", "1004", "1006", "1009"), ids(list));
        // Row 1 is 1001, which began five days before today and still runs in the window, so its
        // subtitle shows its own start date and times.
        View row = row(list, 1);
        assertEquals(R.drawable.icone_artes_visuais, icon(row));
        assertEquals("Exposição Cores do Brasil", text(row, R.id.event_title_id));
        assertEquals(date(-5) + ", 10:00 - 18:00", text(row, R.id.event_sub_title_id));
        assertEquals("10", text(row, R.id.event_pontos_id));
        assertEquals("Pontos", text(row, R.id.description_pontos_id));
        assertEquals("evento permanente", text(row(list, 0), R.id.event_sub_title_id));
        // Position 7 is 1006. In place of points it puts PÓS over Graduação in the same two
        // fields, and its subtitle gets a prefix.
        View posGrad = row(list, 7);
        assertEquals(R.drawable.icone_artes_integradas, icon(posGrad));
        assertEquals("Pós-Graduação | " + date(3) + ", 14:00 - 18:00", text(posGrad, R.id.event_sub_title_id));
        assertEquals("PÓS", text(posGrad, R.id.event_pontos_id));
        assertEquals("Graduação", text(posGrad, R.id.description_pontos_id));
    }

    @Test
    public void savedCategoriesWithNoEventThisWeekShowTheEmptyText() {
        List<Category> categories = new CategoryParser().listCategories();
        for (Category category : categories) {
            category.setSelected(category.getId().equals("3")); // Ciência e Tecnologia: only 1008, in 40 days
        }
        // Saved before startMain, so the session takes this selection as its filter and the first
        // load asks for that category only.
        DateUtils.saveCategories(app, categories);

        ListView list = loadedList(startMain().get(), 0);

        assertEquals(0, list.getAdapter().getCount());
        // The list's own empty view carries the no-result text for the filter.
        assertEquals("Não há resultado para seu filtro", ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void postGraduateTabShowsOnlyThePostGraduateEvents() {
        ListView list = loadedList(startMain().get(), 1);

        // 1006 is the week's only post-graduate event. This tab's row moves the points into the
        // subtitle and fills the two fields with PRPG and atividade.
        assertEquals(Arrays.asList("1006"), ids(list));
        View row = row(list, 0);
        assertEquals("Seminário de Pós-Graduação em Artes Cênicas", text(row, R.id.event_title_id));
        assertEquals("0 Pontos | " + date(3) + ", 14:00 - 18:00", text(row, R.id.event_sub_title_id));
        assertEquals("PRPG", text(row, R.id.event_pontos_id));
        assertEquals("atividade", text(row, R.id.description_pontos_id));
    }

    @Test
    public void aRebuiltEventsSectionKeepsItsListsAndShowsTheirReloads() {
        MainActivity main = startMain().get();
        loadedList(main, 0);
        loadedList(main, 1);
        shadowOf(main).clickMenuItem(R.id.action_sort); // the post-graduate tab reloaded once
        // settle waits until the requests already queued by this sort have run, before the detach
        // below.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.ordenacao_pontos, 0);
        PremiosTest.settle();
        // the section's views are made anew with its fragments kept, as on a return from a back stack
        Fragment tabs = section(main);
        // commitNow runs each transaction at once. The detach drops the tab views and keeps the
        // fragments, and the attach builds the views again.
        main.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();

        // Both tabs must show their rows again, while the session still holds the same nine
        // events.
        assertEquals(9, ids(loadedList(main, 0)).size());
        assertEquals(9, AppState.getInstance(app).getEvents().size());
        ListView posGrad = loadedList(main, 1);
        assertEquals(Arrays.asList("1006"), ids(posGrad));

        // a filter without Artes Integradas (1006's category) empties the post-graduate tab
        shadowOf(main).clickMenuItem(R.id.action_filter);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class, started).setup().get();
        ((ListView) filter.findViewById(R.id.listview_filter_category)).performItemClick(null, 0, 0);
        shadowOf(filter).clickMenuItem(R.id.action_aplicar);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        // posGrad was fetched after the reattach, so this waits on the rebuilt tab's own list
        // getting the reload.
        waitFor("the filtered post-graduate tab", () -> posGrad.getAdapter().getCount() == 0);
        assertEquals("Não há resultado para seu filtro", ((TextView) posGrad.getEmptyView()).getText().toString());
    }

    @Test
    public void sortPopupChecksTheCurrentSortAndReordersByPoints() {
        MainActivity activity = startMain().get();
        ListView list = loadedList(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Date order is the default, and the popup marks the current order as checked.
        assertTrue(popup.getMenu().findItem(R.id.ordenacao_data).isChecked());
        popup.getMenu().performIdentifierAction(R.id.ordenacao_pontos, 0);

        waitFor("the list by points", () -> ids(list).get(0).equals("1010"));
        assertEquals(Arrays.asList("1010", "1007", "1005", "1004", "1003", "1002", "1009", "1001", "1006"), ids(list));
        // Slot 4 keeps the sort letter: P after choosing points, D by default as MainActivityTest
        // shows.
        assertEquals("P", DateUtils.loadPreference(app, 4));
    }

    @Test
    public void contextMenuRemovesThenAddsAFavourite() {
        // The token is one the server knows, so each favourite change can be read back with
        // serverFavourites.
        String token = signedIn();
        MainActivity activity = startMain().get();
        ListView list = loadedList(activity, 0);
        // Favourites arrive after the list, so the star is read only once the session holds its
        // two.
        waitFor("the session's favourites", () -> AppState.getInstance(app).getSelectedEvents().size() == 2);
        assertEquals(View.VISIBLE, star(list, 5)); // 1002, a favourite in the data file

        AlertDialog menu = contextMenu(list, 5);
        assertEquals("Remover da lista de favoritos", firstEntry(menu));
        // Picking the entry hides the star at once and sends the removal, leaving only 1005 on the
        // server.
        shadowOf(menu).clickOnItem(0);
        assertEquals(View.GONE, star(list, 5));
        assertEquals(Arrays.asList("1005"), serverFavourites(token));

        menu = contextMenu(list, 5);
        assertEquals("Adicionar na lista de favoritos", firstEntry(menu));
        shadowOf(menu).clickOnItem(0);
        assertEquals(View.VISIBLE, star(list, 5));
        // Adding 1002 again appends it after 1005 in the server's list.
        assertEquals(Arrays.asList("1005", "1002"), serverFavourites(token));

        // the post-graduate tab's pick acts on its own row (1006), not on the events tab's first
        ListView posGrad = loadedList(activity, 1);
        menu = contextMenu(posGrad, 0);
        assertEquals("Adicionar na lista de favoritos", firstEntry(menu));
        shadowOf(menu).clickOnItem(0);
        assertEquals(Arrays.asList("1005", "1002", "1006"), serverFavourites(token));
    }
}
