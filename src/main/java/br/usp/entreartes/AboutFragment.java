/*
 * Shows an about screen in a WebView, choosing the source at view creation: when
 * ConnectivityHelper reports a connection it loads a remote credits page with JavaScript enabled,
 * and otherwise it loads bundled HTML read from a raw resource. The bundled text is read on every
 * view creation, whichever branch is taken. onCreate retains the instance, so the fields set in
 * onActivityCreated survive configuration changes.
 */
package br.usp.entreartes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import androidx.fragment.app.Fragment;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;

public class AboutFragment extends Fragment {

    private WebView webView;
    private ConnectivityHelper networkHelper;
    private AppState dataModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (networkHelper == null) {
            networkHelper = ConnectivityHelper.getInstance(getActivity());
        }

        if( dataModel == null ) {
            dataModel = AppState.getInstance(getActivity());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, networkHelper and dataModel keep their values, so the null
        // checks in onActivityCreated skip fetching them again.
        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =inflater.inflate(R.layout.about_entre_artes_layout, container, false);

        webView = rootView.findViewById(R.id.about_webview_id);

        String urlString = new String();

        // Carrega o texto local
        String localString = loadAboutText(getActivity());

        // Com conexão, carrega a página Web de créditos
        if (ConnectivityHelper.isConnected(getActivity())) {

            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps clicked links loading inside this WebView.
            webView.setWebViewClient(new WebViewClient());

            webView.loadUrl("https://services.example/mobile/creditos/entreartes.jsp?mobile=1");

        } else {
            // Carrega o HTML estático correspondente ao texto do resource 'about_entreartes'
            webView.loadDataWithBaseURL("file:///android_asset/", localString, "text/html", "UTF-8", null);
        }

        return rootView;
    }

    String readStream(InputStream inputStream) {

        String text = null;

        try {

            // The buffer is sized from available(), and each successful read rebuilds text from
            // the whole buffer using the platform default charset; an IOException before the first
            // read leaves text null.
            byte[] buffer = new byte[ inputStream.available()];

            while (inputStream.read(buffer) != -1) {
                text = new String(buffer);
            }

        }   catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    String loadAboutText(Activity activity) {

        String content;

        // loadAboutText owns this stream: readStream does not close it, so the close below is the
        // only one.
        InputStream is = activity.getResources().openRawResource(R.raw.about_entreartes);

        content = readStream(is);

        try {

            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

}
