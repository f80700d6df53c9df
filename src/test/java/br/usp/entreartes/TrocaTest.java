/*
 * Drives the three prize-exchange screens end to end under Robolectric, each time signing in,
 * opening the prizes with a known balance and going through a prize's detail and Resgatar to the
 * screen the app chose. The mail test checks the saved address is filled in, a CEP lookup replaces
 * it, and confirming saves the edited address and lowers the balance. Another test covers an
 * unknown CEP, listing a chosen state's cities and the message dialog surviving a rotation. The
 * last test shows a direct exchange taking points and a credit exchange refused by the server
 * while its screen stays open.
 */
package br.usp.entreartes;

import static br.usp.entreartes.PremiosTest.button;
import static br.usp.entreartes.PremiosTest.openDetail;
import static br.usp.entreartes.PremiosTest.openPrizesWithBalance;
import static br.usp.entreartes.PremiosTest.resgatar;
import static br.usp.entreartes.PremiosTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J14-J16: the exchange screens, reached from a prize's Resgatar as the user does. */
public class TrocaTest extends AppTestBase {

    /** Prize at a grid position, its detail, Resgatar: the exchange screen the app started. */
    private static <T extends Activity> T exchange(MainActivity main, GridView grid, int position, Class<T> screen) {
        // Only for tests that need the running screen; exchangeScreen keeps the controller for
        // those that must recreate it.
        return exchangeScreen(main, grid, position, screen).get();
    }

