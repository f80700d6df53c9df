/*
 * Shows a list of post-graduate events fetched from a server, with filter and sort options and a
 * context menu that toggles favorites. loadEvents starts a LoadEventsTask, which posts the filter
 * and sort fields held in the shared AppState as a form body on a worker thread and returns the
 * raw response, or null on any exception. onPostExecute passes that string to onEventsLoaded on
 * the main thread, which parses it, keeps the post-graduate events, stores them in AppState and
 * refills EventAdapter. The filter screen (request code 100) and the sort popup each trigger a
 * fresh load. A favorite toggle flips the event's flag and the selected-events list in AppState,
 * and sends a request whose callback redraws the rows.
 */
package br.usp.entreartes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Category;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.Event;
import br.usp.entreartes.model.Notice;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.network.DateUtils;
import br.usp.entreartes.network.EventParser;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;


public class EventListFragment2 extends ListFragment {


    /**
     * Binds each Event to an item_lista_evento_layout row. Because the ListView hands back
     * recycled rows as convertView, every view is set on each call, with visibility set both ways,
     * so no value from an earlier event stays on screen.
     */
    public class EventAdapter extends ArrayAdapter<Event> {

        public EventAdapter(Context context, List<Event> events){
            super(context, R.layout.item_lista_evento_layout, events);
        }

