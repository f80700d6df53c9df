/*
 * Sends an HTTPS POST on an AsyncTask worker thread and hands the reply body to a ResultCallback
 * on the main thread. The constructor chooses the payload: nothing, a form-encoded parameter list
 * or a JSON object. doInBackground writes that payload, reads the body only on status 200, and
 * records any exception in the error field. onPostExecute checks that field to call either onError
 * or onSuccess.
 */
package br.usp.entreartes.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import br.usp.entreartes.model.ResultCallback;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpPostTask extends AsyncTask<String, Void, String> {
	private final ResultCallback listener;
	private JSONObject body;
	private List<NameValuePair> params;
	/**
	 * Set only on the background thread when the request throws; AsyncTask runs onPostExecute
	 * afterwards, where the value is read.
	 */
	private Throwable error;

	public HttpPostTask(Context context, ResultCallback listener) {
		this.listener = listener;
		params = null;
	}

	public HttpPostTask(Context context, ResultCallback listener, List<NameValuePair> params) {
		this.listener = listener;
		this.params = params;
	}
	
	public HttpPostTask(Context context, ResultCallback listener, JSONObject body) {
		this.listener = listener;
		this.body = body;
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder response = new StringBuilder();
		
		try {
			URL url = new URL(params[0]);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("accept", "application/json");
			
			if (body != null) {
				connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
			} else {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			
			// Each constructor sets at most one of body and params, so at most one payload is
			// written; with neither, the POST is sent without a body.
			if (body != null) {
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(body.toString());
				writer.flush();
				writer.close();
				os.close();
			}
			
			if (this.params != null) {
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				String formData = DateUtils.toFormBody(this.params);
				
				writer.write(formData);
				writer.flush();
				writer.close();
				os.close();
			}
			
			int responseCode = connection.getResponseCode();
			
			// Any other status returns null without setting error, so the listener's onSuccess
			// receives null instead of onError being called.
			if (responseCode == 200) {
				InputStream is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				String line = "";
				
				// readLine strips line breaks, so a multi-line reply arrives as one joined line.
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				
				return response.toString();
			}
			
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		
		if (error != null) {
			listener.onError(error);
			
		} else {
			listener.onSuccess(response);
		}
	}
}
