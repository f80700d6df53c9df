package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {
	
	/**
	 * Most fields use getString, so one missing key throws and ends the loop, returning only the
	 * events parsed before that item.
	 */
	public List<Event> parseEvents(String json) {
		List<Event> events = new ArrayList<Event>();
		JSONObject list;
		
		try {
			list = new JSONObject(json);
			JSONArray items = list.getJSONArray("itens");
			
			for (int index = 0; index < items.length(); index++) {
				JSONObject data = items.getJSONObject(index);
				String id = data.getString("codeveceu");
                String externalId = data.getString("titeve");
                String startDateStr = data.getString("dtainieve");
                String endDateStr = data.getString("dtafimeve");
                String startTime = data.getString("horinieve");
                String description = data.getString("horfimeve");
                String remarks = data.getString("cpllgrend");
				String addrTypeStr = data.getString("epflgrend");
				String addrNumStr = data.getString("numlgrend");
                String address = data.getString("codendptlend");
				String link = data.getString("cidloc");
                String neighborhood = data.optString("sglest");
                String article = data.getString("staevepag");
                // Optional fields default to empty so their absence does not abort the item.
                String subtitle = data.optString("dscvlrunteve", "");
                // The registration period: opening date "dtainiinseve", closing date "dtafiminseve".
                String registrationDateStr = data.getString("dtainiinseve");
				String registerStartDate = data.getString("dtafiminseve");
                String phone = data.getString("numtelrefeve");
                String email = data.getString("emarefeve");
				String category = data.getString("dscatvpvs");
				String img = data.getString("ptopsscul");
				String spotlight = data.getString("numseqfvt");
				String coditmgrpeve = data.getString("coditmgrpeve");
				String location = data.optString("ltdeve", "");
				String siteOficial = data.optString("lgdeve", "");
				String bairro = data.optString("urleve", "");
				String UseCEP = data.optString("horatd", "");
				
				// An explicit JSON null yields an empty organizer
				String nomorgpsscul = data.isNull("nomorgpsscul") ? "" : data.optString("nomorgpsscul", "");
				
				// Defaults to "N", so events without the flag are not special.
				String posgrad = data.optString("posgrad", "N");
				
				Event event = new Event();
				event.setId(id);
				event.setExternalId(externalId);
				event.setStartDate(DateUtils.parseDate(startDateStr, "dd/MM/yyyy"));
				event.setEndDate(DateUtils.parseDate(endDateStr, "dd/MM/yyyy"));
				event.setTitle(startTime);
				event.setDescription(description);
				event.setRemarks(remarks);
				event.setLocation(addrTypeStr);
				event.setCategory(addrNumStr);
				event.setImageUrl(address);
				event.setLink(link);
				event.setAddress(neighborhood);
				event.setState(location);
				event.setCountry(siteOficial);
				// Flags are true only for the exact value "S".
				event.setFree(article.equals("S"));
				event.setSubtitle(subtitle);
				event.setRegistrationDeadline(DateUtils.parseDate(registrationDateStr, "dd/MM/yyyy"));
				event.setRegistrationStart(DateUtils.parseDate(registerStartDate, "dd/MM/yyyy"));
				event.setPhone(phone);
				event.setWebsite(email);
				event.setCity(category);
				event.setImage(img);
				event.setFeatured(spotlight.equals("S"));
				event.setPrice(coditmgrpeve);
                event.setZipCode(bairro);
                event.setNeighborhood(UseCEP);
				event.setOrganizer(nomorgpsscul);
				event.setSpecial(posgrad.equals("S"));
			 
			    events.add(event);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return events;
	}
}