        /**
         * Returns "evento permanente" when there is no end date, an empty string when the start
         * date formats to empty, and otherwise "date, start time - end time". Any exception also
         * gives an empty string, which hides the subtitle.
         */
        private String formatSubtitle(Event event){
            String result = "";
            try {
                if (event.getEndDate()==null)
                    return "evento permanente";
                // formatDate is called once to test for an empty result and again to build the
                // text. For a start date that formats to D, with times 19:00 and 21:00, the result
                // is "D, 19:00 - 21:00".
                if (!TextUtils.isEmpty(DateUtils.formatDate(event.getStartDate()))) {
                    result = DateUtils.formatDate(event.getStartDate()) + ", " + event.getStartTime() + " - " + event.getEndTime();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Event event = getItem(position);
            // The row is inflated against the parent for its layout params, but not attached
            // (false), because the ListView adds the returned view itself.
            if(convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lista_evento_layout, parent, false);

            // The star follows the event's own favorite flag, which onContextItemSelected flips
            // before the list is redrawn.
            if (event.isFavorite())
                ((ImageView)convertView.findViewById(R.id.favorite_photo)).setVisibility(View.VISIBLE);
            else
                ((ImageView)convertView.findViewById(R.id.favorite_photo)).setVisibility(View.GONE);

            if (convertView!=null){
                ImageView categoryImageView = (ImageView)convertView.findViewById(R.id.category_image_view_id);
                // Selects an icon from a code in getCategoryId(), "1" through "12". Any other value
                // shows no icon, not the recycled row's previous one.
                switch(event.getCategoryId()){
                    case "1": categoryImageView.setImageResource(R.drawable.icone_artes_integradas); break;
                    case "2": categoryImageView.setImageResource(R.drawable.icone_artes_visuais); break;
                    case "3": categoryImageView.setImageResource(R.drawable.icone_ciencia_e_tecnologia); break;
                    case "4": categoryImageView.setImageResource(R.drawable.icone_cinema); break;
                    case "5": categoryImageView.setImageResource(R.drawable.icone_danca); break;
                    case "6": categoryImageView.setImageResource(R.drawable.icone_literatura); break;
                    case "7": categoryImageView.setImageResource(R.drawable.icone_museus_e_colecoes); break;
                    case "8": categoryImageView.setImageResource(R.drawable.icone_musica); break;
                    case "9": categoryImageView.setImageResource(R.drawable.icone_patrimonio_historico); break;
                    case "10": categoryImageView.setImageResource(R.drawable.icone_roteiros_culturais); break;
                    case "11": categoryImageView.setImageResource(R.drawable.icone_teatro); break;
                    case "12": categoryImageView.setImageResource(R.drawable.icone_outros); break;
                    default: categoryImageView.setImageDrawable(null);
                }

                TextView eventTextView = (TextView) convertView.findViewById(R.id.event_title_id);
                eventTextView.setText(event.getTitle());
                TextView eventSubtitleTextView = (TextView)convertView.findViewById(R.id.event_sub_title_id);
                // formatSubtitle is evaluated again for each use below. For a post-graduate event
                // with points "10" and no end date, the subtitle reads "10 Pontos | evento
                // permanente".
                if(TextUtils.isEmpty(formatSubtitle(event)))
                    eventSubtitleTextView.setVisibility(View.GONE);
                else {
                    eventSubtitleTextView.setVisibility(View.VISIBLE);
                    eventSubtitleTextView.setText(event.isPosGrad()?event.getPoints() + " Pontos | " + formatSubtitle(event):formatSubtitle(event));
                }
                TextView pontosTextView = (TextView)convertView.findViewById(R.id.event_pontos_id);
                TextView pontosTextDescriptionTextView = (TextView)convertView.findViewById(R.id.description_pontos_id);
                // Post-graduate events show "PRPG"/"atividade" in place of a points value and the
                // "Pontos" label.
                pontosTextView.setText(event.isPosGrad()?"PRPG":event.getPoints());
                pontosTextDescriptionTextView.setText(event.isPosGrad()?"atividade":"Pontos");
            }
            return convertView;
        }

    }

    public static final String TAG = EventListFragment2.class.getSimpleName();

    /**
     * The adapter currently set on the list. onEventsLoaded and onActivityCreated replace or
     * refill it, and onStart redraws it.
     */
    EventAdapter adapter;

    /**
     * Set in onActivityCreated. onEventsLoaded only checks that it is non-null before showing an
     * error toast; the connectivity test itself is the static isConnected.
     */
    private ConnectivityHelper networkHelper;
    private AppState dataModel;
    /**
     * The most recent load, kept so the next loadEvents call can cancel it if it is still running.
     */
    private EventListFragment2.LoadEventsTask loadTask;
    /**
     * Created once in onActivityCreated and passed to every favorite request made by
     * sendFavoriteRequest.
     */
    private ResultCallback favoriteCallback;

    /**
     * The application context taken in onCreate, used when onEventsLoaded builds the first
     * adapter.
     */
    private Context context;

    /**
     * The post-graduate list read from AppState in onActivityCreated. A null value there is what
     * starts the first network load.
     */
    private List<Event> events;


    /**
     * Starts a new load; an AsyncTask instance can execute only once, so each load has its own
     * task, and a task still RUNNING is cancelled so its result for an older filter or sort is
     * not shown.
     */
    private void loadEvents(){
        // A task cancelled this way does not run onPostExecute, so it never reaches
        // onEventsLoaded. A task that already finished is simply replaced.
        if (loadTask!=null&&loadTask.getStatus()== AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        // The task receives the application context and uses it to fetch AppState in
        // doInBackground.
        loadTask = new EventListFragment2.LoadEventsTask(getActivity().getApplicationContext());
        // The listing endpoint arrives in doInBackground as params[0].
        loadTask.execute("https://portal.example/mobile/passaportecultural/listarEventos");
    }


    /**
     * Runs on the main thread, called from LoadEventsTask.onPostExecute with the raw response
     * string.
     */
    private void onEventsLoaded(Context context, String response){
        // isAdded() guards the list calls, so they run only while the fragment is in a state where they
        // are allowed.
        if (isAdded())
            setListShown(true);
        // A null response means the request failed; the list is left unchanged apart from setListShown(true)
        // above, and the connectivity result picks the message.
        if (response==null){
            if (networkHelper!=null)
                if (getActivity()!=null)
                    Toast.makeText(getActivity(), ConnectivityHelper.isConnected(getActivity()) ?
                            "Falha ao obter os dados. Tente novamente mais tarde." :
                            "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
            return;
        }
        EventParser parser = new EventParser();
        // The whole parsed list is kept in "parsed", but only events with isPosGrad() set reach
        // the model and the adapter.
        List<Event> parsed = parser.parseEvents(response);
        List<Event> eventos = new ArrayList<Event>();
        for (Event event: parsed){
            if(event.isPosGrad())
                eventos.add(event);
        }
        // The filtered list replaces the model's post-graduate events before the adapter is refilled, so the
        // adapter copies the new list.
        dataModel.setPosGradEvents(eventos);
        if (adapter!=null){
            adapter.clear();
            adapter.addAll(dataModel.getPosGradEvents());
            adapter.notifyDataSetChanged();
        }
        // On the first successful load there is no adapter yet, so one is built over the filtered
        // list and shown without the fade animation.
        if (getListAdapter()==null) {
            this.adapter = new EventListFragment2.EventAdapter(this.context, eventos);
            setListAdapter(adapter);
            if (isAdded())
                setListShownNoAnimation(true);
        }
        // getListAdapter() is read again after the possible setListAdapter call, so the empty message also covers a
        // freshly created adapter.
        if (isAdded()) {
            // ListFragment shows this empty text in place of rows when the adapter holds no items.
            if (getListAdapter().getCount() == 0)
                setEmptyText("Não há resultado para seu filtro");
        }
    }

    /**
     * Builds a new Category for each category and a new Notice for each interest, copying id or
     * code, name and selected flag. Selection changes made on the copies therefore leave the
     * originals' flags unchanged. For example, three categories with one selected give a new
     * three-item list with that same one selected. The date preset and start and end dates are
     * copied into the filter fields as values.
     */
    private void copyDataModel(AppState model){
        List<Category> oldSelectedCategories = model.getCategories();
        List<Category> selectedCategories = new ArrayList<>();
        for (Category category:oldSelectedCategories){
            selectedCategories.add(new Category(category.getId(), category.getName(), category.isSelected()));
        }
        model.setSelectedCategories(selectedCategories);

        List<Notice> oldSelectedInterest = model.getInterests();
        List<Notice> selectedInterest = new ArrayList<>();
        for(Notice notice: oldSelectedInterest){
            selectedInterest.add(new Notice(notice.getCode(), notice.getName(), notice.isSelected()));
        }
        model.setSelectedInterests(selectedInterest);
        model.setSelectedDatePreset(model.getDatePreset());
        model.setFilterStart(model.getStartDate());
        model.setFilterEnd(model.getEndDate());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "::onActivityCreated -- " + hashCode());
        // Kept only for the non-null check in onEventsLoaded.
        networkHelper = ConnectivityHelper.getInstance(getActivity());

        // Chamada de volta após favoritar
        if (favoriteCallback==null) {
            favoriteCallback = new ResultCallback(){
                @Override
                public void onError(Throwable error) {
                    Logger.log(TAG, "FavoritoResponseTask:error: " + error.getMessage());
                }
                @Override
                public void onSuccess(String result) {
                    Logger.log(TAG, "FavoritoResponseTask:onSuccess: " + result);
                    // atualização da listview
                    ((EventAdapter)getListAdapter()).notifyDataSetChanged();
                }
            };
        }

        // A null post-graduate list means nothing was loaded yet, so a network load starts; a non-null
        // list, even an empty one, is shown without reloading.
        events = dataModel.getPosGradEvents();
        if (events==null)
            loadEvents();
        if (events!=null){
            // With no adapter set yet, the adapter is built directly over the model's list.
            if (getListAdapter()==null) {
                adapter = new EventAdapter(getActivity(), events);
                setListAdapter(adapter);
            }else{
                Logger.log(TAG, ":: onActivityCreated -" + " Tamanho da lista: " + events.size());
                // The new adapter replaces the list's old one, so later loads fill the adapter shown.
                adapter = new EventListFragment2.EventAdapter(getActivity(), events);
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // When the device is online and the adapter is empty, an empty message is set so the list
        // does not just show nothing.
        if (ConnectivityHelper.isConnected(getActivity()) && getListAdapter()!=null && getListAdapter().getCount()==0 ){
            setEmptyText("Não há resgistro para o seu filtro");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code passed to startActivityForResult for the filter screen in onOptionsItemSelected.
        if (requestCode==100){
            // Any other result code, such as the filter screen being backed out of, keeps the
            // current list without reloading.
            if (resultCode==Activity.RESULT_OK) {
                Logger.log(TAG, "dados do filtro foram modificados");
                // atualizar agora os dados
                setListShown(false);
                loadEvents();
            } else
                Logger.log(TAG, "filtro cancelado");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The pager's other tab shares the fragment manager: only the shown tab acts on its row.
        if (!isMenuVisible()) return false;
        // info.position is the adapter index of the row that was long-pressed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Object object = getListAdapter().getItem(info.position);

        Logger.log(TAG, "evento id_code: " + ((Event)object).getId() + " favorited: " + dataModel.containsEvent((Event)object));
        // The request is sent before the toggle below, so it reads the membership the event had
        // when the menu was opened.
        sendFavoriteRequest((Event) object);
        if (object instanceof Event){
            if (dataModel.containsEvent((Event)object)){
                Logger.log(TAG, "onContextItemSelected:Remover da lista de favoritos");
                // remove matches by equals, so which list entry is removed depends on how Event
                // defines equality.
                dataModel.getSelectedEvents().remove((Event)object);
                ((Event)object).setFavorite(false);
            }
            else
            {
                Logger.log(TAG, "onContextItemSelected:Adicionar na lista de favoritos");
                // New favorites go to index 0, so the most recently added favorite comes first in
                // the selected list.
                dataModel.getSelectedEvents().add(0, (Event)object);
                ((Event)object).setFavorite(true);
            }
            // Item id 1 is the single item onCreateContextMenu adds; for it the method returns
            // true.
            switch(item.getItemId()){
                case 1:
                    Logger.log(TAG, "favoritar");
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Posts the token, the event id under "codeveceu", and the favorite flag through an
     * HttpPostTask. The result is reported to favoriteCallback. For an event not yet in the
     * selected list, the flag sent is "S".
     */
    private void sendFavoriteRequest(Event object) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", dataModel.getToken()));
        params.add(new BasicNameValuePair("codeveceu",object.getId()));
        // "S" adds and "N" removes; the flag comes from the state before the toggle in onContextItemSelected.
        String favoritoFlag = "S";
        if (dataModel.containsEvent(object))
            favoritoFlag = "N";
        params.add(new BasicNameValuePair("favorito", favoritoFlag));
        HttpPostTask task = new HttpPostTask(getActivity(), favoriteCallback, params);
        task.execute("https://portal.example/mobile/passaportecultural/favoritar");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "::onCreate...");



        // dataModel and context are set before the possible loadEvents call below, because the
        // load and onEventsLoaded use them.
        dataModel = AppState.getInstance(getActivity());
        // The application context is kept rather than the activity.
        context = getActivity().getApplicationContext();

        // A load starts only when restoring from saved state; on a fresh create,
        // onActivityCreated triggers the load when the post-graduate events are null.
        if (savedInstanceState!=null){
            Logger.log(TAG, "primeira vez.....");
            // carregar a lista de eventos
            loadEvents();
        }
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes evento_menu replace whatever items the menu already holds, instead
        // of adding to them.
        menu.clear();
        inflater.inflate(R.menu.evento_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_filter:
                // Copies the current categories, interests, date preset and dates into the model's
                // "selected" and filter fields, so the filter screen edits copies and not the live
                // lists.
                copyDataModel(dataModel);
                // The intent is built from the parent fragment's activity, but
                // startActivityForResult is called on this fragment, so the result comes back to
                // this fragment's onActivityResult.
                Intent filterIntent = new Intent(getParentFragment().getActivity(), EventFilterActivity.class);
                startActivityForResult(filterIntent, 100);

                return true;
            case R.id.action_sort:
                // mostra o menu de opcao
                View menuItemView = getActivity().findViewById(R.id.action_sort); // SAME ID AS MENU ID
                PopupMenu sortPopupMenu = new PopupMenu(getActivity(), menuItemView);
                sortPopupMenu.inflate(R.menu.ordem_group_menu);

                // mostra selecionada de acordo com os filtros da sessao
                if (dataModel.getFilterText()!=null) {
                    if (dataModel.getFilterText().equals("A"))
                        sortPopupMenu.getMenu().getItem(0).setChecked(true);
                    else {
                        if (dataModel.getFilterText().equals("D"))
                            sortPopupMenu.getMenu().getItem(1).setChecked(true);
                        else {
                            if (dataModel.getFilterText().equals("P"))
                                sortPopupMenu.getMenu().getItem(2).setChecked(true);
                        }
                    }
                }
                sortPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice stores its sort code in AppState, starts a reload that sends
                        // the code as "ordenacao", and hides the list until the new data arrives.
                        switch (item.getItemId()){
                            case R.id.ordenacao_alfabetica:
                                Logger.log(TAG, item.getTitle().toString());
                                dataModel.setFilterText("A");
                                loadEvents();// recarrega os dados do servidor
                                setListShown(false);//limpa
                                break;
                            case R.id.ordenacao_data:
                                Logger.log(TAG, item.getTitle().toString());
                                dataModel.setFilterText("D");
                                loadEvents();// recarrega os dados do servidor
                                setListShown(false);//limpa
                                break;
                            case R.id.ordenacao_pontos:
                                Logger.log(TAG, item.getTitle().toString());
                                dataModel.setFilterText("P");
                                loadEvents();// recarrega os dados do servidor
                                setListShown(false);//limpa
                                break;
                        }
                        item.setChecked(true);
                        // Stores the current sort code through DateUtils.savePreference, after the
                        // switch has updated it.
                        DateUtils.savePreference(getActivity(), 4, dataModel.getFilterText());
                        return false;
                    }
                });
                sortPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        Logger.log(TAG, "PopupMenu.OnDismissListener::Done");
                    }
                });
                sortPopupMenu.show();

                return true;
            case R.id.action_qrcode:
                // Returning false leaves the QR code action unconsumed, so other menu handlers can
                // act on it.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v instanceof ListView){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            Object object = getListAdapter().getItem(info.position);
            if (object instanceof Event){
                String texto = "Adicionar na lista de favoritos";
                if (dataModel.containsEvent((Event)object))
                    texto = "Remover da lista de favoritos";
                menu.add(Menu.NONE, 1, Menu.NONE, texto);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Event event = (Event) getListAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), EventDetailActivity.class);
        // Passing the Event as an extra requires Event to be Serializable or Parcelable; the
        // detail screen reads it back under "detail_eventos".
        intent.putExtra("detail_eventos", event);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "::onStart");
        // Each start redraws the rows from the current Event objects, so favorite flags changed
        // while the fragment was stopped appear.
        if (adapter!=null)    {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the view exists, so setEmptyText has a list view to act on.
        if (getListAdapter()!=null&&getListAdapter().getCount()==0)
            setEmptyText("Não há resgistro para o seu filtro");
    }


    /**
     * Runs the listing POST on a worker thread in doInBackground, then delivers the result on the
     * main thread through onPostExecute. The task holds its own AppState reference and the context
     * it was built with.
     */
    class LoadEventsTask extends AsyncTask<String, Void, String>{
        private final String TAG = LoadEventsTask.class.getSimpleName();
        private AppState dataModel;
        private Context context;

        public LoadEventsTask(Context context){
            this.context = context;
        }


        @Override
        protected String doInBackground(String... params) {
            // The task's AppState is fetched here on the worker thread, and supplies the filter
            // fields sent below.
            dataModel = AppState.getInstance(context);
            Log.d(TAG, "DataModel categoria: " + dataModel.buildCategoriesFilter());
            Log.d(TAG, "DataModel local: " + dataModel.buildInterestsFilter());
            Logger.log(TAG, "doInBackground...");
            // Starts as empty, is replaced by the body on success, and becomes null on any
            // exception. onEventsLoaded treats null as a failed request.
            String response = "";
            try {
                URL url = new URL(params[0]);
                HttpsURLConnection urlConnection;
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("accept", "application/json");
                // Output must be enabled before getOutputStream is called, or no form body can be
                // written.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // o token vem do modelo do fragmento, não do modelo da tarefa
                String token = EventListFragment2.this.dataModel.getToken()!=null?(TextUtils.isEmpty(EventListFragment2.this.dataModel.getToken())?" ":EventListFragment2.this.dataModel.getToken()):" ";

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                // The form carries the category filter, a fixed "localidade" of "0", both
                // formatted dates, "favorito" set to "N", the token, the interests filter under
                // "campus", and the sort code.
                nameValuePairs.add(new BasicNameValuePair("classificacao",dataModel.buildCategoriesFilter()));
                nameValuePairs.add(new BasicNameValuePair("localidade","0"));
                nameValuePairs.add(new BasicNameValuePair("inicio",DateUtils.formatDate(dataModel.getStartDate())));
                nameValuePairs.add(new BasicNameValuePair("fim",DateUtils.formatDate(dataModel.getEndDate())));
                nameValuePairs.add(new BasicNameValuePair("favorito","N"));
                nameValuePairs.add(new BasicNameValuePair("token",token));
                nameValuePairs.add(new BasicNameValuePair("campus",dataModel.buildInterestsFilter()));
                nameValuePairs.add(new BasicNameValuePair("ordenacao", dataModel.getFilterText()));

                // o token não vai para o log
                List<BasicNameValuePair> loggedPairs = new ArrayList<BasicNameValuePair>();
                for (BasicNameValuePair pair : nameValuePairs) {
                    if (!"token".equals(pair.getName()))
                        loggedPairs.add(pair);
                }
                Log.d(TAG, "Query parameters: " + DateUtils.toFormBody(loggedPairs));
                // Getting the output stream opens the connection, and the body is written as UTF-8
                // form data.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(DateUtils.toFormBody(nameValuePairs));
                writer.flush();
                writer.close();
                os.close();
                Log.d(TAG, "Response code " + urlConnection.getResponseCode());

                // For an error status, getInputStream throws an IOException, which the catch turns
                // into a null response.
                InputStream is = urlConnection.getInputStream();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));
                String line;
                StringBuilder result = new StringBuilder();
                // readLine drops line breaks, so the body is joined without separators; a JSON
                // payload parses the same either way.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            }catch(Exception e){
                e.printStackTrace();
                response = null;
            }
            return response;
        }
        @Override
        protected void onPostExecute(String forecastJsonStr){
            super.onPostExecute(forecastJsonStr);
            Logger.log(TAG, "response: " + forecastJsonStr);

            onEventsLoaded(context, forecastJsonStr);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.log(TAG, "onPreExecute");
        }
    }
}
