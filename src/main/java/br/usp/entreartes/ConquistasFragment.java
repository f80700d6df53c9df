/*
 * Lists the logged-in user's achievements in a ListFragment. onActivityCreated builds the
 * callback, hides the list behind its progress indicator and posts the session token to the
 * achievements endpoint. On success, SubcategoryParser turns the body into Session items, and
 * ConquistaAdapter renders each one as a row with its title, description and an achieved or
 * not-achieved image. On failure, a toast tells a missing connection apart from a server problem.
 * Both callbacks check isAdded, because a response can arrive after the fragment has left its
 * activity.
 */
package br.usp.entreartes;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.model.Session;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.SubcategoryParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The logged-in user's achievements, achieved or not, each a Session from SubcategoryParser.
 */
public class ConquistasFragment extends ListFragment {

    /**
     * App-wide AppState, used here only for its token.
     */
    private AppState session;
    private ResultCallback conquistasCallback;

    /**
     * Reuses the recycled convertView and inflates a row only when none is given. Every field is
     * rebound on each call, so a recycled row never keeps the previous item's text or image.
     */
    public class ConquistaAdapter extends ArrayAdapter<Session> {
        public ConquistaAdapter(Context context, List<Session> items) {
            super(context, R.layout.item_conquista_layout, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_conquista_layout, parent, false);
            }
            Session conquista = getItem(position);
            ((TextView) convertView.findViewById(R.id.conquista_title_text_view_id)).setText(conquista.getTitle());
            ((TextView) convertView.findViewById(R.id.conquista_description_text_view_id)).setText(conquista.getDescription());
            ((ImageView) convertView.findViewById(R.id.conquista_image_view_id)).setImageResource(
                    conquista.isAchieved() ? R.drawable.conquista_alcancada : R.drawable.conquista_nao_alcancada);
            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = AppState.getInstance(getActivity());

        conquistasCallback = new ResultCallback() {
            @Override
            public void onError(Throwable e) {
                showFailure();
            }

            @Override
            public void onSuccess(String data) {
                // A response arriving after the fragment was detached is dropped, because
                // getActivity and the list views are unusable at that point.
                if (!isAdded()) {
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    showFailure();
                    return;
                }
                List<Session> conquistas = new SubcategoryParser().parseSubcategories(data);
                // An empty parse result still gets an adapter below, and this empty text takes the
                // place of a toast to report the failure.
                if (conquistas.isEmpty()) {
                    setEmptyText("Falha ao obter os dados. Tente novamente mais tarde");
                }
                setListAdapter(new ConquistaAdapter(getActivity(), conquistas));
            }
        };

        // The progress indicator stays up until the adapter is set or showFailure reveals the
        // list.
        setListShown(false);
        loadConquistas();
    }

    private void showFailure() {
        if (!isAdded()) {
            return;
        }
        // Reveals the list, possibly empty, so the progress indicator does not keep spinning after
        // a failure.
        setListShown(true);
        // Connectivity is checked at the moment of failure, and the result picks which of the two
        // messages is shown.
        String error = ConnectivityHelper.isConnected(getActivity()) ?
                "Falha ao obter os dados. Tente novamente mais tarde." :
                "Verifique a sua conexão com a internet.";
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    private void loadConquistas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", session.getToken()));
        new HttpPostTask(getActivity(), conquistasCallback, params).execute(
                "https://portal.example/mobile/passaportecultural/listarConquistas");
    }
}
