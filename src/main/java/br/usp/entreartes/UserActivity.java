/*
 * Runs the OAuth 1.0a three-legged flow with Scribe. RequestTokenTask gets a request token off the
 * main thread and loads the authorization page into the WebView. When the WebView is about to open
 * the callback URL, the oauth_verifier is taken from its query, and AccessTokenTask trades it for
 * the access token. registerToken then submits the token through SubscribeLoginTask, and only on
 * success stores it and finishes with RESULT_OK. Any failure along the way ends in loginFailed.
 */
package br.usp.entreartes;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.net.QueryParser;
import br.usp.entreartes.net.SubscribeLoginTask;
import br.usp.entreartes.net.UspAuthProvider;
import br.usp.entreartes.network.DateUtils;
import br.usp.entreartes.network.Logger;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Login through the university's OAuth 1.0a sign-in, shown in a WebView. The access token is
 * registered with the server and kept in the session and in preference slots 0 and 3.
 */
public class UserActivity extends AppCompatActivity {

    private static final String TAG = UserActivity.class.getSimpleName();

    private OAuthService service;
    /**
     * Written by RequestTokenTask on a background thread and read by AccessTokenTask. The callback
     * can only be reached from the authorization page, which loads only after this field is set.
     */
    private Token requestToken;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        progressBar = (ProgressBar) findViewById(R.id.user_progress);
        webView = (WebView) findViewById(R.id.user_webview);

        final String callbackUrl = getString(R.string.oauth_callback_url);
        service = new ServiceBuilder()
                .provider(UspAuthProvider.Endpoints.class)
                .apiKey(getString(R.string.oauth_consumer_key))
                .apiSecret(getString(R.string.oauth_consumer_secret))
                .callback(callbackUrl)
                .build();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match. Other URLs return false and load normally in the WebView; the
                // callback URL is intercepted and never actually loaded.
                if (!url.startsWith(callbackUrl)) {
                    return false;
                }
                String query = Uri.parse(url).getEncodedQuery();
                // A callback with no query passes a null verifier. AccessTokenTask turns any
                // exception from the exchange into a null token, and that ends in loginFailed.
                new AccessTokenTask().execute(query == null ? null : new QueryParser(query).lookup("oauth_verifier"));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once any page finishes loading, and nothing here shows it
                // again.
                progressBar.setVisibility(View.GONE);
            }
        });

        new RequestTokenTask().execute();
    }

    private void loginFailed() {
        Toast.makeText(this, "Não foi possível realizar o login. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
        // RESULT_CANCELED tells the caller that no login took place.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void registerToken(final String token) {
        new SubscribeLoginTask(this, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Saved only after the server has accepted the token: the session gets it, slot 0
                // marks the user logged in with "True", and slot 3 keeps the token.
                AppState.getInstance(UserActivity.this).setToken(token);
                DateUtils.savePreference(UserActivity.this, 0, "True");
                DateUtils.savePreference(UserActivity.this, 3, token);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                loginFailed();
            }
        }).execute(token, " ");
    }

    /**
     * Fetches a request token and answers the authorization page's URL, or null on failure.
     */
    class RequestTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Stored before the URL is returned, so the token is in place by the time the user
                // reaches the callback.
                requestToken = service.getRequestToken();
                return service.getAuthorizationUrl(requestToken);
            } catch (Exception e) {
                Logger.error(TAG, "request token: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String authorizationUrl) {
            // Null stands for any exception caught in doInBackground.
            if (authorizationUrl == null) {
                loginFailed();
            } else {
                webView.loadUrl(authorizationUrl);
            }
        }
    }

    /**
     * Trades the verifier for the access token and answers its token, or null on failure.
     */
    class AccessTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... verifier) {
            try {
                // verifier[0] is the value taken from the callback query, and it may be null.
                return service.getAccessToken(requestToken, new Verifier(verifier[0])).getToken();
            } catch (Exception e) {
                Logger.error(TAG, "access token: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String token) {
            if (token == null) {
                loginFailed();
            } else {
                registerToken(token);
            }
        }
    }
}
