/*
 * Collects a postal delivery address for a prize and submits the exchange request. On a fresh
 * start it fetches the user's saved address, and on every creation it builds the state list.
 * Picking or typing a state requests that state's cities, and a CEP lookup fills the form. Each
 * request runs through its own HttpPostTask and ResultCallback pair, and each loader skips a new
 * request while its previous task is RUNNING. The address lives in AppState as a PassportSummary:
 * fillEndereco stores a fetched one, correiosConfirmar copies the edited form back into it, and
 * submitTroca posts its fields with the token and prize code, closing the screen when the reply's
 * status code is zero.
 */
package br.usp.entreartes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.PassportSummary;
import br.usp.entreartes.model.Response;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.model.StatusInfo;
import br.usp.entreartes.network.AddressListParser;
import br.usp.entreartes.network.AddressParser;
import br.usp.entreartes.network.CityParser;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.StateListProvider;
import br.usp.entreartes.network.StatusParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrocaCorreioActivity extends AppCompatActivity
        implements CidadesDialog.MessageDialogListener {


    private AppState userSession;
    private AutoCompleteTextView ufAutoComplete;

    /**
     * Replaced by each successful state list and used as the dropdown adapter's data.
     */
    private List<String> estados;
    private AutoCompleteTextView cidadeAutoComplete;
    /**
     * Replaced by each city list response and used as the city dropdown adapter's data.
     */
    private List<String> cidades;


    private ConnectivityHelper networkUtil;
    /**
     * Each request has a callback and task field. The task field is what its loader checks to
     * avoid starting a second request while one is running.
     */
    private ResultCallback cepCallback;
    private ResultCallback estadosCallback;
    private ResultCallback cidadesCallback;
    private HttpPostTask cepTask;
    private HttpPostTask estadosTask;
    private HttpPostTask cidadesTask;
    private ResultCallback enderecoCallback;
    private HttpPostTask enderecoTask;
    private ResultCallback trocaCallback;
    private HttpPostTask trocaTask;


    /**
     * Sends the token and the CEP as typed, with no format check, and the reply goes to
     * cepCallback.
     */
    private void loadCep(String token, CharSequence cep) {
        boolean taskExists = cepTask != null;
        if (!taskExists || cepTask.getStatus() != AsyncTask.Status.RUNNING) {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", token));
            pairs.add(new BasicNameValuePair("cep", cep.toString()));

            // The request body is the JSON object from buildCepJson.
            cepTask = new HttpPostTask(this, cepCallback, buildCepJson(token, cep));

            // cepCallback
            cepTask.execute("https://portal.example/mobile/servicos/cep/consultarCep");
        }
    }

    /**
     * When offline, whatever message was passed is replaced by the connection prompt. For example,
     * a failed address fetch with no network shows the connection prompt rather than the address
     * error.
     */
    private void showMessage(String message) {

        boolean isOnline = isConnected();
        if (!isOnline) {
            message = "Verifique a sua conexão com a internet";
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * networkUtil is set at the start of onCreate, before any callback that reaches this method
     * can be created.
     */
    private boolean isConnected() {
        return networkUtil.isConnected(this);
    }

    /**
     * Fetches the address already saved for the token's user; enderecoCallback fills the form from
     * it.
     */
    private void loadEnderecoSalvo() {
        boolean taskExists = enderecoTask != null;
        if (!taskExists || enderecoTask.getStatus() != AsyncTask.Status.RUNNING) {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", userSession.getToken()));

            enderecoTask = new HttpPostTask(this, enderecoCallback, pairs);
            enderecoTask.execute("https://portal.example/mobile/passaportecultural/obterEndereco");
        }
    }

    /**
     * The keys are literals and the values are strings, and if put throws, the partly built object
     * is still returned and sent.
     */
    private JSONObject buildCidadesJson(String token, String estado) {

        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("estado", estado);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null or empty acronym sends no request. A running city request makes later calls return
     * without queuing, so the first request's state wins.
     */
    private void loadCidades(String sigla) {

        if (!TextUtils.isEmpty(sigla)) {
            boolean taskExists = cidadesTask != null;
            if (!taskExists || cidadesTask.getStatus() != AsyncTask.Status.RUNNING) {

                String token = userSession.getToken();

                cidadesTask = new HttpPostTask(this, cidadesCallback, buildCidadesJson(token, sigla));
                cidadesTask.execute("https://portal.example/mobile/servicos/cep/listarCidades");
            }
        }
    }

    private JSONObject buildTokenJson(String token) {

        JSONObject json = new JSONObject();
        try {
            json.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends only the token; what the dropdown shows is decided in estadosCallback.
     */
    private void loadEstados() {
        boolean taskExists = estadosTask != null;
        if (!taskExists || estadosTask.getStatus() != AsyncTask.Status.RUNNING) {

            estadosTask = new HttpPostTask(this, estadosCallback, buildTokenJson(userSession.getToken()));
            estadosTask.execute("https://portal.example/mobile/servicos/cep/listarEstados");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correio);

        networkUtil = ConnectivityHelper.getInstance(this);
        //-------------------------------------------------
        //--- Métodos de inicialização ----
        //-------------------------------------------------
        userSession = AppState.getInstance(this);
        userSession.getSelectedPrize();

        TextView room = findViewById(R.id.instrucao_correio_text_view);
        // The prize must already be in AppState, which PremioDetailActivity stores before opening
        // this screen; its instructions fill the header text.
        room.setText(userSession.getSelectedPrize().getInstructions());
        //-------------------------------------------------
        //-------------------------------------------------
        //-------------------------------------------------

        ufAutoComplete = (AutoCompleteTextView) findViewById(R.id.uf_text_view);
        // Picking a suggestion loads cities for that acronym. The dismiss listener below can fire
        // for the same pick, but the running-task check in loadCidades drops the duplicate.
        ufAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                try {
                    String selectedUF = (String) adapterView.getItemAtPosition(index);

                    loadCidades(selectedUF);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // When the dropdown closes, text of two or more characters requests cities, and anything
        // shorter shows a toast. For example, "SP" loads cities and "S" warns the user.
        ufAutoComplete.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (ufAutoComplete.getText().length() >= 2) {
                    loadCidades(ufAutoComplete.getText().toString());
                } else {
                    Toast.makeText(getApplication(), "Você dever escolher um estado", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ufAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (view instanceof TextView) {
                    view.getId();
                }

            }
        });

        cidadeAutoComplete = (AutoCompleteTextView) findViewById(R.id.cidade_text_view_id);

        //-------------------------------------------------
        //--- Métodos de callback  -----------------
        //-------------------------------------------------

        cepCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {
                showMessage("Não foi possível obter a lista de endereços. Tente novamente mais tarde.");
            }

            @Override
            public void onSuccess(String result) {

                // An empty reply shows the CEP error. Otherwise, a parsed result with isEnabled
                // set has its name shown in CidadesDialog, and any other result fills the form and
                // becomes the session's summary.
                if (TextUtils.isEmpty(result)) {
                    showMessage("Não foi possível obter o seu dados do CEP. Tente novamente mais tarde.");
                } else {

                    AddressParser parser = new AddressParser();
                    PassportSummary response = parser.parseAddress(result);
                    if (response.isEnabled()) {
                        showCidadesDialog(response.getName());

                    } else {
                        if (response != null) {

                            fillEndereco(response);
                        }
                    }
                }
            }
        };

        enderecoCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {
                showMessage("Não foi possível obter o seu já cadastrado. Tente novamente mais tarde.");
            }

            @Override
            public void onSuccess(String result) {

                if (TextUtils.isEmpty(result)) {
                    showMessage("Não foi possível obter o seu já cadastrado. Tente novamente mais tarde.");
                } else {

                    AddressListParser parser = new AddressListParser();
                    Response response = parser.parseAddressList(result);

                    // A positive code shows the server message in CidadesDialog. With zero or a
                    // negative code, a summary fills the form and loads cities for its state,
                    // which getDescription holds as fillEndereco shows.
                    if (response.getCode() > 0) {

                        showCidadesDialog(response.getMessage());

                    } else {
                        if (response.getSummary() != null) {

                            fillEndereco(response.getSummary());

                            loadCidades(response.getSummary().getDescription());

                        }
                    }
                }
            }
        };

        // A zero status code shows a success toast and finishes the screen. A nonzero code shows
        // the server's message and keeps the form for another try, and an empty or unparseable
        // reply shows a generic retry toast.
        trocaCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {
                showMessage("Não foi possível realizar a troca. Tente novamente mais tarde.");
            }

            @Override
            public void onSuccess(String result) {

                boolean invalidDataset = TextUtils.isEmpty(result);
                if (!invalidDataset) {

                    StatusParser parser = new StatusParser();
                    StatusInfo statusInfo = parser.parseResponse(result);
                    if (statusInfo != null) {
                        if (statusInfo.getCode() != 0) {
                            Toast.makeText(getApplicationContext(), statusInfo.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Troca realizada.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Não foi possível realizar a sua solicitação. Tente novamente.", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), "Não foi possível realizar a sua solicitação. Tente novamente.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        estadosCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {

            }

            @Override
            public void onSuccess(String result) {

                // The acronyms come from StateListProvider, not from the reply body.
                StateListProvider parser = new StateListProvider();

                estados = parser.getStateAcronyms();

                // Each dropdown row is styled as one line with marquee ellipsis, 18sp text and the
                // tertiary text color; the city adapter below does the same.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplication(),
                        android.R.layout.simple_dropdown_item_1line, estados) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        TextView tv = (TextView) view;
                        tv.setTextColor(getResources().getColor(R.color.tertiary_text_material_light));
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        tv.setTextSize(18);

                        return view;
                    }
                };

                ufAutoComplete.setAdapter(adapter);
                // A threshold of 1 shows suggestions after the first typed character.
                ufAutoComplete.setThreshold(1);
            }
        };

        cidadesCallback = new ResultCallback() {
            @Override
            public void onError(Throwable exception) {

            }

            @Override
            public void onSuccess(String result) {

                CityParser parser = new CityParser();

                // The reply is passed to the parser as it is, including when it is empty.
                cidades = parser.parseCities(result);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplication(),
                        android.R.layout.simple_dropdown_item_1line, cidades) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        TextView tv = (TextView) view;
                        tv.setTextColor(getResources().getColor(R.color.tertiary_text_material_light));
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        tv.setTextSize(18);

                        return view;
                    }
                };

                cidadeAutoComplete.setAdapter(adapter);
                cidadeAutoComplete.setThreshold(1);
            }
        };


        // The saved address is fetched only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            loadEnderecoSalvo();
        }

        //-------------------------------------------------
        //--- início carerga estados ----///
        loadEstados();
    }

    /**
     * Field mapping used by this screen: code is the CEP, type the street, description the state
     * acronym, date the city, url the district, image the number and city the complement. The
     * response is also stored as the session summary that correiosConfirmar later edits and
     * submitTroca sends. Any exception is only printed, so fields set before it stay filled.
     */
    private void fillEndereco(PassportSummary response) {
        try {
            TextView cepTextView = (TextView) findViewById(R.id.cep_text_view_id);
            TextView logradouroTextView = (TextView) findViewById(R.id.logadouro_text_view_id);
            TextView bairroTextView = (TextView) findViewById(R.id.bairro_text_view_id);
            AutoCompleteTextView ufTextView = (AutoCompleteTextView) findViewById(R.id.uf_text_view);
            TextView cidadeTextView = (TextView) findViewById(R.id.cidade_text_view_id);
            TextView numeroTextView = (TextView) findViewById(R.id.numero_text_view_id);
            TextView complementoTextView = (TextView) findViewById(R.id.complemento_text_view_id);

            cepTextView.setText(response.getCode());
            logradouroTextView.setText(response.getType());
            ufTextView.setText(response.getDescription());
            cidadeTextView.setText(response.getDate());
            bairroTextView.setText(response.getUrl());
            numeroTextView.setText(response.getImage());
            complementoTextView.setText(response.getCity());

            userSession.setSummary(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every address field from the session summary, so a summary must already be stored,
     * through fillEndereco, and updated by correiosConfirmar. The location code is taken only from
     * the fetched summary, since the form never edits it.
     */
    private void submitTroca() {
        boolean taskExists = trocaTask != null;
        if (!taskExists || trocaTask.getStatus() != AsyncTask.Status.RUNNING) {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", userSession.getToken()));
            pairs.add(new BasicNameValuePair("codpmopsscul", userSession.getSelectedPrize().getCode()));

            pairs.add(new BasicNameValuePair("epflgrend", userSession.getSummary().getType()));
            pairs.add(new BasicNameValuePair("codendptlend", userSession.getSummary().getCode()));

            pairs.add(new BasicNameValuePair("nombroend", userSession.getSummary().getUrl()));
            pairs.add(new BasicNameValuePair("numlgrend", userSession.getSummary().getImage()));
            pairs.add(new BasicNameValuePair("cpllgrend", userSession.getSummary().getCity()));
            pairs.add(new BasicNameValuePair("sglest", userSession.getSummary().getDescription()));
            pairs.add(new BasicNameValuePair("cidloc", userSession.getSummary().getDate()));
            pairs.add(new BasicNameValuePair("codlocend", userSession.getSummary().getLocation()));

            pairs.add(new BasicNameValuePair("codpasend", "1"));

            trocaTask = new HttpPostTask(getApplicationContext(), trocaCallback, pairs);
            trocaTask.execute("https://portal.example/mobile/passaportecultural/resgatarPremio");
        }
    }

    /**
     * Returns the token and CEP body used by loadCep; a JSONException is printed and the partly
     * built object is returned.
     */
    public JSONObject buildCepJson(String token, CharSequence cep) {

        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("cep", cep.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onOkClicked(DialogFragment dialog) {

    }

    /**
     * Shows a message dialog with an empty title and this activity as its listener, under the
     * fragment tag "results".
     */
    public void showCidadesDialog(String message) {
        CidadesDialog dialog = CidadesDialog.newInstance("", message, this);

        dialog.show(getSupportFragmentManager(), "results");
    }

    //---------------------------------
    //--- Métodos de nível de activity
    //--- são chamados direto da view
    //---------------------------------

    public void consultarCEP(View view) {
        // Click handler that looks up the CEP currently typed in the form.
        TextView cep = (TextView) findViewById(R.id.cep_text_view_id);

        loadCep(userSession.getToken(), cep.getText());
    }

    /**
     * Click handler that copies the seven form fields into the existing session summary, using the
     * same field mapping as fillEndereco so values keep their places, and then submits. A summary
     * must exist, which holds only after fillEndereco has stored one.
     */
    public void correiosConfirmar(View view) {

        TextView cepTextView = (TextView) findViewById(R.id.cep_text_view_id);
        TextView logradouroTextView = (TextView) findViewById(R.id.logadouro_text_view_id);
        TextView bairroTextView = (TextView) findViewById(R.id.bairro_text_view_id);
        TextView ufTextView = (TextView) findViewById(R.id.uf_text_view);
        TextView cidadeTextView = (TextView) findViewById(R.id.cidade_text_view_id);
        TextView numeroTextView = (TextView) findViewById(R.id.numero_text_view_id);
        TextView complementoTextView = (TextView) findViewById(R.id.complemento_text_view_id);

        // save into model
        PassportSummary summary = userSession.getSummary();
        summary.setCode(cepTextView.getText().toString());
        summary.setType(logradouroTextView.getText().toString());
        summary.setImage(numeroTextView.getText().toString());
        summary.setCity(complementoTextView.getText().toString());// complemento
        summary.setUrl(bairroTextView.getText().toString());
        summary.setDescription(ufTextView.getText().toString());
        summary.setDate(cidadeTextView.getText().toString());

        submitTroca();
    }

    /**
     * Click handler that requests cities for the state text as typed, which loadCidades ignores
     * when empty.
     */
    public void listarCidade(View view) {
        loadCidades(ufAutoComplete.getText().toString());
    }
}
