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

public class EventListFragment extends ListFragment {

    public static final String TAG = EventListFragment.class.getSimpleName();

    EventAdapter adapter;
    private List<Event>events;
    private ConnectivityHelper networkHelper;
    private AppState dataModel;
    private ResultCallback favoriteCallback;
    private Context context;
    private EventsFetchTask fetchTask;

    /**
     * Called when the fragment's activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Logger.log(TAG, "::onActivityCreated -- " + hashCode());

        networkHelper = ConnectivityHelper.getInstance(getActivity());

        if( favoriteCallback == null) {
            // cria o handler de resultado
            favoriteCallback = new ResultCallback() {

                @Override
                public void onError(Throwable e) {
                    Logger.log(TAG, "FavoritoResponseTask:error: " + e.getMessage());
                }

                @Override
                public void onSuccess(String result) {
                    Logger.log(TAG, "FavoritoResponseTask:onSuccess: " + result);
                    // Atualizar a lista
                    ((EventAdapter) getListAdapter()).notifyDataSetChanged();
                }
            };
        }

        events = AppState.getInstance(getActivity()).getEvents();

        // primeira chamada
        if( events == null){
            fetchEvents();
        }

        if( events != null) {

            // Reuses the existing adapter when the list already has one, replacing its contents
            // with the cached events. The adapter holds its own copy, so clearing it leaves the cache.
            if (getListAdapter() == null) {
                adapter = new EventAdapter(getActivity(), new ArrayList<>(events));
                setListAdapter(adapter);
            } else {
                Logger.log(TAG,"list: " + events.size());
                adapter.clear();
                adapter.addAll(events);
            }

        }

        registerForContextMenu(getListView());

        if( ConnectivityHelper.isConnected(getActivity())) {
            if( getListAdapter() != null && getListAdapter().getCount() == 0 ) {
                // informa que não há dados com os params atuais
                setEmptyText("Não há resgistro para o seu filtro");
            }
        }
    }

    private void fetchEvents() {

        // A running task is cancelled, so its result for an older filter or sort is not shown.
        if( fetchTask != null && fetchTask.getStatus() ==  AsyncTask.Status.RUNNING ) {
            fetchTask.cancel(true);
        }

        // dispara o processo background para obter os eventos
        fetchTask = new EventsFetchTask(getActivity().getApplicationContext());
        fetchTask.execute(new String[]{"https://services.example/mobile/passaportecultural/listarEventos"});
    }

    /**
     * Called when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "::onCreate...");

        // Set before the fetch below, whose background thread reads the token from dataModel.
        dataModel = AppState.getInstance(getActivity());
        context = getActivity().getApplicationContext();

        // A fetch runs only when the fragment is recreated with saved state; first creation relies
        // on the fetch in onActivityCreated.
        if( savedInstanceState != null){
            Logger.log(TAG,"primeira vez.....");
            fetchEvents();
        }

        setHasOptionsMenu(true);
    }

    /**
     * Creates the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called once the fragment's view has been created; shows the empty text
     * when the list has no items.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if( getListAdapter() != null ) {
            if( getListAdapter().getCount() == 0 ) {
                setEmptyText("Não há resgistro para o seu filtro");
            }
        }
    }

    /**
     * Called when the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        Logger.log(TAG, "::onStart");

        if( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initialize the contents of the fragment's options menu.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.evento_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Copies categories and interests into new objects so the filter screen edits copies, leaving
     * the originals until it returns.
     */
    private void snapshotDataModel(AppState dataModel) {
        // Criar a versão temporária dos categorias selecionados
        List<Category> categories = new ArrayList<Category>();
        for( Category cat: dataModel.getCategories() ) {
            Category category = new Category(cat.getId(), cat.getName(), cat.isSelected());
            categories.add(category);
        }
        dataModel.setSelectedCategories(categories);

        List<Notice> interests = new ArrayList<>();
        for( Notice interest: dataModel.getInterests()) {
            Notice auxInterest = new Notice(interest.getCode(), interest.getName(), interest.isSelected());
            interests.add(auxInterest);
        }
        dataModel.setSelectedInterests(interests);

        dataModel.setSelectedDatePreset(dataModel.getDatePreset());
        dataModel.setFilterStart(dataModel.getStartDate());
        dataModel.setFilterEnd(dataModel.getEndDate());
    }

