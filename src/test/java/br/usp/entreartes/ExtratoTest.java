/*
 * Exercises the points statement opened from the drawer. It is one list of two header rows, four
 * totals and a history of movements, each history row with an icon for its kind. Tests scroll a
 * row into view before reading it and open a row's context menu by long press. They cancel the one
 * open reservation and check the totals and the row after the reload. They also hold or fail
 * server requests to show that replies arriving after the user left do no harm. A token the server
 * does not know must leave the list empty with the failure text.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.usp.entreartes.network.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J17: the statement (ExtratoFragment), opened from the drawer as the user does. */
public class ExtratoTest extends AppTestBase {

    /** The first history row: the data file's open reservation (RV) of prize 504. */
    private static final int RESERVATION = 6;

    private static ExtratoFragment openStatement(MainActivity main) {
        selectDrawer(main, R.id.nav_extrato);
        ExtratoFragment statement = (ExtratoFragment) section(main);
        // The adapter is set only when the load returns, so the wait needs both a non-null adapter
        // and at least one row.
        waitFor("the statement", () -> statement.getListAdapter() != null && statement.getListAdapter().getCount() > 0);
        return statement;
    }

    /** The row at a position as the list shows it (scrolled into view). */
    private static View shown(ExtratoFragment statement, int position) {
        ListView list = statement.getListView();
        // setSelection scrolls the position into view and idling lays it out. The child is counted
        // from the first visible position and may be null before layout, as total allows for.
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        return Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Joins the row's title and value as shown; for example, Acumulados and 120 give Acumulados
     * 120.
     */
    private static String total(ExtratoFragment statement, int position) {
        View row = shown(statement, position);
        // null while the reloaded list is not laid out yet
        return row == null ? "" : text(row, R.id.ponto_title_text_view_id) + " " + text(row, R.id.ponto_valor_text_view_id);
    }

    /** Long-presses a row; the context menu dialog it opens, or null when it offers nothing. */
    private static AlertDialog contextMenu(ExtratoFragment statement, int position) {
        // Clearing the latest dialog first makes a row that opens nothing read back as null, not
        // as the previous row's menu.
        ShadowDialog.reset();
        shown(statement, position).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void statementShowsTheTotalsAndOneRowPerMovementWithItsIcon() {
        signedIn();
        ExtratoFragment statement = openStatement(startMain().get());

        // 17 rows: the PONTOS header, four totals, the HISTÓRICO header and eleven history
        // entries.
        assertEquals(17, statement.getListAdapter().getCount());
        assertEquals("PONTOS", text(shown(statement, 0), R.id.title_head_extrato_text_view_id));
        assertEquals("Acumulados 120", total(statement, 1));
        assertEquals("Disponíveis para resgate 60", total(statement, 2));
        assertEquals("Resgatados 40", total(statement, 3));
        assertEquals("Expirados 20", total(statement, 4));
        assertEquals("HISTÓRICO", text(shown(statement, 5), R.id.title_head_extrato_text_view_id));
        View reservation = shown(statement, RESERVATION);
        assertEquals("Reserva: Ingresso para Teatro", text(reservation, R.id.title_historico_text_view_id));
        assertEquals("20 pontos", text(reservation, R.id.ponto_valor_historico_text_view_id));
        // newest first: RV, CH, CC, CH, EC, EX, VC, CH, RC, RE, CH
        List<Integer> icons = new ArrayList<>();
        // Positions 6 to 16 are the eleven history rows.
        for (int position = RESERVATION; position < 17; position++) {
            icons.add(icon(shown(statement, position), R.id.historico_image_view_id));
        }
        assertEquals(Arrays.asList(R.drawable.reserva, R.drawable.checkin, R.drawable.checkin_cancelado,
                R.drawable.checkin, R.drawable.expirado_cancelado, R.drawable.expirado, R.drawable.reserva_cancelada,
                R.drawable.checkin, R.drawable.premio_cancelado, R.drawable.premio, R.drawable.checkin), icons);
    }

    @Test
    public void onlyTheOpenReservationOffersCancelling() {
        signedIn();
        ExtratoFragment statement = openStatement(startMain().get());

        View reservation = shown(statement, RESERVATION);
        // Only the open reservation has a cancel icon; on other rows findViewById finds none and
        // returns null.
        assertEquals(View.VISIBLE, reservation.findViewById(R.id.cancelar_image_view_id).getVisibility());
        AlertDialog menu = contextMenu(statement, RESERVATION);
        assertEquals(1, menu.getListView().getAdapter().getCount());
        // The menu holds exactly one entry, the cancel.
        assertEquals("Cancelar Resgate", menu.getListView().getAdapter().getItem(0).toString());
        // the cancelled reservation (VC), the delivered prize (RE) and a check-in offer nothing
        for (int position : new int[] {12, 15, 7}) {
            assertNull(shown(statement, position).findViewById(R.id.cancelar_image_view_id));
            assertNull("row " + position, contextMenu(statement, position));
        }
    }

    @Test
    public void cancellingAReservationGivesItsPointsBackAndASecondTryShowsTheRefusal() {
        signedIn();
        MainActivity main = startMain().get();
        ExtratoFragment statement = openStatement(main);
        // Kept across the reload so its cancel icon can be tapped again at the end.
        View reservation = shown(statement, RESERVATION);

        AlertDialog menu = contextMenu(statement, RESERVATION);
        // Clicks the menu's only entry, Cancelar Resgate.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor("the cancel", () -> "Cancelamento realizado".equals(ShadowToast.getTextOfLatestToast()));
        // The row count stays 17 while available points go from 60 to 80 and redeemed from 40 to
        // 20, as the reservation's 20 points are given back.
        waitFor("the reload", () -> statement.getListAdapter().getCount() == 17
                && "Disponíveis para resgate 80".equals(total(statement, 2)));
        assertEquals("Resgatados 20", total(statement, 3));
        View cancelled = shown(statement, RESERVATION);
        assertEquals("Reserva cancelada: Ingresso para Teatro", text(cancelled, R.id.title_historico_text_view_id));
        assertEquals(R.drawable.reserva_cancelada, icon(cancelled, R.id.historico_image_view_id));
        // The cancelled reservation loses its cancel icon, like the other closed rows.
        assertNull(cancelled.findViewById(R.id.cancelar_image_view_id));

        // the row shown before the reload still has its cancel icon: the server refuses
        reservation.findViewById(R.id.cancelar_image_view_id).performClick();
        waitFor("the refusal", () -> "Reserva não encontrada ou já cancelada.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void repliesAfterTheUserLeftTheStatementCrashNothing() throws Exception {
        signedIn();
        MainActivity main = startMain().get();
        AlertDialog menu = contextMenu(openStatement(main), RESERVATION);

        // Requests wait unanswered until releaseRequests, so each reply arrives after the drawer
        // has moved back to Eventos.
        CountDownLatch gate = holdRequests();
        menu.getListView().performItemClick(null, 0, 0); // the cancel, answered once the user left
        selectDrawer(main, R.id.nav_eventos);
        // false answers normally. The second round passes true so the load fails at the network
        // instead.
        releaseRequests(gate, false);

        gate = holdRequests();
        selectDrawer(main, R.id.nav_extrato); // the load, failed by the network once the user left
        selectDrawer(main, R.id.nav_eventos);
        releaseRequests(gate, true);
        // The title staying Eventos shows that neither late reply changed the section shown.
        assertEquals("Eventos", main.getTitle().toString());
    }

    @Test
    public void aTokenTheServerDoesNotKnowShowsTheFailureText() {
        // Slot 0 marks the user signed in and slot 3 holds a token the server rejects, so
        // startMain restores a session the server does not know.
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 0, "True");
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 3, "ACC-unknown");
        MainActivity main = startMain().get();
        selectDrawer(main, R.id.nav_extrato);
        ExtratoFragment statement = (ExtratoFragment) section(main);

        TextView empty = (TextView) statement.getListView().getEmptyView();
        waitFor("the failure text", () -> "Falha ao obter os dados. Tente novamente mais tarde".equals(empty.getText().toString()));
        // The failure leaves the adapter empty, so the empty view shows the message.
        assertEquals(0, statement.getListAdapter().getCount());
    }
}
