/*
 * Converts the "itens" array of an event-listing JSON reply into Event objects. Each item's flat
 * fields are read, date strings are handed to DateUtils.parseDate, and "S" flags become booleans.
 * Required keys use getString and optional ones optString with a fallback. If an item lacks a
 * required key, the JSONException ends parsing and only the events completed before it are
 * returned.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {
	
	public List<Event> parseEvents(String json) {
		List<Event> events = new ArrayList<Event>();
		JSONObject list;
		
		try {
			list = new JSONObject(json);
			JSONArray items = list.getJSONArray("itens");
			
			for (int index = 0; index < items.length(); index++) {
				JSONObject data = items.getJSONObject(index);
				// getString throws when the key is absent, so every key read this way must appear
				// in each item.
				String id = data.getString("codeveceu");
                String title = data.getString("titeve");
                String startDateStr = data.getString("dtainieve");
                String endDateStr = data.getString("dtafimeve");
                String startTime = data.getString("horinieve");
                String endTime = data.getString("horfimeve");
                String complement = data.getString("cpllgrend");
				String street = data.getString("epflgrend");
				String streetNumber = data.getString("numlgrend");
                String zipCode = data.getString("codendptlend");
				String city = data.getString("cidloc");
                // Unlike the other address fields, the state is optional and becomes an empty
                // string when absent.
                String state = data.optString("sglest");
                String paid = data.getString("staevepag");
                String price = data.optString("dscvlrunteve", "");
                // The registration period: opening date "dtainiinseve", closing date "dtafiminseve".
                String registrationStart = data.getString("dtainiinseve");
				String registrationEnd = data.getString("dtafiminseve");
                String phone = data.getString("numtelrefeve");
                String email = data.getString("emarefeve");
				String description = data.getString("dscatvpvs");
				String points = data.getString("ptopsscul");
				String favorite = data.getString("numseqfvt");
				String categoryId = data.getString("coditmgrpeve");
				// Coordinates, link and opening hours are optional and default to empty strings
				// rather than null.
				String latitude = data.optString("ltdeve", "");
				String longitude = data.optString("lgdeve", "");
				String url = data.optString("urleve", "");
				String openingHours = data.optString("horatd", "");
				
				// An explicit JSON null yields an empty organizer
				String nomorgpsscul = data.isNull("nomorgpsscul") ? "" : data.optString("nomorgpsscul", "");
				
				// Defaults to "N", so events without the flag are not post-graduate.
				String posgrad = data.optString("posgrad", "N");
				
				Event event = new Event();
				event.setId(id);
				event.setTitle(title);
				// Event and registration dates all use the same "dd/MM/yyyy" pattern, so the
				// server must send the day first and a four-digit year.
				event.setStartDate(DateUtils.parseDate(startDateStr, "dd/MM/yyyy"));
				event.setEndDate(DateUtils.parseDate(endDateStr, "dd/MM/yyyy"));
				event.setStartTime(startTime);
				event.setEndTime(endTime);
				event.setComplement(complement);
				event.setStreet(street);
				event.setStreetNumber(streetNumber);
				event.setZipCode(zipCode);
				event.setCity(city);
				event.setState(state);
				event.setLatitude(latitude);
				event.setLongitude(longitude);
				// Only an exact uppercase "S" counts as true; "s", "N" or any other text gives
				// false. The favorite and posgrad flags below follow the same rule.
				event.setPaid(paid.equals("S"));
				event.setPrice(price);
				event.setRegistrationStart(DateUtils.parseDate(registrationStart, "dd/MM/yyyy"));
				event.setRegistrationEnd(DateUtils.parseDate(registrationEnd, "dd/MM/yyyy"));
				event.setPhone(phone);
				event.setEmail(email);
				event.setDescription(description);
				event.setPoints(points);
				event.setFavorite(favorite.equals("S"));
				event.setCategoryId(categoryId);
                event.setUrl(url);
                event.setOpeningHours(openingHours);
				event.setOrganizer(nomorgpsscul);
				event.setPosGrad(posgrad.equals("S"));
			 
			    events.add(event);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return events;
	}
}
