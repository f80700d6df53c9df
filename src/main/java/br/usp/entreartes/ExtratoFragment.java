/*
 * Shows a points statement as a list and lets the user cancel pending redemptions.
 * onActivityCreated posts the session token and page "1" through HttpPostTask. extratoCallback
 * parses the reply with StatementParser, stores the Statement in AppState and fills ExtratoAdapter
 * with a "PONTOS" header, four summary rows and, when history exists, a "HISTÓRICO" header
 * followed by one HistoricoItem per entry. History rows of type "RV" with no redeem or cancel date
 * can be cancelled from a row icon or from a context menu; both paths call cancelReservation, and
 * cancelCallback reloads the statement when the reply reports zero points. The instance is
 * retained, so fields survive configuration changes and onActivityCreated only builds what is
 * still null.
 */
package br.usp.entreartes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.Credential;
import br.usp.entreartes.model.HistoricoItem;
import br.usp.entreartes.model.OAuthCredential;
import br.usp.entreartes.model.PointsEntry;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.model.Statement;
import br.usp.entreartes.model.TokenCredential;
import br.usp.entreartes.model.UserProfile;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.ResultParser;
import br.usp.entreartes.network.StatementParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExtratoFragment extends ListFragment {
    /**
     * Backing list for the adapter, created once in onActivityCreated and kept across recreation;
     * the adapter is built over this list, so its clear and addAll change it too.
     */
    private List<Credential> items;
    private ExtratoAdapter adapter;
    private AppState session;
    private ConnectivityHelper connectivity;
    /**
     * Last statement request; its status decides whether onActivityCreated and loadExtrato start a
     * new one or only show the spinner.
     */
    private HttpPostTask loadTask;
    /**
     * Both callbacks are created once and reused, so a retained task still reports to a live
     * object after the view is rebuilt.
     */
    private ResultCallback extratoCallback;
    private ResultCallback cancelCallback;
    
    /**
     * One adapter for three row kinds; the layout passed to super is not inflated by getView,
     * which picks its own layout per item class.
     */
    public class ExtratoAdapter extends ArrayAdapter<Credential> {
        public ExtratoAdapter(Context context, List<Credential> items) {
           super(context, R.layout.extrato_item_layout, items);
        }

        @Override
        public int getViewTypeCount() {
            // return the total number of view types. this value should never change
            // at runtime
            return 3;
        }   
        
        /**
         * Inflates a new layout on every call and then branches on the item's runtime class:
         * OAuthCredential gives a summary row, TokenCredential gives a section header, and
         * HistoricoItem gives a history row. An item of any other class passes all three checks,
         * and the incoming convertView is returned unchanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final Credential item = getItem(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());


            if (item instanceof OAuthCredential){
                convertView = inflater.inflate(R.layout.item_with_icon_pontos_extrato_layout, parent, false);
                TextView title = (TextView) convertView.findViewById(R.id.ponto_title_text_view_id);
                title.setText(((OAuthCredential) item).getToken());
                TextView valor = (TextView) convertView.findViewById(R.id.ponto_valor_text_view_id);
                valor.setText(((OAuthCredential)item).getSecret());
                ImageView imagem = (ImageView) convertView.findViewById(R.id.ponto_image_view_id);
                // The icon is chosen by the label text, so these strings must match the labels
                // added in onSuccess exactly; for example, "Disponíveis para resgate" gets the
                // resgate drawable, and an unmatched label keeps the layout's default image.
                switch (((OAuthCredential)item).getToken()) {
                case "Acumulados":
                    imagem.setImageResource(R.drawable.acumulados);
                    break;
                case "Resgatados":
                    imagem.setImageResource(R.drawable.resgatados);
                    break;
                case "Disponíveis para resgate":
                    imagem.setImageResource(R.drawable.resgate);
                    break;
                case "Expirados":
                    imagem.setImageResource(R.drawable.expirados);
                    break;
                default:break;
                }
            }
            
            if (item instanceof TokenCredential) {
                convertView = inflater.inflate(R.layout.item_head_extrato_layout, parent, false);
                TextView title = (TextView) convertView.findViewById(R.id.title_head_extrato_text_view_id);
                title.setText(((TokenCredential) item).getToken());
            }
            
            if (item instanceof HistoricoItem) {
                
            	HistoricoItem currentHistoryItem = (HistoricoItem) item;
            	
            	// "RV" items get the layout with a cancel icon; every other type uses the plain
            	// history layout, and both fill the same view ids.
            	if (currentHistoryItem.getType().equals("RV")){
            		convertView = inflater.inflate(R.layout.item_with_icon_historico_extrato_cancelar_resgate_layout, parent, false);
    	            //titulo 
    	            TextView title = (TextView) convertView.findViewById(R.id.title_historico_text_view_id);
    	            title.setText(currentHistoryItem.getTitle());
    	            //datatime
    	            TextView dataHora = (TextView) convertView.findViewById(R.id.data_hora_historico_text_view_id);
    	            dataHora.setText(currentHistoryItem.getDateTime());
    	            //valor
    	            TextView valor = (TextView) convertView.findViewById(R.id.ponto_valor_historico_text_view_id);
    	            // Points are shown with a suffix, so a value of 50 reads "50 pontos".
    	            valor.setText(currentHistoryItem.getPoints() + " pontos");
    	            //icone
    	            ImageView imagem = (ImageView) convertView.findViewById(R.id.historico_image_view_id);
    	            // Inside this branch the type is already "RV", so only that case can match
    	            // here.
    	            switch (currentHistoryItem.getType()) {
    	            case "CH":
    	                imagem.setImageResource(R.drawable.checkin);
    	                break;
    	            case "EX":
    	                imagem.setImageResource(R.drawable.expirado);
    	                break;
    	            case "RV":
    	                imagem.setImageResource(R.drawable.reserva);
    	                break;
    	 
    	            case "EC":
    	                imagem.setImageResource(R.drawable.expirado_cancelado);
    	                break;
    	            case "RC":
    	                imagem.setImageResource(R.drawable.premio_cancelado);
    	                break;
    	            case "RE":
    	                imagem.setImageResource(R.drawable.premio);
    	                break;
    	            case "VC":
    	                imagem.setImageResource(R.drawable.reserva_cancelada);
    	                break;
    	            case "CC":
    	                imagem.setImageResource(R.drawable.checkin_cancelado);
    	                break;
    	            default:break;
    	            }

    	            //imagem cancelar
    	            ImageView imagemCancelar = (ImageView) convertView.findViewById(R.id.cancelar_image_view_id);
    	            // Cancelling is offered only while both redeem date and cancel date are empty;
    	            // the context menu applies the same rule.
    	            if (currentHistoryItem.getRedeemDate().isEmpty() && currentHistoryItem.getCancelDate().isEmpty()) {
    		            	imagemCancelar.setOnClickListener(new View.OnClickListener() {
    		    				
    		    				@Override
    		    				public void onClick(View v) {
    		    					// The click uses the final item captured for this position,
    		    					// not a lookup at click time.
    		    					cancelReservation((HistoricoItem)item);
    		    				}

    		    				
    		    			});
    	            } else {
    	            	// INVISIBLE keeps the icon's space, so rows with and without the cancel
    	            	// icon stay aligned.
    	            	imagemCancelar.setVisibility(View.INVISIBLE);
    	            }
    	           
            	}else {
            		convertView = inflater.inflate(R.layout.item_with_icon_historico_extrato_layout, parent, false);
    	            //titulo 
    	            TextView title = (TextView) convertView.findViewById(R.id.title_historico_text_view_id);
    	            title.setText(currentHistoryItem.getTitle());
    	            //datatime
    	            TextView dataHora = (TextView) convertView.findViewById(R.id.data_hora_historico_text_view_id);
    	            dataHora.setText(currentHistoryItem.getDateTime());
    	            //valor
    	            TextView valor = (TextView) convertView.findViewById(R.id.ponto_valor_historico_text_view_id);
    	            valor.setText(currentHistoryItem.getPoints() + " pontos");
    	            //icone
    	            ImageView imagem = (ImageView) convertView.findViewById(R.id.historico_image_view_id);
    	            // Any type code not listed leaves the layout's default image in place.
    	            switch (currentHistoryItem.getType()) {
    	            case "CH":
    	                imagem.setImageResource(R.drawable.checkin);
    	                break;
    	            case "EX":
    	                imagem.setImageResource(R.drawable.expirado);
    	                break;
    	            case "RV":
    	                imagem.setImageResource(R.drawable.reserva);
    	                break;
    	 
    	            case "EC":
    	                imagem.setImageResource(R.drawable.expirado_cancelado);
    	                break;
    	            case "RC":
    	                imagem.setImageResource(R.drawable.premio_cancelado);
    	                break;
    	            case "RE":
    	                imagem.setImageResource(R.drawable.premio);
    	                break;
    	            case "VC":
    	                imagem.setImageResource(R.drawable.reserva_cancelada);
    	                break;
    	            case "CC":
    	                imagem.setImageResource(R.drawable.checkin_cancelado);
    	                break;
    	            default:break;
    	            }
            	}
                
                
            }

            return convertView;
         }
    }
    
    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

       // The cancel entry is added only for a ListView row holding an "RV" history item with no
       // redeem or cancel date, so a 1001 selection should always point at such an item.
       if (v instanceof ListView) {
            // Long-pressing a ListView row supplies AdapterContextMenuInfo, whose position indexes
            // the row that was pressed.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The item is read through the list adapter, so the position matches the rows
            // currently shown.
            Object it = getListAdapter().getItem(info.position);
            
            if(it instanceof HistoricoItem) {
            	HistoricoItem his = (HistoricoItem) it;
                if (his.getType().equals("RV") && 
                	TextUtils.isEmpty(his.getRedeemDate()) &&
        			TextUtils.isEmpty(his.getCancelDate())) {
            		// Item id 1001 must match the case handled in onContextItemSelected.
            		menu.add(0, 1001, 0, "Cancelar Resgate");
            	}
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is that of the row that opened the context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        final Object it = getListAdapter().getItem(info.position);

        switch(item.getItemId()){
            case 1001: {
            	cancelReservation((HistoricoItem) it);
            	// Returning true marks the selection as handled, so the base class is not
            	// consulted.
            	return(true);
            }
        }

        // Every other menu id is passed on unchanged.
        return super.onContextItemSelected(item);
    }

    /**
     * Posts the session token and the item's sequence number as "numseqrgtpmo". The task is not
     * kept in a field, unlike loadTask, so no running check applies; its reply goes to
     * cancelCallback.
     */
    private void cancelReservation(HistoricoItem it) {
		String codigo = it.getSequenceNumber();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("token", session.getToken()));
	    params.add(new BasicNameValuePair("numseqrgtpmo", codigo));
	    
	    new HttpPostTask(getActivity(), cancelCallback, params).execute(
	    		"https://portal.example/mobile/passaportecultural/cancelarReserva");
	}
    
    /**
     * Passes seven getters of each entry, in the order shown, into the HistoricoItem constructor
     * and appends one row per entry in input order; an empty input list adds nothing.
     */
    private void addHistoryItems(List<UserProfile> items, List<Credential> list) {
        
        for (UserProfile item: items) {
        	HistoricoItem newItem = new HistoricoItem(item.getToken(),
        			 								  item.getTokenSecret(),
        			 								  item.getEmail(),
        			 								  item.getDisplayName(),
        			 								  item.getPhotoUrl(),
        			 								  item.getName(),
        			 								  item.getStudentNumber());
			list.add(newItem);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Sets the adapter before the base view is built; on first creation adapter is still null
    	// until onActivityCreated runs.
    	setListAdapter(adapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables this fragment's options menu, which onCreateOptionsMenu then clears.
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so items, callbacks and loadTask
        // survive and a running load is not restarted in onActivityCreated.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle argumentos) {
        // Each collaborator is created only when null, because a retained instance keeps them; the
        // adapter, however, is rebuilt on every call over the same items list, so rows loaded
        // earlier still appear.
        super.onActivityCreated(argumentos);

        if (items == null){
            items = new ArrayList<Credential>();
        }
        if (connectivity == null) {
            connectivity = ConnectivityHelper.getInstance(getActivity());
        }
        if (session == null) {
            session = AppState.getInstance(getActivity());
        }
        
        if (extratoCallback == null){
	        extratoCallback = new ResultCallback() {
	
	            @Override
	            public void onError(Throwable e) {
	                // The spinner is stopped and the list cleared before the isAdded check, so
	                // these run even after detach (setLoading itself skips when detached).
	                setLoading(false);
	                adapter.clear();
	                // A detached fragment has no activity to check or show a message with.
	                if (!isAdded()) return;
	                	    	
		    		// The message depends on connectivity: offline users are told to check the
		    		// connection, and online users get the generic failure text.
		    		String error = (connectivity.isConnected(getActivity())) ? 
		    				"Falha ao obter os dados. Tente novamente mais tarde." : 
		    				"Verifique a sua conexão com a internet.";
		    				
		    		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	            }
	
	            @Override
	            public void onSuccess(String data) {
	                // Clearing first makes a reload replace the old rows instead of appending to
	                // them.
	                setLoading(false);
	                adapter.clear();
	                
	                // There are three outcomes: a null reply shows the generic failure, an empty
	                // reply shows a connectivity-based message, and anything else is parsed.
	                if (data == null){
	                    if (isAdded()) Toast.makeText(getActivity(), "Falha ao obter os dados. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
	                } else if (TextUtils.isEmpty(data)) {
	                    if (TextUtils.isEmpty(data)) {
	                    	try {	                    		
	                    		String error;
	                    		// getActivity() can be null if the fragment has detached by the time the
	                    		// reply arrives, so the connectivity check is skipped then.
	                    		if(connectivity != null && getActivity() != null) {
		                    		error = (connectivity.isConnected(getActivity())) ? 
		                    				"Falha ao obter os dados. Tente novamente mais tarde." : 
		                    				"Verifique a sua conexão com a internet.";
	                    		} else {
	                    			error = "Verifique a sua conexão com a internet.";
	                    		}
			    				
	    	    				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	    	    			}
	    	    			catch (Exception e) {
	    	    				e.printStackTrace();
	    	    			}
	                    }
	                } else {
	                	
	                	StatementParser parser = new StatementParser();
	                	
	                	Statement statement = parser.parseStatement(data);
	                	// The parsed result is stored even when it is null, replacing any
	                	// statement kept earlier.
	                	session.setStatement(statement);
	                	
	                	
	                	if (statement != null) {
	                        // A local list shadows the field and is handed over in one addAll.
	                        // With three history entries the adapter gets 1 + 4 + 1 + 3 = 9 rows;
	                        // with none it gets the 5 summary rows.
	                        List<Credential> items = new ArrayList<Credential>();
	                        items.add(new TokenCredential("PONTOS"));
	                        items.add(new OAuthCredential("Acumulados", statement.getAccumulated()));
	                        items.add(new OAuthCredential("Disponíveis para resgate", statement.getAvailable()));
	                        items.add(new OAuthCredential("Resgatados", statement.getRedeemed()));
	                        items.add(new OAuthCredential("Expirados", statement.getExpired()));
	                        
	                        if (statement.getItems().size() > 0) {
		                        items.add(new TokenCredential("HISTÓRICO"));
		                        addHistoryItems(statement.getItems(), items);
	                        }
	
	                        adapter.addAll(items);
	                    } else {
	                        // The adapter was just cleared, so the list is empty and this text is
	                        // what the user sees.
	                        setEmptyText("Falha ao obter os dados. Tente novamente mais tarde");
	                    }
	                }
	            }
	        };
        }
        
        if (cancelCallback == null) {
	        cancelCallback = new ResultCallback() {
	        	  
	 			@Override
	 			public void onError(Throwable e) {
	 				// The check is needed because a detached fragment has no activity to show a
	 				// toast with.
	 				if (!isAdded()) return;
	 				Toast.makeText(getActivity(), "Não foi possível cancelar o resgate.", Toast.LENGTH_SHORT).show();
	 			}
	 
	 			@Override
	 			public void onSuccess(String data) {
	 				// The screen was left: no message to show and no list to reload.
	 				if (!isAdded()) return;
	 				
	 				// A null or empty reply is treated as a connection problem and skips parsing.
	 				if (TextUtils.isEmpty(data)) {
	 					Toast.makeText(getActivity(), "Verifique a sua conexão com a internet", Toast.LENGTH_SHORT).show();
	 					return;
	 				}
	 				
	 				ResultParser parser = new ResultParser();
	 				PointsEntry result = parser.parseResult(data);
	 				
	 				if (result != null) {
	 					// A nonzero points value is shown as the reply's label with no reload;
	 					// zero counts as success, so points 0 shows "Cancelamento realizado" and
	 					// reloads the statement.
	 					if (result.getPoints() != 0) {
	 						Toast.makeText(getActivity(), result.getLabel(), Toast.LENGTH_SHORT).show();
	 					} else {
		 					Toast.makeText(getActivity(), "Cancelamento realizado", Toast.LENGTH_SHORT).show();
		 					refreshExtrato();
	 					}
	 				} else {
	 					Toast.makeText(getActivity(), "Não foi possível realizar a sua solicitação. Tente novamente.", Toast.LENGTH_SHORT).show();
	 				}
	 			}
	         };
        }

        // The application context outlives the activity, which matters because the retained
        // fragment keeps the adapter's owner across recreation.
        adapter = new ExtratoAdapter(getActivity().getApplicationContext(), items);
        setListAdapter(adapter);

        // There are three cases: with no task yet, a load starts and the spinner shows; with a
        // task still RUNNING after recreation, only the spinner shows; with a finished task,
        // nothing starts and the retained rows are shown.
        if (loadTask == null) {
            loadExtrato();
            setLoading(true);
        } else if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            setLoading(true);
        }

        // The menu is registered on the ListView, which is why onCreateContextMenu checks that the
        // view is a ListView.
        registerForContextMenu(getListView());
     }

    public void loadExtrato() {
        // A new request starts only when there is no task or the last one is not RUNNING, so calls
        // made while a load is in progress do nothing.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", session.getToken()));
            // Only the first page is requested.
            params.add(new BasicNameValuePair("pagina", "1"));
    	    loadTask = new HttpPostTask(getActivity(), extratoCallback, params);
    	    loadTask.execute("https://portal.example/mobile/passaportecultural/listarExtrato");
        }
    }
    
    /**
     * Starts a load (unless one is running) and shows the spinner until extratoCallback hides it.
     */
    private void refreshExtrato() {    	
        loadExtrato();
        setLoading(true);
    }

    /**
     * Skips the change when isAdded() is false, which keeps callbacks arriving after detach from
     * touching the view.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            if (!isAdded()) {
                return;
            }
            // setListShown(false) replaces the list with the ListFragment progress indicator.
            setListShown(false);
        } else {
            if (!isAdded()) {
                return;
            }
            // setListShown(true) brings back the list, or the empty text if there are no rows.
            setListShown(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_sort) {
            // The sort action is consumed here, so it does not reach the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already present in the shared options menu before the base call, so
		// this fragment shows no earlier entries.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

}
