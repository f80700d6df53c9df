/*
 * Asks a server in the background to drop a login token, using the same JSON body, HTTPS POST and
 * timeouts as the subscribe task but a different endpoint. There is no callback: onPostExecute
 * only logs what doInBackground returned, so the caller learns nothing of the outcome.
 * doInBackground returns the body on a 200, an empty string on any other status, and null when a
 * network exception is caught.
 */
package br.usp.entreartes.net;

import android.os.AsyncTask;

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

public class UnsubscribeTask extends AsyncTask<String, Void, String> {


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String inputLine = null;
        StringBuilder sb = new StringBuilder();

        JSONObject json = new JSONObject();
        try {
            // params[0] is the token and params[1] the notification token; a blank second
            // parameter leaves both notification fields out of the body.
            json.put("token", params[0]);
            json.put("app", "APP_ID_PLACEHOLDER");

            if (!params[1].trim().isEmpty()) {
                json.put("tokenNotificacao", params[1]);
                json.put("ambiente", "A");
            }

        } catch (Exception e) {
            Logger.error("unSubScribeLoginAsyncTask", "problema na criação do json para o subscribe");
            e.printStackTrace();
        }


        try {

            // Only key names are logged, not the token values.
            Logger.log("unSubScribeLoginAsyncTask", "doInBackground json: " + json.names());

            URL uspServer = new URL("https://campus-portal.example/mobile/servicos/oauth/sair");
            HttpsURLConnection urlConnection = (HttpsURLConnection) uspServer.openConnection();

            urlConnection.setReadTimeout(10000);//millisegundos
            urlConnection.setConnectTimeout(15000);//millisegundos
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json.toString());
            writer.flush();
            writer.close();
            // The body must be closed before getResponseCode sends the request and waits for the
            // reply.
            os.close();

            // A non-200 status leaves sb empty, so the result is "" rather than null.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream stream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
            }

            return sb.toString();
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (UnknownHostException unknownHostException) {
            Logger.error("unSubScribeLoginAsyncTask", "Network is unreachable");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // This line is reached only after a caught exception. String concatenation then makes the
        // log line below read "null", which tells a failed request apart from an empty reply.
        return null;
    }

    @Override
    protected void onPostExecute(String jsonString) {

        Logger.info("unSubScribeLoginAsyncTask", "onPostExecute: " + jsonString);

    }
}
