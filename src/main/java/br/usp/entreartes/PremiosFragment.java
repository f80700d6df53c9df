/*
 * Lists the prizes in a grid and, for a logged-in user, shows the available points in the activity
 * title. onCreateView builds the grid and its click handler. onActivityCreated then creates the
 * adapter over the retained list and two callbacks, and on first creation starts two HttpPostTask
 * requests: the statement, posted with the token, and the prize list. The callbacks parse the
 * responses, refill the adapter or store the statement in AppState, and on an empty or failed
 * response show a toast chosen by connectivity. A tapped prize is saved in AppState and sent to
 * PremioDetailActivity.
 */
package br.usp.entreartes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.model.Statement;
import br.usp.entreartes.model.UserRecord;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.PmoParser;
import br.usp.entreartes.network.StatementParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PremiosFragment extends Fragment {

    /**
     * Kept across configuration changes by setRetainInstance; null means no prize request has been
     * started yet, which onActivityCreated uses to decide whether to load.
     */
    private HttpPostTask prizesTask;
    private HttpPostTask statementTask;
    private ResultCallback prizesCallback;
    private ResultCallback statementCallback;
    private ConnectivityHelper connectivityHelper;
    private AppState appState;
    /**
     * Backing list for both the grid and the click handler; the prize callback replaces it with
     * each parsed response.
     */
    private List<UserRecord> premios;
    private PremioAdapter adapter;
    private ProgressBar progressBar;
    private GridView gridView;
    private TextView emptyView;


    /**
     * progressBar is assigned in onCreateView, so this must not run before the view exists.
     */
    private void showProgress(boolean shouldShow) {
        progressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (connectivityHelper == null){
            connectivityHelper = ConnectivityHelper.getInstance(getActivity());
        }

        if (appState == null) {
            appState = AppState.getInstance(getActivity());
        }

        // Because the fragment is retained, a list from an earlier view survives and is reused
        // instead of being replaced.
        if (premios == null){
            premios = new ArrayList<UserRecord>();
        }

        prizesCallback = new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                showProgress(false);
                // An empty or null response counts as a failure. The toast says to check the
                // connection when offline, or that the data failed to load when online, and the
                // grid is left unchanged.
                if (TextUtils.isEmpty(response)) {
                    try {
                        if (connectivityHelper == null || getActivity() == null) {
                            Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (ConnectivityHelper.isConnected(getActivity())) {
                                Toast.makeText(getActivity(), "Falha ao obter os dados. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                // The parsed list becomes the new premios, so onItemClick indexes the same items
                // the adapter shows.
                premios = new PmoParser().parsePmoList(response);

                // An empty parsed list gets its own toast; the grid then shows emptyView, which
                // onCreateView registered as its empty view.
                if (premios!= null && premios.size() <= 0){
                    Toast.makeText(getActivity(), "Não foi possível obeter a lista de prêmio. Tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                }

                // clear followed by addAll replaces the adapter contents and notifies the grid;
                // for example, a response with three prizes leaves exactly three cells.
                adapter.clear();
                adapter.addAll(premios);

            }

            @Override
            public void onError(Throwable error) {
                showProgress(false);
                // A detached fragment has no activity to check or show a message with.
                if (!isAdded()) return;
                if (ConnectivityHelper.isConnected(getActivity())) {
                    Toast.makeText(getActivity(), "Falha ao obter os dados. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                }
            }

        };

        // gridView already exists here because onCreateView runs before onActivityCreated; the
        // adapter and both callbacks are rebuilt on every call.
        adapter = new PremioAdapter(getActivity(), premios);
        gridView.setAdapter(adapter);


        statementCallback = new ResultCallback() {
            private void updateTitle(AppState appState) {
                Statement statement = appState.getStatement();
                // The title changes only while the fragment is attached, when a token exists and the
                // statement has non-empty available points.
                if (isAdded() && appState.hasToken() && statement != null && !TextUtils.isEmpty(statement.getAvailable())) {
                    getActivity().setTitle(statement.getAvailable() + " pontos disponíveis");
                }
            }

            @Override
            public void onSuccess(String response) {
                // There are three outcomes. A null response gives a failure toast, but only while
                // attached. An empty response clears the stored statement. Any other text is
                // parsed, stored in AppState and shown in the title.
                if (response != null) {
                    if (TextUtils.isEmpty(response)) {
                        try {
                            if (connectivityHelper == null || getActivity() == null) {
                                Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (ConnectivityHelper.isConnected(getActivity())) {
                                    Toast.makeText(getActivity(), "Falha ao obter os dados. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Clearing the stored statement means later readers of AppState see no
                        // balance instead of the previous one.
                        appState.setStatement(null);
                        return;
                    }
                    Statement statement = new StatementParser().parseStatement(response);

                    appState.setStatement(statement);
                    updateTitle(appState);

                } else if (isAdded()) {
                    Toast.makeText(getActivity(), "Falha ao obter os dados. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                // A detached fragment has no activity to show a message with.
                if (!isAdded()) return;
                if (connectivityHelper == null || getActivity() == null) {
                    Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConnectivityHelper.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), "Falha ao obter os dados. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };


        // First creation starts the loads; after a configuration change with a prize request still
        // running, only the progress bar is shown again. The statement is requested only when a
        // token exists, since it is posted with that token.
        if (prizesTask == null) {
            showProgress(true);
            if (appState.hasToken()) {
                loadStatement();
            }
            loadPrizes();

        } else if (prizesTask.getStatus() == AsyncTask.Status.RUNNING) {
            showProgress(true);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Fetched here as well as in onActivityCreated, so the click handler set up in
        // onCreateView can already use it.
        appState = AppState.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_premios_grid, null);
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));
        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        gridView = ((GridView) rootView.findViewById(R.id.gridview));
        gridView.setEmptyView(emptyView);

        //set onClick
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // position indexes premios, which holds the same items in the same order as the
                // adapter after each refresh.
                UserRecord premio = premios.get(position);

                //guarda o prêmio selecionado para ser acessado por outras activities
                appState.setSelectedPrize(premio);

                //chama a atividade detalhe passando o objeto
                Bundle extras = new Bundle();
                extras.putSerializable("PREMIO", premio);
                Intent intent    = new Intent(getActivity(), PremioDetailActivity.class);

                //passa os dados preencchidos na chave PREMIO
                intent.putExtras(extras);

                //chama a activity detalhe do prêmio
                startActivity(intent);
            }
        });

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Skips the call while a statement request is still running, so two never run at once; a
     * finished or absent task is replaced by a new one. The token is read from AppState, so
     * callers should check hasToken first, as onActivityCreated does.
     */
    public void loadStatement() {
        if (statementTask == null || statementTask.getStatus() != AsyncTask.Status.RUNNING) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("token", appState.getToken()));
            statementTask = new HttpPostTask(getActivity(), statementCallback, parameters);
            statementTask.execute("https://services.example/mobile/passaportecultural/listarExtrato");
        }
    }

    private void loadPrizes() {
        if (prizesTask == null || prizesTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Unlike the statement request, the prize list request carries no parameters.
            prizesTask = new HttpPostTask(getActivity(), prizesCallback);
            prizesTask.execute("https://services.example/mobile/passaportecultural/listarPremios");
        }
    }


}