    /**
     * Called whenever an item in the options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent it;

        int id = item.getItemId();

        switch (id) {
            case R.id.action_qrcode:
                return false;

            case R.id.action_sort:

                View menuItemView = getActivity().findViewById(R.id.action_sort);
                PopupMenu popup = new PopupMenu(getActivity(), menuItemView);

                popup.inflate(R.menu.ordem_group_menu);

                // Checks the popup entry matching the saved sort code; an unknown or null code
                // leaves none checked.
                if( dataModel.getFilterText() != null) {

                    if( dataModel.getFilterText().equals("A")) {
                        popup.getMenu().getItem(0).setChecked(true);
                    } else if (dataModel.getFilterText().equals("D")){
                        popup.getMenu().getItem(1).setChecked(true);
                    } else if (dataModel.getFilterText().equals("P")){
                        popup.getMenu().getItem(2).setChecked(true);
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        int itemId = menuItem.getItemId();

                        switch(itemId) {
                            case R.id.ordenacao_alfabetica:
                                Logger.log(TAG, menuItem.getTitle().toString() );
                                dataModel.setFilterText("A");
                                fetchEvents();
                                setListShown(false);
                                break;
                            case R.id.ordenacao_data:
                                Logger.log(TAG, menuItem.getTitle().toString() );
                                dataModel.setFilterText("D");
                                fetchEvents();
                                setListShown(false);
                                break;
                            case R.id.ordenacao_pontos:
                                Logger.log(TAG, menuItem.getTitle().toString() );
                                dataModel.setFilterText("P");
                                fetchEvents();
                                setListShown(false);
                                break;
                        }

                        // seta como marcado
                        menuItem.setChecked(true);

                        // Saves the sort code even when the clicked entry matched none of the
                        // cases.
                        DateUtils.savePreference(getActivity(), 4, dataModel.getFilterText());

                        return false;
                    }
                });

                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        Logger.log(TAG, "PopupMenu.OnDismissListener::Done");
                    }
                });

                popup.show();

                return true;

            case R.id.action_filter:

                // fazer uma cópia de trabalho dos dados do DataModel
                snapshotDataModel(dataModel);

                it = new Intent(getParentFragment().getActivity(), EventFilterActivity.class);

                // Request code 100 is matched in onActivityResult to reload after the filter screen returns.
                startActivityForResult(it, 100);

                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a context menu for the {@code view} is about to be shown.
     *
     * @param menu
     * @param v
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v instanceof ListView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Object item = getListAdapter().getItem(info.position);
            if (item instanceof Event) {

                Event selectedEvent = (Event) item;

                String title = "Adicionar na lista de favoritos";

                // verificar o atualStatus do evento
                if( dataModel.containsEvent(selectedEvent)) {
                    title = "Remover da lista de favoritos";
                }

                // Inclui o item no Menu de contexto
                menu.add(0, 1, 0, title);
            }
        }
    }

    /**
     * Called when an item in the context menu is selected.
     *
     * @param item The context menu item that was selected.
     * @return {@code true} if the item selection was handled by this method,
     * {@code false} otherwise.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The pager's other tab shares the fragment manager: only the shown tab acts on its row.
        if (!isMenuVisible()) return false;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        Object currentItem = getListAdapter().getItem(info.position);

        Logger.log(TAG, "evento id_code: " + ((Event)currentItem).getId() + " favorited: " + dataModel.containsEvent((Event)currentItem));

        // envia uma solicitacao para o backend, alterando o favorito do evento
        sendFavoriteRequest((Event) currentItem);

        if( currentItem instanceof Event) {

            Event eventItem =  (Event) currentItem;

            if( dataModel.containsEvent(eventItem) ) {
                Logger.log(TAG,"onContextItemSelected:Remover da lista de favoritos");
                dataModel.getSelectedEvents().remove(eventItem);
                ((Event) currentItem).setFavorite(false);

            } else {
                Logger.log(TAG,"onContextItemSelected:Adicionar na lista de favoritos");
                // New favorites go to the front of the selected list.
                dataModel.getSelectedEvents().add(0, eventItem);
                ((Event)currentItem).setFavorite(true);
            }

            // Any item id other than 1 still has had its favorite toggled above before falling
            // through to the parent.
            switch (item.getItemId()) {
                case 1:
                    Logger.log(TAG, "favoritar");

                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);

    }

    private void sendFavoriteRequest(Event item) {

        List<NameValuePair>params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", dataModel.getToken()));
        params.add(new BasicNameValuePair("codeveceu", item.getId()));

        // The flag is computed before the local toggle in onContextItemSelected, so it sends "N" to remove an existing
        // favorite and "S" to add one.
        String favorito = dataModel.containsEvent(item)? "N": "S";

        params.add(new BasicNameValuePair("favorito", favorito));

        HttpPostTask favoritoResponseTask = new HttpPostTask(getActivity(), favoriteCallback,  params);

        favoritoResponseTask.execute("https://services.example/mobile/passaportecultural/favoritar");
    }

    /**
     * Called when a list item is clicked.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Event currentEvent = (Event) getListAdapter().getItem(position);

        Intent it = new Intent(getActivity(), dataModel.containsEvent(currentEvent)
                ? FavoriteEventDetailActivity.class : EventDetailActivity.class);
        it.putExtra("detail_eventos", currentEvent);
        startActivity(it);
    }

    /**
     * Receives the result of the filter screen.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                if( resultCode == Activity.RESULT_OK) {

                    Logger.log(TAG,"dados do filtro foram modificados");

                    // recarrega a lista com a nova configuração
                    setListShown(false);
                    fetchEvents();

                } else {
                    Logger.log(TAG,"filtro cancelado");
                }

                break;

            default:
                break;
        }
    }

    public class EventAdapter extends ArrayAdapter<Event> {

        public EventAdapter(Context context, List<Event>list){
            super(context, R.layout.item_lista_evento_layout, list);
        }

        private String formatSubtitle(Event event) {
            String subTitle = "";
            try {
                // Events with no end date are shown as permanent, and their start date is not
                // formatted.
                if( event.getEndDate() == null) {
                    return "evento permanente";
                }

                // The subtitle stays empty when the start date formats to empty, and getView then
                // hides it.
                if (!TextUtils.isEmpty(DateUtils.formatDate(event.getStartDate()))) {
                    subTitle = DateUtils.formatDate(event.getStartDate()) + ", " + event.getStartTime() + " - " + event.getEndTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return subTitle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            int appCategory;
            View event_view = convertView;

            Event newEvent = getItem(position);

            if(event_view == null){
                event_view = LayoutInflater.from(getContext()).inflate(R.layout.item_lista_evento_layout, parent, false);
            }

            // The view was just inflated if null, so it is never null from here on.
            if( newEvent.isFavorite()) {
                ((ImageView) event_view.findViewById(R.id.favorite_photo)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) event_view.findViewById(R.id.favorite_photo)).setVisibility(View.GONE);
            }

            if(event_view != null){

                ImageView categIcon = (ImageView) event_view.findViewById(R.id.category_image_view_id);

                // código da categoria -> índice do ícone
                switch(newEvent.getCategoryId()){
                    case "1":
                        appCategory = 0;
                        break;
                    case "2":
                        appCategory = 1;
                        break;
                    case "3":
                        appCategory = 2;
                        break;
                    case "4":
                        appCategory = 3;
                        break;
                    case "5":
                        appCategory = 4;
                        break;
                    case "6":
                        appCategory = 5;
                        break;
                    case "7":
                        appCategory = 6;
                        break;
                    case "8":
                        appCategory = 7;
                        break;
                    case "9":
                        appCategory = 8;
                        break;
                    case "10":
                        appCategory = 9;
                        break;
                    case "11":
                        appCategory = 10;
                        break;
                    case "12":
                        appCategory = 11;
                        break;
                    default:
                        appCategory = -1;
                }

                switch (appCategory){
                    case 0:
                        categIcon.setImageResource(R.drawable.icone_artes_integradas);
                        break;
                    case 1:
                        categIcon.setImageResource(R.drawable.icone_artes_visuais);
                        break;
                    case 2:
                        categIcon.setImageResource(R.drawable.icone_ciencia_e_tecnologia);
                        break;
                    case 3:
                        categIcon.setImageResource(R.drawable.icone_cinema);
                        break;
                    case 4:
                        categIcon.setImageResource(R.drawable.icone_danca);
                        break;
                    case 5:
                        categIcon.setImageResource(R.drawable.icone_literatura);
                        break;
                    case 6:
                        categIcon.setImageResource(R.drawable.icone_museus_e_colecoes);
                        break;
                    case 7:
                        categIcon.setImageResource(R.drawable.icone_musica);
                        break;
                    case 8:
                        categIcon.setImageResource(R.drawable.icone_patrimonio_historico);
                        break;
                    case 9:
                        categIcon.setImageResource(R.drawable.icone_roteiros_culturais);
                        break;
                    case 10:
                        categIcon.setImageResource(R.drawable.icone_teatro);
                        break;
                    case 11:
                        categIcon.setImageResource(R.drawable.icone_outros);
                        break;
                    default:
                        // unknown category: no icon, not the recycled row's previous one
                        categIcon.setImageDrawable(null);
                        break;
                }

                ((TextView) event_view.findViewById(R.id.event_title_id)).setText(newEvent.getTitle());

                TextView event_subtitle = (TextView) event_view.findViewById(R.id.event_sub_title_id);

                if (TextUtils.isEmpty(formatSubtitle(newEvent))) {
                    event_subtitle.setVisibility(View.GONE);
                } else{
                    event_subtitle.setVisibility(View.VISIBLE);
                    event_subtitle.setText( newEvent.isPosGrad()? "Pós-Graduação | " + formatSubtitle(newEvent): formatSubtitle(newEvent));
                }

                TextView eventPontos =  event_view.findViewById(R.id.event_pontos_id);
                TextView descriptionPontos =  event_view.findViewById(R.id.description_pontos_id);
                try {
                    // A value of zero is shown as a graduate label instead of points; non-numeric
                    // text is shown as-is.
                    if (Integer.parseInt(newEvent.getPoints()) == 0) {
                        eventPontos.setText("PÓS");
                        descriptionPontos.setText("Graduação");
                    } else {
                        eventPontos.setText(newEvent.getPoints());
                        descriptionPontos.setText("Pontos");
                    }
                } catch (NumberFormatException e) {
                    eventPontos.setText(newEvent.getPoints());
                    descriptionPontos.setText("Pontos");
                }
            }

            return event_view;

        }

    }

    /**
     * Holds the application context so the task can deliver its result after the activity goes
     * away.
     */
    class EventsFetchTask extends AsyncTask<String, Void, String> {

