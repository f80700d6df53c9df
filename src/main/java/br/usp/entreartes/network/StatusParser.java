/*
 * Turns a webservice reply into a StatusInfo carrying its retorno code and mensagem text. It
 * returns null when the text cannot be parsed as a JSON object.
 */
package br.usp.entreartes.network;

import br.usp.entreartes.model.StatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

// Manipula o retorno típico do webservice
public class StatusParser {
  public StatusInfo parseResponse(String json) {
    StatusInfo info = null;

    try {
      JSONObject root = new JSONObject(json);
      // optInt gives 0 when retorno is absent or not numeric.
      int code = root.optInt("retorno");
      String message = root.optString("mensagem");

      info = new StatusInfo();
      info.setCode(code);
      info.setMessage(message);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return info;
  }

}
