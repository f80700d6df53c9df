/*
 * Builds a list of Notice objects from a JSON text embedded in the code that holds seven city
 * entries. getLocations parses the text from getLocationsJson, walks the itens array and turns
 * each codloc and cidloc pair into a Notice, keeping array order. On a parse failure it returns
 * what was collected before the failure.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import br.usp.entreartes.model.Notice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListProvider {
  private String getLocationsJson() {
    return "{\n" +
        "\t\"itens\": [{\n" +
        "\t\t\"codloc\": \"20\",\n" +
        "\t\t\"cidloc\": \"Bauru\"\n" +
        "\t}, {\n" +
        "\t\t\"codloc\": \"70\",\n" +
        "\t\t\"cidloc\": \"Lorena\"\n" +
        "\t}, {\n" +
        "\t\t\"codloc\": \"30\",\n" +
        "\t\t\"cidloc\": \"Piracicaba\"\n" +
        "\t}, {\n" +
        "\t\t\"codloc\": \"40\",\n" +
        "\t\t\"cidloc\": \"Pirassununga\"\n" +
        "\t}, {\n" +
        "\t\t\"codloc\": \"60\",\n" +
        "\t\t\"cidloc\": \"Ribeirão Preto\"\n" +
        "\t}, {\n" +
        "\t\t\"codloc\": \"50\",\n" +
        "\t\t\"cidloc\": \"São Carlos\"\n" +
        "\t}, {\n" +
        "\t\t\"codloc\": \"10\",\n" +
        "\t\t\"cidloc\": \"São Paulo\"\n" +
        "\t}],\n" +
        "\t\"total\": 0,\n" +
        "\t\"retorno\": 0,\n" +
        "\t\"mensagem\": null\n" +
        "}";
  }

  /**
   * Each call reparses and builds a new list. For example, the first element is made from ("20",
   * "Bauru", true) and the last from ("10", "São Paulo", true). The list follows array order, not
   * code order.
   */
  public List<Notice> getLocations() {
    List<Notice> values = new ArrayList<>();

  try {
      JSONObject root = new JSONObject(getLocationsJson());
      JSONArray array = root.getJSONArray("itens");

      for (int i = 0; i < array.length(); i++) {
        JSONObject category = array.getJSONObject(i);
        // optString yields an empty string when a key is missing, so an incomplete entry still
        // produces a Notice.
        String code = category.optString("codloc");
        String city = category.optString("cidloc");

        Notice notice = new Notice(code, city, true);
        values.add(notice);
      }

    } catch (JSONException e) {
      // The stack trace is printed and the list built so far is returned. That list is empty if
      // the parse or the itens lookup failed.
      e.printStackTrace();
    }

    return values;
  }
}
