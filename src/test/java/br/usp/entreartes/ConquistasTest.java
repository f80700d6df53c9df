/*
 * Checks the Conquistas (achievements) section, reached from the drawer. Without a token, a login
 * runs before its list loads. Each row is read as its title plus S or N, according to whether its
 * icon is the achieved or the open drawable. The tests cover the list after a login, a rule that
 * turns achieved once a check-in is made, and a token the server rejects, which leaves the list
 * empty with an error text.
 */
package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.usp.entreartes.network.DateUtils;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ConquistasTest extends AppTestBase {

    /** Waits for the Conquistas section's reply and answers its rows as "title: S/N" (achieved). */
    private static String achievements(MainActivity activity) {
        // The section must be the achievements fragment before the cast below.
        assertTrue(section(activity) instanceof ConquistasFragment);
        ConquistasFragment fragment = (ConquistasFragment) section(activity);
        // The list adapter is set only once the server's reply arrives, so a null adapter means
        // still loading.
        waitFor("the achievements", () -> fragment.getListAdapter() != null);
        ListView list = fragment.getListView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            ImageView mark = row.findViewById(R.id.conquista_image_view_id);
            // The resource the icon was created from tells achieved from open; the assert makes
            // any other icon fail instead of being read as N.
            int icon = shadowOf(mark.getDrawable()).getCreatedFromResId();
            assertTrue(icon == R.drawable.conquista_alcancada || icon == R.drawable.conquista_nao_alcancada);
            // Each row becomes a line such as "Primeiro passo: S", so a whole list compares as one
            // string.
            rows.append(((TextView) row.findViewById(R.id.conquista_title_text_view_id)).getText())
                    .append(icon == R.drawable.conquista_alcancada ? ": S\n" : ": N\n");
        }
        return rows.toString();
    }

    @Test
    public void conquistasWithoutATokenLogsInThenListsTheAchievedAndTheOpenOnes() throws IOException {
        ActivityController<MainActivity> main = startMain();
        selectDrawer(main.get(), R.id.nav_conquistas);

        // Request code 1010 is the login started by the Conquistas entry when there is no token.
        logIn(main, 1010, url -> url);

        assertEquals("Conquistas", main.get().getTitle().toString());
        // three check-ins (one cancelled of four), two prizes taken, 120 points accumulated
        assertEquals("Primeiro passo: S\nFrequentador: N\nPrimeira troca: S\nColecionador: N\n"
                + "Cem pontos: S\nDuzentos pontos: N\n", achievements(main.get()));
        // The first row also carries the rule's description text.
        View first = row(((ConquistasFragment) section(main.get())).getListView(), 0);
        assertEquals("Faça o seu primeiro check-in.",
                ((TextView) first.findViewById(R.id.conquista_description_text_view_id)).getText().toString());
    }

    @Test
    public void aCheckInThatReachesARuleTurnsItAchievedOnTheNextLoad() {
        signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        MainActivity activity = startMain().get();
        selectDrawer(activity, R.id.nav_conquistas);
        // Frequentador starts as not achieved, and the scan of 1003 is the only change before the
        // list is loaded again.
        assertTrue(achievements(activity).contains("Frequentador: N\n"));

        // The QR action belongs to the events tabs' toolbar menu, so the events section is
        // selected again before tapping it.
        selectDrawer(activity, R.id.nav_eventos);
        tapQrAction(activity);
        scan(activity, "1003");
        assertEquals("Check-in realizado com sucesso.", ShadowToast.getTextOfLatestToast());

        // Selecting the section again asks the server afresh, so the new check-in is counted.
        selectDrawer(activity, R.id.nav_conquistas);
        assertEquals("Primeiro passo: S\nFrequentador: S\nPrimeira troca: S\nColecionador: N\n"
                + "Cem pontos: S\nDuzentos pontos: N\n", achievements(activity));
    }

    @Test
    public void aTokenTheServerDoesNotKnowListsNothingAndSaysSo() {
        // Slots 0 and 3 are written as signedIn writes them, but with a token the server never
        // issued.
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 0, "True");
        DateUtils.savePreference(RuntimeEnvironment.getApplication(), 3, "token-the-server-never-issued");
        MainActivity activity = startMain().get();

        selectDrawer(activity, R.id.nav_conquistas);

        // An empty string means the adapter was set with zero rows.
        assertEquals("", achievements(activity));
        ListView list = ((ConquistasFragment) section(activity)).getListView();
        // The list's empty view carries the failure message and is visible in place of the rows.
        TextView empty = (TextView) list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Falha ao obter os dados. Tente novamente mais tarde", empty.getText().toString());
    }
}
