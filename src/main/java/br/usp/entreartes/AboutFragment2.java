/*
 * Shows the privacy policy in a WebView. When the device is online it loads the remote page with
 * JavaScript enabled; otherwise it renders a copy read from a raw resource. The raw copy is read
 * on every view creation, before the connectivity check, so the offline branch always has it. The
 * fragment is retained across configuration changes and fetches the shared ConnectivityHelper and
 * AppState singletons once it is attached.
 */
package br.usp.entreartes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;

import java.io.IOException;
import java.io.InputStream;

public class AboutFragment2 extends androidx.fragment.app.Fragment {
  private ConnectivityHelper connectivityHelper;
  private AppState appState;
  private WebView webView;


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (connectivityHelper == null) {
      connectivityHelper = ConnectivityHelper.getInstance(getActivity());
    }

    if (appState == null) {
      appState = AppState.getInstance(getActivity());
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    // Retaining the instance keeps its fields across configuration changes, so the null checks in
    // onActivityCreated keep the first instances they fetched.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.about_entre_artes_layout, container, false);

    webView = (WebView) view.findViewById(R.id.about_webview_id);

    String html = new String();
    String privacyPolicy = readPrivacyPolicy(getActivity());
    if (ConnectivityHelper.isConnected(getActivity())) {
      webView.getSettings().setJavaScriptEnabled(true);
      WebViewClient webViewClient = new WebViewClient();
      // A plain WebViewClient keeps links followed from the page inside this WebView instead of
      // handing them to another app.
      webView.setWebViewClient(webViewClient);
      webView.loadUrl("https://services.example/mobile/politica_privacidade/entreartes.jsp?mobile=1");
    } else {
      String mimeType = "text/html";
      String encoding = "UTF-8";
      // With the asset base URL, relative references in the local HTML resolve against the app's
      // assets folder.
      String baseUrl = "file:///android_asset/";

      webView.loadDataWithBaseURL(baseUrl, privacyPolicy, mimeType, encoding, null);
    }

    return view;
  }

  /**
   * Read input stream using a byte buffer.
   *
   * @param input the stream to read.
   * @return the content of the stream
   */
  String readStream(InputStream input) {
    String result = null;
    try {
      // The buffer is sized from available() and the bytes are decoded with the platform default
      // charset. On IOException the trace is printed and the last decoded text, or null, is
      // returned.
      int size = input.available();
      byte[] buffer = new byte[size];

      while (input.read(buffer) != -1) {
        result = new String(buffer);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  String readPrivacyPolicy(Activity activity) {
    // The stream is closed here after readStream because readStream does not close it; a failure
    // to close is only printed.
    InputStream inputStream = activity.getResources().openRawResource(R.raw.politicas_privacidade_entreartes);
    String data = readStream(inputStream);
    try {
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return data;
  }
}
