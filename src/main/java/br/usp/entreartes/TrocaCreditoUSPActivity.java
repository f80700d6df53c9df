/*
 * Shows the prize currently selected in AppState (its name, points and instructions), so a prize
 * must be selected before this screen opens. trocaConfirmar posts the token and the prize code to
 * the redemption endpoint through HttpPostTask, and trocaCallback reads the reply with
 * StatusParser. Errors and rejected requests show a toast and leave the screen open for another
 * try. TrocaDiretaActivity inherits all of this unchanged.
 */
package br.usp.entreartes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.model.StatusInfo;
import br.usp.entreartes.model.UserRecord;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.StatusParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Exchange of the selected prize as USP credit: shows the prize and posts the redemption on
 * confirm. TrocaDiretaActivity does the same for a direct exchange.
 */
public class TrocaCreditoUSPActivity extends AppCompatActivity {

    private AppState userSession;
    private ResultCallback trocaCallback;
    /**
     * The last request started, kept so that a second tap while it runs does not send a duplicate
     * redemption.
     */
    private HttpPostTask trocaTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troca);

        userSession = AppState.getInstance(this);
        UserRecord premio = userSession.getSelectedPrize();
        ((TextView) findViewById(R.id.titulo_troca_text_view_id)).setText(premio.getName());
        ((TextView) findViewById(R.id.pontos_troca_text_view_id)).setText(premio.getPoints() + " pontos");
        ((TextView) findViewById(R.id.instrucao_troca_text_view_id)).setText(premio.getInstructions());

        // A status code of 0 means success and closes the screen; any other code shows the server
        // message and keeps the screen open.
        trocaCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {
                // A network error keeps the screen open; only a successful status closes it.
                Toast.makeText(getApplicationContext(), "Não foi possível realizar a troca. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                // An empty body, or one the parser returns null for, gets a generic message, and
                // the screen stays open for a retry.
                StatusInfo statusInfo = TextUtils.isEmpty(result) ? null : new StatusParser().parseResponse(result);
                if (statusInfo == null) {
                    Toast.makeText(getApplicationContext(), "Não foi possível realizar a sua solicitação. Tente novamente.", Toast.LENGTH_SHORT).show();
                } else if (statusInfo.getCode() != 0) {
                    Toast.makeText(getApplicationContext(), statusInfo.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Troca realizada.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    public void trocaConfirmar(View view) {
        // Starts a request only when none is running. A task that has finished or been cancelled
        // is replaced by a new one, because an AsyncTask can execute only once.
        if (trocaTask == null || trocaTask.getStatus() != AsyncTask.Status.RUNNING) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", userSession.getToken()));
            // The prize is read again at click time, so the request uses whatever AppState holds
            // then.
            pairs.add(new BasicNameValuePair("codpmopsscul", userSession.getSelectedPrize().getCode()));

            trocaTask = new HttpPostTask(this, trocaCallback, pairs);
            trocaTask.execute("https://portal.example/mobile/passaportecultural/resgatarPremio");
        }
    }
}
