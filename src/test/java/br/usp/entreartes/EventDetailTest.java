/*
 * Opens event detail screens from rows of the events list and checks what they show and what their
 * links start. This covers toggling a favourite, as mirrored on the server, and the share,
 * calendar, map and mail intents. It also covers the variants for paid, registration,
 * post-graduate and permanent events. A favourite row opens its own screen, whose up arrow drops
 * the event from the session, after which the same row opens the plain detail. Rows are tapped
 * through the ListView, so the screens are built from the very intents the list starts.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Event;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J7 event detail and J8 favourite event detail, opened from a row of the events list. */
public class EventDetailTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Taps the row; the intent the list started. */
    private static Intent clickRow(MainActivity main, ListView list, int position) {
        // The row view is built fresh and passed with its position as both position and id. The
        // list's click handling builds the intent, and MainActivity starts it, which the shadow
        // records.
        list.performItemClick(row(list, position), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private static EventDetailActivity openDetail(MainActivity main, ListView list, int position) {
        return Robolectric.buildActivity(EventDetailActivity.class, clickRow(main, list, position)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Taps the up arrow the screen's action bar shows (its navigation button). */
    private static void tapUp(Activity screen) {
        // The up arrow is the first visible ImageButton child of the appcompat action bar; other
        // children, such as the title, are skipped.
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton && bar.getChildAt(i).isShown()) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no up arrow");
    }

    private static long midnight(int offset) throws Exception {
        // date(offset) gives today plus offset days as dd/MM/yyyy with no time, so parsing it back
        // yields the start of that day in the default time zone.
        return new SimpleDateFormat("dd/MM/yyyy").parse(date(offset)).getTime();
    }

    @Test
    public void detailShowsTheEventAndItsButtonsAndLinksAct() throws Exception {
        String token = signedIn();
        MainActivity main = startMain().get();
        ListView list = loadedList(main, 0);
        EventDetailActivity detail = openDetail(main, list, 4); // 1003

        assertEquals("Mostra de Cinema Latino-Americano", text(detail, R.id.title_event_detail_text_view_id));
        assertEquals("20 pontos", text(detail, R.id.pontos_event_detail_texte_view_id));
        // The period shows the first and last day, then the hours on a second line.
        String period = date(0) + " - " + date(5) + "\n19:00 - 21:30";
        assertEquals(period, text(detail, R.id.id_time_text));
        String address = "Avenida Trabalhador São-carlense, 400";
        assertEquals(address + "\n13566590 São Carlos, SP", text(detail, R.id.id_local_subtitle_event));
        assertEquals("Evento gratuito", text(detail, R.id.id_ticket_subtitle_event));
        assertEquals("cinema@portal.example", text(detail, R.id.id_email_title_event));
        assertEquals("https://portal.example/cinema", text(detail, R.id.id_url_title_event));
        String description = "Filmes recentes da Argentina, do Chile e do México.";
        assertEquals(description, text(detail, R.id.describe_event));
        // Fields this event does not have (subtitle, post-graduation, permanent hours,
        // registration, phone) are hidden.
        for (int empty : new int[] {R.id.subtitle_event_detail_text_view_id, R.id.pos_graduacao_linearlayout_id,
                R.id.id_time_event_permanente_linearlayout, R.id.id_inscription_event_linearlayout,
                R.id.id_phone_event_linearlayout}) {
            assertEquals(View.GONE, visibility(detail, empty));
        }

        // favourite on, then off
        View add = detail.findViewById(R.id.incluir_favorito_button_id);
        View remove = detail.findViewById(R.id.remover_favorito_button_id);
        // The add and remove buttons swap only after the server answers. serverFavourites then
        // asks the server separately to confirm that 1003 was added and later removed.
        add.performClick();
        waitFor("the remove button", () -> remove.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.getVisibility());
        assertTrue(serverFavourites(token).contains("1003"));
        remove.performClick();
        waitFor("the add button", () -> add.getVisibility() == View.VISIBLE);
        assertFalse(serverFavourites(token).contains("1003"));

        // The share text joins title, period, address, link and description with blank lines,
        // wrapped in a chooser.
        shadowOf(detail).clickMenuItem(R.id.action_compartilhar);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Mostra de Cinema Latino-Americano\n\n" + period + "\n\n" + address + "\n\n"
                        + "https://portal.example/cinema\n\n" + description,
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the period opens a calendar insert whose begin and end are the midnights of the
        // first and last days, today and today plus 5.
        detail.findViewById(R.id.id_time_text).performClick();
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(midnight(0), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(midnight(5), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // Registering a VIEW handler for geo: URIs on the shadow package manager gives the map
        // intent an activity to resolve to before the address is tapped.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        detail.findViewById(R.id.id_local_subtitle_event).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals("geo:0,0?q=-22.0070,-47.8950(local do evento)", map.getDataString());

        detail.findViewById(R.id.id_email_title_event).performClick();
        // The mail intent arrives wrapped in a chooser, so the SEND intent is taken from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"cinema@portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void detailShowsPriceRegistrationPartnerPostGraduationAndPermanentHours() {
        // No sign-in is done here; the list and the details load without a token.
        MainActivity main = startMain().get();
        ListView list = loadedList(main, 0);

        EventDetailActivity paid = openDetail(main, list, 6); // 1004
        assertEquals("R$ 20,00", text(paid, R.id.id_ticket_subtitle_event));
        assertEquals("(16) 3315-0000", text(paid, R.id.id_phone_title_event));
        assertEquals("Evento em parceria com Centro Cultural", text(paid, R.id.subtitle_event_detail_text_view_id));

        EventDetailActivity workshop = openDetail(main, list, 3); // 1007
        // A registration window is shown as its first and last day, here ten days ago and
        // tomorrow.
        assertEquals("De " + date(-10) + " a " + date(1), text(workshop, R.id.id_inscription_title_event));

        EventDetailActivity posGrad = openDetail(main, list, 7); // 1006
        assertEquals("Pós-Graduação", text(posGrad, R.id.pontos_event_detail_texte_view_id));
        assertEquals(View.VISIBLE, visibility(posGrad, R.id.pos_graduacao_linearlayout_id));

        // A permanent event shows its free-text hours and hides the dated period layout.
        EventDetailActivity permanent = openDetail(main, list, 0); // 1005, no end date
        assertEquals("Segunda a sexta, das 9h às 17h", text(permanent, R.id.id_time_evento_permanente_text));
        assertEquals(View.VISIBLE, visibility(permanent, R.id.id_time_event_permanente_linearlayout));
        assertEquals(View.GONE, visibility(permanent, R.id.id_time_event_linearlayout));
    }

    @Test
    public void favouriteOpensItsOwnScreenWhoseUpArrowDropsItFromTheSession() {
        signedIn();
        MainActivity main = startMain().get();
        ListView list = loadedList(main, 0);
        // Which screen a row opens depends on whether the session holds the event. The test
        // therefore waits until both favourites are in the session, or the row would open the
        // plain detail.
        waitFor("the session's favourites", () -> AppState.getInstance(app).getSelectedEvents().size() == 2);

        Intent intent = clickRow(main, list, 5); // 1002, a favourite in the data file
        assertEquals(FavoriteEventDetailActivity.class.getName(), intent.getComponent().getClassName());
        FavoriteEventDetailActivity detail = Robolectric.buildActivity(FavoriteEventDetailActivity.class, intent).setup().get();
        assertEquals("Concerto da Orquestra Sinfônica", text(detail, R.id.title_event_detail_text_view_id));
        assertEquals("Avenida Professor Luciano Gualberto, 1\n05508000 São Paulo, SP",
                text(detail, R.id.id_local_subtitle_event));
        assertEquals("Obras de Villa-Lobos e Carlos Gomes.", text(detail, R.id.describe_event));
        assertEquals(View.VISIBLE, visibility(detail, R.id.remover_favorito_button_id));

        // The up arrow finishes the screen and removes from the session the event it was given in
        // the "detail_eventos" extra.
        tapUp(detail);
        assertTrue(detail.isFinishing());
        assertFalse(AppState.getInstance(app).containsEvent((Event) intent.getSerializableExtra("detail_eventos")));
        // the same row now opens the plain detail
        assertEquals(EventDetailActivity.class.getName(), clickRow(main, list, 5).getComponent().getClassName());
    }
}
