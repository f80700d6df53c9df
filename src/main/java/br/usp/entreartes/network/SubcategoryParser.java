/*
 * Maps each object of the "itens" array to a Session built from its id, name, description and an
 * enabled flag. A JSONException ends the loop and returns the sessions built so far.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubcategoryParser {
	public List<Session> parseSubcategories(String json) {
		List<Session> sessions = new ArrayList<Session>();
		JSONObject list;
		
		try {
			list = new JSONObject(json);
			JSONArray items = list.getJSONArray("itens");
			
			for (int index = 0; index < items.length(); index++) {
				JSONObject data = items.getJSONObject(index);
				String id = data.optString("codcqtpsscul");
				String title = data.optString("nomcqt");
				String description = data.optString("dsccqt");
				// Only an exact "S" enables the session; an absent key yields "" and so false.
				boolean enabled = data.optString("cqtalc").equals("S");
				Session session = new Session(id, title, description, enabled);
				
				sessions.add(session);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sessions;
	}
}