    private static <T extends Activity> ActivityController<T> exchangeScreen(MainActivity main, GridView grid,
            int position, Class<T> screen) {
        Intent started = resgatar(openDetail(main, grid, position));
        // Checks the app picked the expected screen for this prize before building it, so a wrong
        // screen fails here instead of as a missing view later.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the exact Intent the app started, so it sees the same extras,
        // and setup() takes it through to resumed.
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** CEP, street, number, district, state, city as the form shows them. */
    private static List<String> address(TrocaCorreioActivity mail) {
        // The order matches the expected lists in the tests, so subList(3, 6) is district, state
        // and city.
        return Arrays.asList(text(mail, R.id.cep_text_view_id), text(mail, R.id.logadouro_text_view_id),
                text(mail, R.id.numero_text_view_id), text(mail, R.id.bairro_text_view_id),
                text(mail, R.id.uf_text_view), text(mail, R.id.cidade_text_view_id));
    }

    private static List<String> cities(TrocaCorreioActivity mail) {
        ListAdapter adapter = ((AutoCompleteTextView) mail.findViewById(R.id.cidade_text_view_id)).getAdapter();
        List<String> names = new ArrayList<>();
        // Before the cities load the adapter may be null, which gives an empty list, so waitFor
        // keeps polling instead of failing on a null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        return names;
    }

    private static void lookUp(TrocaCorreioActivity mail, String cep) {
        ((TextView) mail.findViewById(R.id.cep_text_view_id)).setText(cep);
        button(mail, "Consultar CEP").performClick();
    }

    @Test
    public void mailExchangeFillsTheSavedAddressAndConfirmSavesTheNewOneAndTakesThePoints() {
        signedIn();
        MainActivity main = startMain().get();
        GridView grid = openPrizesWithBalance(main, "60");
        // Balance 60 against a 40-point prize, so the redemption is accepted and 20 remain.
        TrocaCorreioActivity mail = exchange(main, grid, 0, TrocaCorreioActivity.class); // 501, 40 points

        assertEquals("Enviada pelo correio ao endereço informado.", text(mail, R.id.instrucao_correio_text_view));
        // The saved address arrives asynchronously, so the test waits for its CEP before reading
        // the other fields.
        waitFor("the saved address", () -> "05508000".equals(text(mail, R.id.cep_text_view_id)));
        assertEquals(Arrays.asList("05508000", "Avenida Professor Luciano Gualberto", "315", "Butantã", "SP", "São Paulo"), address(mail));
        assertEquals("Bloco B", text(mail, R.id.complemento_text_view_id));
        // The saved state's cities load as well, shown by a city other than the saved one.
        waitFor("the cities of SP", () -> cities(mail).contains("São Carlos"));

        lookUp(mail, "20040002");
        waitFor("the CEP's address", () -> "Rua da Assembleia".equals(text(mail, R.id.logadouro_text_view_id)));
        // After the lookup, district, state and city come from the CEP; the number and complement
        // are not compared here.
        assertEquals(Arrays.asList("Centro", "RJ", "Rio de Janeiro"), address(mail).subList(3, 6));
        ((TextView) mail.findViewById(R.id.numero_text_view_id)).setText("100");
        ((TextView) mail.findViewById(R.id.cidade_text_view_id)).setText("Niterói");
        button(mail, "Confirmar").performClick();
        waitFor("the screen to close", mail::isFinishing);
        assertEquals("Troca realizada.", ShadowToast.getTextOfLatestToast());

        // the next mail exchange shows the address sent; the prizes title the balance left
        TrocaCorreioActivity next = exchange(main, grid, 0, TrocaCorreioActivity.class);
        // The new screen reloads the address, so this is what was saved: the typed number and
        // city, not the CEP's city.
        waitFor("the new saved address", () -> "20040002".equals(text(next, R.id.cep_text_view_id)));
        assertEquals(Arrays.asList("20040002", "Rua da Assembleia", "100", "Centro", "RJ", "Niterói"), address(next));
        // 60 minus 40 is 20, so the prize list's title proves the points were taken.
        openPrizesWithBalance(main, "20");
    }

    @Test
    public void anUnknownCepShowsTheServerMessageAndAChosenStateListsItsCities() {
        signedIn();
        MainActivity main = startMain().get();
        // Uses the controller form because the test later recreates the screen.
        ActivityController<TrocaCorreioActivity> screen = exchangeScreen(main, openPrizesWithBalance(main, "60"), 1,
                TrocaCorreioActivity.class);
        TrocaCorreioActivity mail = screen.get();
        // Waits for the initial loads to finish before the lookup, so what follows shows only the
        // lookup's effect.
        waitFor("the cities of the saved state", () -> cities(mail).contains("São Carlos"));

        lookUp(mail, "99999999");
        waitFor("the message", () -> mail.getSupportFragmentManager().findFragmentByTag("results") != null);
        DialogFragment message = (DialogFragment) mail.getSupportFragmentManager().findFragmentByTag("results");
        assertEquals("CEP não encontrado.", ((TextView) message.requireDialog().findViewById(android.R.id.message)).getText().toString());
        // A failed lookup leaves the saved street in place.
        assertEquals("Avenida Professor Luciano Gualberto", text(mail, R.id.logadouro_text_view_id));

        ((AutoCompleteTextView) mail.findViewById(R.id.uf_text_view)).setText("MG", false);
        button(mail, "Listar cidades").performClick();
        // Exact equality: MG's cities replace SP's instead of being added to them.
        waitFor("the cities of MG", () -> cities(mail).equals(Arrays.asList("Belo Horizonte", "Juiz de Fora", "Uberlândia")));

        // a rotation rebuilds the message without newInstance; its OK still closes it
        TrocaCorreioActivity rotated = screen.recreate().get();
        // The recreated fragment manager restores the dialog under the same tag.
        message = (DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("results");
        ((AlertDialog) message.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending dismissal so the fragment is really removed before the check.
        ShadowLooper.idleMainLooper();
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("results"));
    }

    @Test
    public void directAndCreditExchangesTakeThePointsOrKeepTheScreenOnARefusal() {
        signedIn();
        MainActivity main = startMain().get();
        GridView grid = openPrizesWithBalance(main, "60");

        // Position 3, costing 20 of the 60 points, leaves 40.
        TrocaDiretaActivity direct = exchange(main, grid, 3, TrocaDiretaActivity.class); // 504, 20 points
        assertEquals("Ingresso para Teatro", text(direct, R.id.titulo_troca_text_view_id));
        assertEquals("20 pontos", text(direct, R.id.pontos_troca_text_view_id));
        assertEquals("Retire na bilheteria com um documento.", text(direct, R.id.instrucao_troca_text_view_id));
        direct.findViewById(R.id.confirmar_troca_button_id).performClick();
        waitFor("the screen to close", direct::isFinishing);
        assertEquals("Troca realizada.", ShadowToast.getTextOfLatestToast());

        // the detail still compares with the balance loaded before (60); the server has 40 left
        TrocaCreditoUSPActivity credit = exchange(main, grid, 2, TrocaCreditoUSPActivity.class); // 503, 50 points
        credit.findViewById(R.id.confirmar_troca_button_id).performClick();
        waitFor("the refusal", () -> "Você não possui pontos suficientes para este prêmio.".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal keeps the screen open so the user can try again.
        assertFalse(credit.isFinishing());
        // 40 confirms only the direct exchange took points.
        openPrizesWithBalance(main, "40");
    }
}