        private final String TAG = EventsFetchTask.class.getSimpleName();
        private Context context;
        private AppState dataModel;

        public EventsFetchTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Logger.log(TAG, "onPreExecute");

        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            // The task's own model reference is filled here, on the background thread, and used
            // for all filter values below.
            dataModel = AppState.getInstance(this.context);

            Log.d(TAG,"DataModel categoria: "+dataModel.buildCategoriesFilter());
            Log.d(TAG,"DataModel local: "+dataModel.buildInterestsFilter());

            Logger.log(TAG, "doInBackground...");

            StringBuilder sb = new StringBuilder();

            try {

                URL url = new URL(params[0]);

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // o token vem do DataModel do fragment
                String token = EventListFragment.this.dataModel.getToken() != null && !TextUtils.isEmpty(EventListFragment.this.dataModel.getToken())?
                        EventListFragment.this.dataModel.getToken(): " ";

                List<NameValuePair> listEvents = new ArrayList<>();

                listEvents.add(new BasicNameValuePair("classificacao", dataModel.buildCategoriesFilter()));
                listEvents.add(new BasicNameValuePair("localidade", "0"));
                listEvents.add(new BasicNameValuePair("inicio", DateUtils.formatDate(dataModel.getStartDate())));
                listEvents.add(new BasicNameValuePair("fim", DateUtils.formatDate(dataModel.getEndDate())));
                listEvents.add(new BasicNameValuePair("favorito", "N"));
                listEvents.add(new BasicNameValuePair("token", token));
                listEvents.add(new BasicNameValuePair("campus", dataModel.buildInterestsFilter()));
                // The sort code is "A", "D" or "P", set from the sort popup.
                listEvents.add(new BasicNameValuePair("ordenacao", dataModel.getFilterText()));

                // o token não é exposto no log
                List<NameValuePair> loggedParams = new ArrayList<>(listEvents);
                // Index 5 is the token entry added above; reordering the parameter list would mask
                // the wrong value in the log.
                loggedParams.set(5, new BasicNameValuePair("token", "***"));
                Log.d(TAG, "Query parameters: " + DateUtils.toFormBody(loggedParams));

                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(DateUtils.toFormBody(listEvents));
                writer.flush();
                writer.close();
                os.close();

                // start the connection
                int responseCode = urlConnection.getResponseCode();
                Log.d(TAG, "Response code " + responseCode);

                // For an error status this throws, the catch logs it, and null is returned.
                InputStream inputStream = urlConnection.getInputStream();

                // process the stream manually
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while( (line = in.readLine()) != null) {
                    sb.append(line);
                }

                response = sb.toString();

            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // Null means the request or read failed; onEventsLoaded then tells the user why.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            Logger.log(TAG, "response: " + response);

            onEventsLoaded(context, response);
        }
    }

