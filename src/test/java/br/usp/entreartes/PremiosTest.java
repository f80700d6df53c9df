package br.usp.entreartes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.usp.entreartes.model.AppState;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J12-J13: the prizes grid and a prize's detail, reached from the drawer as the user does. */
public class PremiosTest extends AppTestBase {

    /** Picks Prêmios in the drawer and waits for the stand-in's five prizes (501-505, in order). */
    static GridView openPrizes(MainActivity main) {
        selectDrawer(main, R.id.nav_premios);
        GridView grid = main.findViewById(R.id.gridview);
        // The adapter is null until the prizes arrive, so both conditions are checked.
        waitFor("the prizes", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        return grid;
    }

    /** Signed in: the grid, once the title shows the balance the detail screen compares with. */
    static GridView openPrizesWithBalance(MainActivity main, String points) {
        GridView grid = openPrizes(main);
        // The balance reaches the title only after its own request, which comes after the grid.
        waitFor("the balance", () -> (points + " pontos disponíveis").equals(main.getTitle().toString()));
        return grid;
    }

    /** Taps a prize in the grid and starts the detail screen with the intent the app built. */
    static PremioDetailActivity openDetail(MainActivity main, GridView grid, int position) {
        // The adapter builds a view off-screen for the click. The position is also passed as the
        // row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // This consumes the started intent, so each tap must be read exactly once.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PremioDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PremioDetailActivity.class, intent).setup().get();
    }

    /** The button showing this text (the layouts give some buttons no id). */
    static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches and throws when none does.
        return found.get(0);
    }

    /** Presses Resgatar; the activity it started, or null. */
    static Intent resgatar(PremioDetailActivity detail) {
        button(detail, "Resgatar").performClick();
        ShadowLooper.idleMainLooper();
        // Null when the button started nothing, as with too few points.
        return Shadows.shadowOf(detail).getNextStartedActivity();
    }

    /** Lets the requests already started end (the app's tasks run one after another). */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after the tasks
        // already queued have ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor("the running requests", () -> done.getCount() == 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsThePrizesAndTheTitleTheAvailablePoints() {
        signedIn();
        MainActivity main = startMain().get();
        GridView grid = openPrizesWithBalance(main, "60");

        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camiseta de algodão com a marca do passaporte.", ((TextView) first.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("40 pontos", ((TextView) first.findViewById(R.id.txtPonto)).getText().toString());
        View last = grid.getAdapter().getView(4, null, grid);
        assertEquals("500 pontos", ((TextView) last.findViewById(R.id.txtPonto)).getText().toString());
    }

    @Test
    public void detailShowsThePrizeAndResgatarOpensTheExchangeOfItsFlags() {
        signedIn();
        MainActivity main = startMain().get();
        GridView grid = openPrizesWithBalance(main, "60");

        PremioDetailActivity detail = openDetail(main, grid, 0);
        assertEquals("Camiseta EntreArtes", text(detail, R.id.titulo_premio_text_view_id));
        assertEquals("40 pontos", text(detail, R.id.pontos_premio_text_view_id));
        assertEquals("Enviada pelo correio ao endereço informado.", text(detail, R.id.descricao_premio_text_view_id));
        assertEquals("Pró-Reitoria de Cultura", text(detail, R.id.nome_patrocionio_text_view_id));
        // 501 mail (S/N), 502 costs the whole balance, 503 USP credit (N/S), 504 direct (N/N)
        Class<?>[] screens = {TrocaCorreioActivity.class, TrocaCorreioActivity.class,
                TrocaCreditoUSPActivity.class, TrocaDiretaActivity.class};
        for (int position = 0; position < screens.length; position++) {
            // Position 0 reuses the detail screen already open. The others open a new one each.
            Intent started = resgatar(position == 0 ? detail : openDetail(main, grid, position));
            assertEquals(screens[position].getName(), started.getComponent().getClassName());
        }

        // 505 costs 500 points
        assertNull(resgatar(openDetail(main, grid, 4)));
        // Too few points shows a toast instead of starting an exchange screen.
        assertEquals("Você não possui pontos suficientes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailRestartedWithAnEmptySessionShowsThePrizeOfItsIntent() throws Exception {
        MainActivity main = startMain().get();
        GridView grid = openPrizes(main);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // Lets the click's requests end before the session is cleared, so no late reply fills the
        // new session.
        settle();

        freshState(); // the process restarted on the detail screen: a new, empty session
        PremioDetailActivity detail = Robolectric.buildActivity(PremioDetailActivity.class, intent).setup().get();
        assertEquals("Livro de Arte Brasileira", text(detail, R.id.titulo_premio_text_view_id));
        // The selected prize is rebuilt from the intent, since the cleared session had none.
        assertEquals("Livro de Arte Brasileira", AppState.getInstance(detail).getSelectedPrize().getName());
    }

    @Test
    public void repliesAfterTheUserLeftThePrizesChangeNothingShown() throws Exception {
        signedIn();
        MainActivity main = startMain().get();
        loadedList(main, 0);
        // Each pass leaves the prizes before the replies come, first answered and then failed.
        for (boolean failing : new boolean[] {false, true}) { // answered, then failed by the network
            CountDownLatch gate = holdRequests();
            selectDrawer(main, R.id.nav_premios);
            selectDrawer(main, R.id.nav_eventos);
            releaseRequests(gate, failing);
            assertEquals("Eventos", main.getTitle().toString());
        }
    }

    @Test
    public void resgatarWithoutATokenAsksForLoginAndGoesOnAfterIt() {
        MainActivity main = startMain().get();
        GridView grid = openPrizes(main);
        assertEquals("Prêmios", main.getTitle().toString());
        PremioDetailActivity detail = openDetail(main, grid, 3);
        // Without this, the refused statement reply could arrive after the login result and
        // overwrite the statement.
        settle(); // its statement request, refused without a token

        button(detail, "Resgatar").performClick();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), login.intent.getComponent().getClassName());
        // Resgatar without a token starts login for a result with this request code.
        assertEquals(1110, login.requestCode);

        // UserActivity signs in, keeps the token in the session and answers OK
        AppState.getInstance(RuntimeEnvironment.getApplication()).setToken(StandInServer.signIn());
        Shadows.shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The OK result makes the detail screen fetch the statement again, now with the token.
        waitFor("the statement", () -> AppState.getInstance(detail).getStatement() != null);
        assertEquals(TrocaDiretaActivity.class.getName(), resgatar(detail).getComponent().getClassName());
    }
}
