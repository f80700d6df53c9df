/*
 * Collects the "codpgm" value of each object in the "resposta" array into a SearchResult, together
 * with the reply's "erro" flag and message. The result object is created only after the loop
 * finishes. So any JSONException, including one for a missing array, makes the method return null
 * rather than a partial result.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramCodeParser {
	public SearchResult parseProgramCodes(String response) {
		List<String> programCodes = new ArrayList<String>();
		JSONObject json;
		SearchResult result = null;
		
		try {
			json = new JSONObject(response);
			
			boolean hasMore = json.optBoolean("erro");
			String message = json.optString("mensagem");
			JSONArray results = json.getJSONArray("resposta");
			
			for (int index = 0; index < results.length(); index++) {
				JSONObject code = results.getJSONObject(index);
				String programCode = code.optString("codpgm");
				
				programCodes.add(programCode);
			}
			
			result = new SearchResult();
			result.setHasMore(hasMore);
			result.setQuery(message);
			result.setResults(programCodes);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
