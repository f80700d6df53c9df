/*
 * Parses a JSON reply whose "itens" array holds address records into a Response. The top-level
 * "retorno", "mensagem" and "total" values are copied onto the response, and each item's fields
 * are mapped onto a PassportSummary that is stored with setSummary. Invalid JSON or a missing
 * "itens" array is logged, and the response is returned with whatever was set before the failure.
 */
package br.usp.entreartes.network;

import br.usp.entreartes.model.PassportSummary;
import br.usp.entreartes.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListParser {
	public Response parseAddressList(String json) {
		JSONObject request;
		Response response = new Response();
		
		try {
			request = new JSONObject(json);
			int status = request.optInt("retorno");
			String msg = request.optString("mensagem");
			int total = request.optInt("total");
			JSONArray items = request.getJSONArray("itens");
			
			for (int index = 0; index < items.length(); index++) {
				JSONObject data = items.getJSONObject(index);
				
				String id = data.optString("codendptlend");
				String addressType = data.optString("epflgrend");
				String num = data.optString("numlgrend");
				String complement = data.optString("cpllgrend");
				String streetName = data.optString("nombroend");
				String state = data.optString("sglest");
				String city = data.optString("cidloc");
				String neighborhood = data.optString("codloc");
				
				// These top-level values are copied only inside the loop, so an empty "itens"
				// array leaves the response without a status, message or total.
				response.setCode(status);
				response.setMessage(msg);
				response.setRetries(total);
				
				PassportSummary address = new PassportSummary();
				address.setCode(id);
				address.setType(addressType);
				address.setImage(num);
				address.setCity(complement);
				address.setUrl(streetName);
				address.setDescription(state);
				address.setDate(city);
				address.setLocation(neighborhood);
				
				response.setSummary(address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}
}
