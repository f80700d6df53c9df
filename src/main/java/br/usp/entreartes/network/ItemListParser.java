/*
 * Reads the four top-level fields of a list reply as strings and stores them on a Contact.
 * optString turns the "itens" array into its JSON text and the numbers into their decimal form. On
 * a parse error an empty Contact is returned.
 */
package br.usp.entreartes.network;

import br.usp.entreartes.model.Contact;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemListParser {
	public Contact parseItemList(String json) {
		JSONObject request;
		Contact contact = new Contact();
		
		try {
			request = new JSONObject(json);
			String itens = request.optString("itens");
			String total = request.optString("total");
			String retorno = request.optString("retorno");
			String mensagem = request.optString("mensagem");
			
			contact.setNickname(itens);
			contact.setWebsite(total);
			contact.setPhone(retorno);
			contact.setEmail(mensagem);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contact;
	}
}
