/*
 * Wraps a status reply's "retorno" code and "mensagem" text in a PointsEntry; a missing "retorno"
 * gives 0, and invalid JSON returns null.
 */
package br.usp.entreartes.network;

import br.usp.entreartes.model.PointsEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
	public PointsEntry parseResult(String result) {
		PointsEntry entry = null;
		
		try {
			JSONObject response = new JSONObject(result);
			
			int statusCode = response.optInt("retorno");
			String msg = response.optString("mensagem");
			
			entry = new PointsEntry();
			entry.setPoints(statusCode);
			entry.setLabel(msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return entry;
	};
}
