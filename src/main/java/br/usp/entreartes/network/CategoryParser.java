/*
 * Supplies the fixed list of event categories from a JSON literal kept in the class rather than
 * from a network reply. listCategories parses that literal the same way the other parsers read
 * "itens" arrays. It builds one Category per entry, so callers get twelve categories in the
 * literal's order.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {
	/**
	 * Kept in the shared reply shape with "itens", "total", "retorno" and "mensagem", so the usual
	 * parsing code works on it, though only "itens" is read.
	 */
	private String categoriesJson() {
		return "{\n" + 
			"\t\"itens\": [{\n" +
			"\t\t\"coditmgrpeve\": \"1\",\n" +
			"\t\t\"nomitmgrpeve\": \"Artes Integradas\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"2\",\n" +
			"\t\t\"nomitmgrpeve\": \"Artes Visuais\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"3\",\n" +
			"\t\t\"nomitmgrpeve\": \"Ciência e Tecnologia\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"4\",\n" +
			"\t\t\"nomitmgrpeve\": \"Cinema\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"5\",\n" +
			"\t\t\"nomitmgrpeve\": \"Dança\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"6\",\n" +
			"\t\t\"nomitmgrpeve\": \"Literatura\"\n" +
			"\t}, {\n" + 
			"\t\t\"coditmgrpeve\": \"7\",\n" +
			"\t\t\"nomitmgrpeve\": \"Museus e Coleções\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"8\",\n" +
			"\t\t\"nomitmgrpeve\": \"Música\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"9\",\n" +
			"\t\t\"nomitmgrpeve\": \"Patrimônio Histórico\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"10\",\n" +
			"\t\t\"nomitmgrpeve\": \"Roteiros Culturais\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"11\",\n" +
			"\t\t\"nomitmgrpeve\": \"Teatro\"\n" +
			"\t}, {\n" +
			"\t\t\"coditmgrpeve\": \"12\",\n" +
			"\t\t\"nomitmgrpeve\": \"Outros\"\n" +
			"\t}],\n" +
			"\t\"total\": 0,\n" +
			"\t\"retorno\": 0,\n" +
			"\t\"mensagem\": null\n" +
			"}";
	}
	
	public List<Category> listCategories() {
		String response = categoriesJson();
		List<Category> categories = new ArrayList<Category>();
		
		try {
			JSONObject json = new JSONObject(response);
			JSONArray items = json.getJSONArray("itens");
			
			for (int index = 0; index < items.length(); index++) {
				JSONObject data = items.getJSONObject(index);
				String id = data.optString("coditmgrpeve");
				String title = data.optString("nomitmgrpeve");
				// For the first entry this yields a Category with id "1" and title "Artes
				// Integradas"; the third argument is always true here.
				Category category = new Category(id, title, true);
				
				categories.add(category);
			}
			
		} catch (JSONException e) {
			// The literal is constant, so this is reached only if it is edited into invalid JSON;
			// categories added before the error are still returned.
			e.printStackTrace();
		}
		
		return categories;
	}
}
