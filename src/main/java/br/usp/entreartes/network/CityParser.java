/*
 * Extracts the "cidadeLocalidade" name of each object in the "cidades" array of a JSON reply into
 * a list of strings, in array order. A parse failure, or an entry without that name, stops the
 * loop and returns the names gathered so far.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParser {
	public List<String> parseCities(String response) {
		List<String> cities = new ArrayList<String>();
		JSONObject json;
		
		try {
			json = new JSONObject(response);
			
			boolean error = json.optBoolean("erro");
			String message = json.optString("mensagem");
			JSONArray list = json.getJSONArray("cidades");
			
			for (int index = 0; index < list.length(); index++) {
				JSONObject city = list.getJSONObject(index);
				String name = city.getString("cidadeLocalidade");
				
				cities.add(name);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cities;
	}
}
