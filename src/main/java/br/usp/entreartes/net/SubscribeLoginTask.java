/*
 * Registers a login token with a server in the background and reports the outcome through a
 * ResultCallback. doInBackground builds a JSON body from the token and an optional notification
 * token, POSTs it over HTTPS and returns the response body. A non-200 status yields an empty
 * string; on a network failure the exception is kept in t and an empty string is returned.
 * onPostExecute then runs on the main thread and turns t or the body into exactly one onError or
 * onSuccess call.
 */
package br.usp.entreartes.net;

import android.content.Context;
import android.os.AsyncTask;

import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.network.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class SubscribeLoginTask extends AsyncTask<String, Void, String> {

    private final ResultCallback callback;
    /**
     * Failure from the last doInBackground run; it is reset at the start of that run and read by
     * onPostExecute to choose onError.
     */
    private Throwable t = null;

    public SubscribeLoginTask(Context c, ResultCallback callback) {
        this.callback = callback;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String inputLine = null;
        StringBuilder sb = new StringBuilder();
        this.t = null;
        JSONObject json = new JSONObject();
        try {
            // Expects params[0] to be the token and params[1] the notification token. A missing or
            // null second parameter throws inside this try; the catch logs it and the request goes
            // out with the fields put so far.
            json.put("token", params[0]);
            json.put("app", "APP_ID_PLACEHOLDER");

            if (!params[1].trim().isEmpty()) {
                json.put("tokenNotificacao", params[1]);
                json.put("ambiente", "A");
            }

        } catch (Exception e) {
            Logger.error("SubScribeLoginAsyncTask", "problema na criação do json para o subscribe");
            e.printStackTrace();
        }


        try {

            Logger.log("SubScribeLoginAsyncTask", "doInBackground token: <hidden>");
            // Logs only the JSON's key names, never their values, so neither token reaches the
            // log.
            Logger.log("SubScribeLoginAsyncTask", "doInBackground json: " + json.names());

            URL uspServer = new URL("https://campus-portal.example/mobile/servicos/oauth/registrar");
            HttpsURLConnection urlConnection = (HttpsURLConnection) uspServer.openConnection();

            // If a read waits past 10 s or connecting past 15 s, a SocketTimeoutException is
            // thrown, and the IOException catch records it in t.
            urlConnection.setReadTimeout(10000);//millisegundos
            urlConnection.setConnectTimeout(15000);//millisegundos
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // The body must be written and closed before getResponseCode, which sends the request
            // and waits for the reply.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json.toString());
            writer.flush();
            writer.close();
            os.close();

            // Any other status skips the read, so sb stays empty and "" is returned.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream stream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
            }

            return sb.toString();
        } catch (ClientProtocolException cpe) {
            this.t = cpe;
            cpe.printStackTrace();
        } catch (UnknownHostException unknownHostException) {
            this.t = unknownHostException;
            Logger.error("SubScribeLoginAsyncTask", "Network is unreachable");
            unknownHostException.printStackTrace();
        } catch (IOException ioe) {
            this.t = ioe;
            ioe.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String jsonString) {

        Logger.info("SubScribeLoginAsyncTask", "onPostExecute: " + jsonString);

        if (this.t != null) {
            this.callback.onError(this.t);
            return;
        }

        // An empty body, whether from a non-200 status or an empty reply, is passed on as a
        // success.
        if (jsonString.equals("")) {
            this.callback.onSuccess(jsonString);
            return;
        }

        // A nonempty body without "OK" in any case is the server's refusal.
        if (jsonString.toUpperCase().contains("OK")) {
            // For example, "ok" or "Token OK" succeeds, while "denied" reaches onError as an
            // Exception whose message is that text.
            this.callback.onSuccess(jsonString);
        } else {
            this.callback.onError(new Exception(jsonString));
        }
    }
}
