/*
 * Builds a points Statement from a JSON reply: four top-level totals plus the "extrato" array,
 * each of whose movements becomes a UserProfile holding that entry's fields. The Statement is
 * created only after every movement is parsed. Invalid JSON or a missing "extrato" therefore
 * returns null instead of a partial statement.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.Statement;
import br.usp.entreartes.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementParser {
	public Statement parseStatement(String response) {
		List<UserProfile> logs = new ArrayList<UserProfile>();
		Statement statement = null;
		
		try {
			JSONObject json = new JSONObject(response);
			String accumulatedDaysPoints = json.optString("totptoacu");
			String availablePoints = json.optString("totptodiprgt");
			String totalPointsSpent = json.optString("totptorgt");
			String expiredPoints = json.optString("totptoedo");
			// The "total" value is stored as the statement's note rather than with the point
			// totals.
			String msg = json.optString("total");
			JSONArray extract = json.getJSONArray("extrato");
			
			for (int index = 0; index < extract.length(); index++) {
				JSONObject data = extract.getJSONObject(index);
				String date = data.optString("dtamov");
				String quantity = data.optString("qtdptomov");
				String description = data.optString("dsctipmovpss");
				String sequential = data.optString("numseqrgtpto");
				String movementDescription = data.optString("dscmov");
				String movementSequence = data.optString("numseqrgtpmo");
				String type = data.optString("tipmovpss");
				String cancelDate = data.optString("dtacanrespmo");
				String registryDate = data.optString("dtargtpmo");
				// A movement without "posgrad" falls back to "N" and is not flagged; only an exact
				// "S" sets the flag.
				String posgrad = data.optString("posgrad", "N");
				
				UserProfile log = new UserProfile();
				log.setTokenSecret(date);
				log.setEmail(quantity);
				log.notifyChange(description);
				log.clear(sequential);
				log.setToken(movementDescription);
				log.setStudentNumber(movementSequence);
				log.setDisplayName(type);
				log.setName(cancelDate);
				log.setPhotoUrl(registryDate);
				log.setPosGrad(posgrad.equals("S"));
				// Movements keep their order from the "extrato" array, and every optString field
				// becomes an empty string when absent.
				logs.add(log);
			}
			
			statement = new Statement();
			statement.setAccumulated(accumulatedDaysPoints);
			statement.setAvailable(availablePoints);
			statement.setRedeemed(totalPointsSpent);
			statement.setExpired(expiredPoints);
			statement.setNote(msg);
			statement.setItems(logs);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return statement;
	}
}
