/*
 * Turns a postal-lookup JSON reply into a PassportSummary. An "erro" value of "true" returns early
 * with only the enabled flag and the message set. Otherwise the "endereco" value, itself JSON
 * text, is parsed for its street, locality and district beans. On a JSONException the summary is
 * returned as built so far.
 */
package br.usp.entreartes.network;

import br.usp.entreartes.model.PassportSummary;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser {
	public PassportSummary parseAddress(String response) {
		PassportSummary address = new PassportSummary();
		JSONObject root;
		
		try {
			root = new JSONObject(response);
			
			String error = root.optString("erro");
			String msg = root.optString("mensagem");
			
			// optString renders a JSON boolean true as "true", so both a boolean and the string
			// "true" take this path.
			if (error.equals("true")) {
				address.setEnabled(true);
				address.setName(msg);
				return address;
			}
			
			String raw = root.optString("endereco");
			// A missing bean throws before any setter runs, so the summary comes back empty.
			JSONObject place = new JSONObject(raw).getJSONObject("logradouroBean");
			String state = place.optString("siglaUF");
			String zipCode = place.optString("cepLogradouro");
			String streetType = place.optString("nomeLogradouroAbreviado");
			
			JSONObject addr = new JSONObject(raw).getJSONObject("localidadeBean");
			String city = addr.optString("nomeLocalidade");
			int locationId = addr.optInt("codigoLocalidade");
			
			JSONObject neighborhoodObject = new JSONObject(raw).getJSONObject("bairroBean");
			String neighborhood = neighborhoodObject.optString("nomeBairro");
			
			address.setCode(zipCode);
			address.setType(streetType);
			address.setUrl(neighborhood);
			address.setDescription(state);
			address.setDate(city);
			address.setLocation(String.valueOf(locationId));
			address.setName(msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return address;
	}
}
