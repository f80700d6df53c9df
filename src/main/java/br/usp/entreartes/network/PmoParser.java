/*
 * Converts the itens array of a webservice reply into UserRecord objects, one per entry. It copies
 * the text fields and turns the staetgcrr and stapmoacc flags into booleans. A malformed reply or
 * a missing itens array yields an empty list. An element that is not an object ends the loop,
 * returning the records added before it.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.UserRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PmoParser {
  public List<UserRecord> parsePmoList(String json) {
    List<UserRecord> premios = new ArrayList<>();

    try {
      JSONObject root = new JSONObject(json);
      JSONArray array = root.getJSONArray("itens");

      for (int i = 0; i < array.length(); i++) {
        JSONObject category = array.getJSONObject(i);

        String pmoCode = category.optString("codpmopsscul");
        String pmoName = category.optString("nompmopsscul");
        String pmoDescription = category.optString("dscpmopsscul");
        String instructions = category.optString("istrgtpmo");
        String points = category.optString("ptorgtpmo");

        String stStatus = category.optString("staetgcrr");
        String sponsor = category.optString("nomclg");
        String pmoText = category.optString("nomittexrpmo");

        String synchronizedToPmsoii = category.optString("stapmoacc");

        UserRecord premio = new UserRecord();
        premio.setCode(pmoCode);
        premio.setName(pmoName);
        premio.setDescription(pmoDescription);
        premio.setInstructions(instructions);
        premio.setPoints(points);

        // Only an exact, case-sensitive "S" counts as active. "N", "s" or a missing field, which
        // optString turns into an empty string, all give false.
        boolean active = stStatus.equals("S");
        premio.setActive(active);
        premio.setSponsor(sponsor);
        premio.touch(pmoText);

        // Uses the same rule as active: visible only when stapmoacc is exactly "S".
        boolean visible = synchronizedToPmsoii.equals("S");
        premio.setVisible(visible);

        premios.add(premio);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return premios;
  }
}
