/*
 * Shows the selected prize's points, title, instructions and sponsor, loads its item and sponsor
 * images with Glide, and lets the user redeem it. The prize comes from the shared AppState
 * session; if that is empty, it comes from the launching intent's extra and is written back into
 * the session. On creation the statement is fetched through an HttpPostTask when no cached
 * statement holds available points, and its callback parses the reply and stores it in AppState.
 * resgate compares the statement's available points with the prize's resolved text and opens one
 * of three exchange screens chosen by isActive and isVisible. Without a token it starts the login
 * screen instead, and a successful login result fetches the statement again.
 */
package br.usp.entreartes;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.model.Statement;
import br.usp.entreartes.model.UserRecord;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.Logger;
import br.usp.entreartes.network.StatementParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PremioDetailActivity extends AppCompatActivity {

    private static final String TAG = PremioDetailActivity.class.getSimpleName();

    /**
     * Session shared across screens; it holds the token, the selected prize and the parsed
     * statement that resgate reads as the point balance.
     */
    private AppState userSession;
    private ConnectivityHelper networkUtil;

    private UserRecord premio;
    /**
     * Assigned in onCreate before loadExtrato is first called there, because the task keeps the
     * callback it is built with.
     */
    private ResultCallback extratoCallback;
    private HttpPostTask extratoTask;
    /**
     * Shown on a fresh start and hidden only by the sponsor image listener, on success or failure.
     */
    private ProgressBar loadingBar;

    private void setLoading(boolean flag) {

    }

    /**
     * Starts the login screen with request code 1110 only when the session has no token;
     * onActivityResult handles that same code.
     */
    private void requireLogin(AppState appState) {
        if (!appState.hasToken()) {
            Intent loginPage = new Intent(this, UserActivity.class);
            startActivityForResult(loginPage, 1110);
        }
    }

    // only reads the exchange flags of the selected prize; nothing is acted on
    private void checkTrocaOptions(UserRecord premio) {

        if (this.premio != null) {
            if (this.premio.isActive()) {
                if (this.premio.isVisible()) {

                }
            }
            if (!this.premio.isActive()) {
                if (this.premio.isVisible()) {

                }
            }
            if (!this.premio.isActive()) {
                if (this.premio.isVisible()) {

                }
            }
        }
    }

    /**
     * Skips the request while the previous task is still RUNNING, so repeated taps do not start
     * overlapping fetches; a finished task is replaced by a new one. The token is sent as a form
     * pair and the reply goes to extratoCallback.
     */
    public void loadExtrato() {
        boolean taskExists = extratoTask != null;
        if (!taskExists || extratoTask.getStatus() != AsyncTask.Status.RUNNING) {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", userSession.getToken()));

            extratoTask = new HttpPostTask(this, extratoCallback, pairs);
            extratoTask.execute("https://portal.example/mobile/passaportecultural/listarExtrato");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request code is handled. RESULT_OK fetches the statement so a later
        // resgate has a balance to compare, while any other result only shows a toast, and the
        // user must tap redeem again.
        switch (requestCode) {
            case 1110:
                if (resultCode == RESULT_OK) {

                    loadExtrato();

                } else {

                    Logger.log(TAG, "callback result from Login a partir da botao resgate, onActivityResult -- CANCELADO.");
                    Toast.makeText(this, "Você precisa está logado para trocar os prêmios.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premio_detail);
        loadingBar = findViewById(R.id.patrocinio_image_loading);
        // Passing a null savedInstanceState means this is a fresh start rather than a recreation.
        if(savedInstanceState == null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        userSession = AppState.getInstance(getApplication());
        networkUtil = ConnectivityHelper.getInstance(this);

        //-- incialização dos componentes <<--
        premio = userSession.getSelectedPrize();
        // A restarted process has an empty session; the prize is then read from the caller's extra.
        if (premio == null) {
            premio = (UserRecord) getIntent().getSerializableExtra("PREMIO");
            userSession.setSelectedPrize(premio);
        }

        ImageView premioImage = (ImageView) findViewById(R.id.premio_image_view_id);
        TextView pontosTextView = (TextView) findViewById(R.id.pontos_premio_text_view_id);
        TextView tituloTextView = (TextView) findViewById(R.id.titulo_premio_text_view_id);
        TextView descricaoTextView = (TextView) findViewById(R.id.descricao_premio_text_view_id);
        TextView nomePatrocinioTextView = (TextView) findViewById(R.id.nome_patrocionio_text_view_id);
        nomePatrocinioTextView.setText(premio.getSponsor());


        ImageView premioPatrocinioImage = (ImageView) findViewById(R.id.premio_patrocinio_image_view_id);


        // extrato
        extratoCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {
                String errorMessage = "Verifique a sua conexão com a internet.";

                if (networkUtil == null || getApplication() == null) {
                    errorMessage = "Verifique a sua conexão com a internet.";
                } else if (networkUtil.isConnected(getApplication())) {
                    errorMessage = "Falha ao obter os dados. Tente novamente mais tarde.";
                }

                Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String result) {
                setLoading(false);

                // A null reply shows the failure toast, and an empty one shows the same
                // connectivity-dependent text as onError. Any other reply is parsed and stored in
                // AppState, where the hasSummary check and resgate read it.
                if (result != null) {

                    if (TextUtils.isEmpty(result)) {

                        try {
                            String message = "Verifique a sua conexão com a internet.";

                            if (networkUtil == null || getApplication() == null) {
                                message = "Verifique a sua conexão com a internet.";
                            } else if (networkUtil.isConnected(getApplication())) {
                                message = "Falha ao obter os dados. Tente novamente mais tarde.";
                            }

                            Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        StatementParser parser = new StatementParser();
                        Statement statement = parser.parseStatement(result);

                        userSession.setStatement(statement);

                    }

                } else {
                    String message = "Falha ao obter os dados. Tente novamente mais tarde.";

                    Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The item image URL takes the prize code and type P on the same endpoint as the sponsor
        // image below.
        if (premio != null) {

            // P => item/prêmio
            // I => imagem patrocínio
            String premioItemImageUrl = "https://portal.example/apolo/eventoObterImagemPassaporte?codpmopsscul="
                    + premio.getCode()
                    + "&tipimg=P";

            RequestBuilder<Drawable> builder = Glide.with(getApplication()).load(premioItemImageUrl);
            // Both methods return false, so Glide goes on with its default handling and sets the
            // drawable or its failure state on the target itself.
            builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });

            builder.into((ImageView) findViewById(R.id.premio_image_view_id));

            pontosTextView.setText(premio.getPoints() + " pontos");
            tituloTextView.setText(premio.getName());

            descricaoTextView.setText(premio.getInstructions());
         }

        checkTrocaOptions(premio);

        // The statement is fetched only if none is cached or its available points are empty, since
        // they are read as the user's point balance.
        boolean hasSummary = userSession.getStatement() != null && !TextUtils.isEmpty(userSession.getStatement().getAvailable());
        if (!hasSummary) {
            loadExtrato();
        }


        // P => item/prêmio
        // I => imagem patrocínio
        String premioPatrocinioImageUrl = "https://portal.example/apolo/eventoObterImagemPassaporte?codpmopsscul="
                + premio.getCode()
                + "&tipimg=I";

        RequestBuilder<Drawable> builder = Glide.with(getApplication()).load(premioPatrocinioImageUrl);
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Hides the spinner on failure too, so it does not stay visible when the sponsor
                // image is missing.
                loadingBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // Hiding the spinner here ties the loading state to the sponsor image alone.
                loadingBar.setVisibility(View.GONE);
                return false;
            }

        });
        builder.into((ImageView) findViewById(R.id.premio_patrocinio_image_view_id));


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "PREMIO", though onCreate reads the prize from AppState or the intent's
        // "PREMIO" extra rather than from this bundle.
        outState.putSerializable("PREMIO", premio);
    }

    /**
     * Click handler for the redeem button. With a token it checks the balance and opens an
     * exchange screen; without one it only starts login, and a successful login just reloads the
     * statement.
     */
    public void resgate(View view) {

        if (userSession.hasToken()) {
            try {

                // Available points and getResolvedText are parsed as doubles; balance 120 against cost 100
                // passes, and a non-numeric value throws NumberFormatException, which is caught
                // below so nothing opens.
                boolean hasPontos = userSession.getStatement() != null
                        && Double.parseDouble(userSession.getStatement().getAvailable())
                        >= Double.parseDouble(premio.getResolvedText());

                // hasPontos is also false when no statement has been loaded yet. In that case the
                // user sees the insufficient points toast even if the balance would have been
                // enough.
                if (hasPontos) {
                    Intent intent = null;

                    // The three flag pairs are mutually exclusive, so at most one screen opens.
                    // Active and not visible opens TrocaCorreioActivity, inactive and visible
                    // opens TrocaCreditoUSPActivity, and inactive and not visible opens
                    // TrocaDiretaActivity. Active and visible opens nothing. TrocaCorreioActivity
                    // reads the prize from AppState, which onCreate filled.
                    if (premio != null) {
                        if (premio.isActive()) {
                            if (!premio.isVisible()) {
                                intent = new Intent(this, TrocaCorreioActivity.class);
                                startActivity(intent);
                            }
                        }

                        if (!premio.isActive()) {
                            if (premio.isVisible()) {
                                intent = new Intent(this, TrocaCreditoUSPActivity.class);
                                startActivity(intent);
                            }
                        }

                        if (!premio.isActive()) {
                            if (!premio.isVisible()) {
                                intent = new Intent(this, TrocaDiretaActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "Você não possui pontos suficientes", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else {
            requireLogin(userSession);

        }
    }
}