    /**
     * Callback for the events list response
     *
     * @param response
     */

    private void onEventsLoaded(Context ctx, String response) {

        // isAdded() guards the list calls so nothing touches the list when the check fails; this resets
        // the shown state before the result is applied.
        if( isAdded() ) {
            // garantir o estado inicial da lista
            setListShown(true);
        }

        // On failure the current list is left as it is; the connectivity result picks the message.
        if( response == null) {
            if( networkHelper != null && getActivity() != null) {
                Toast.makeText(getActivity(), ConnectivityHelper.isConnected(getActivity()) ?
                        "Falha ao obter os dados. Tente novamente mais tarde." :
                        "Verifique a sua conexão com a internet.", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        EventParser eventParser = new EventParser();

        events = eventParser.parseEvents(response);

        // atualizar o datamodel com a lista
        dataModel.setEvents(events);

        // An existing adapter is refilled in place; a new one is made only when the list has none
        // yet.
        if( adapter != null ) {
            adapter.clear();
            adapter.addAll(events);
        }

        if( getListAdapter() == null) {
            adapter = new EventAdapter(context, new ArrayList<>(events));
            setListAdapter(adapter);
            if ( isAdded() ) {
                setListShownNoAnimation(true);
            }
        }

        // getListAdapter() is set by this point, either from before or by the branch above.
        if( isAdded() && getListAdapter().getCount()==0 ) {
            // informa que não há dados com os params atuais
            setEmptyText("Não há resultado para seu filtro");
        }
    }

}
