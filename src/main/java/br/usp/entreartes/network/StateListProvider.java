/*
 * Supplies the acronyms of the 26 Brazilian states and the Distrito Federal from a JSON document
 * embedded in the code, with no network call. getStatesJson returns the document text, shaped like
 * a webservice reply with erro, mensagem, endereco, estados and cidades fields. getStateAcronyms
 * parses that text, walks the estados array and collects each entry's siglaEstado in array order.
 * JSON failures are printed, and whatever was collected before the failure is returned.
 */
package br.usp.entreartes.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lista fixa dos estados brasileiros em JSON
public class StateListProvider {
  /**
   * Returns the same text on every call. Each estados entry has codigoPais 1 and statusAindaValido
   * "S". Its codigoEstado is "1" followed by the acronym, e.g. "1AC", and its siglaNomeEstado is
   * acronym, " - ", name, e.g. "AC - Acre". Entries are ordered by state name, not by acronym, so
   * Amapá (AP) comes before Amazonas (AM) and Paraná (PR) before Pernambuco (PE). Only siglaEstado
   * is read by getStateAcronyms, so the other fields can differ without changing its result.
   */
  private String getStatesJson() {
    // The expression joins only string literals, so it is a compile-time constant and no
    // concatenation happens at run time. The \n and \t pieces are layout whitespace that the JSON
    // parser skips. At the top level, erro holds the string "false" rather than a JSON boolean,
    // and mensagem, endereco and cidades are JSON null. Any edit must keep the text valid JSON: a
    // syntax error makes the constructor in getStateAcronyms throw, and the method then returns an
    // empty list.
    return "{\n" +
        "\t\"erro\": \"false\",\n" +
        "\t\"mensagem\": null,\n" +
        "\t\"endereco\": null,\n" +
        "\t\"estados\": [{\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"AC\",\n" +
        "\t\t\"nomeEstado\": \"Acre\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"ACRE\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1AC\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"AC - Acre\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"AL\",\n" +
        "\t\t\"nomeEstado\": \"Alagoas\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"ALAGOAS\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1AL\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"AL - Alagoas\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"AP\",\n" +
        "\t\t\"nomeEstado\": \"Amapá\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"AMAPA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1AP\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"AP - Amapá\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"AM\",\n" +
        "\t\t\"nomeEstado\": \"Amazonas\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"AMAZONAS\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1AM\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"AM - Amazonas\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"BA\",\n" +
        "\t\t\"nomeEstado\": \"Bahia\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"BAHIA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1BA\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"BA - Bahia\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"CE\",\n" +
        "\t\t\"nomeEstado\": \"Ceará\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"CEARA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1CE\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"CE - Ceará\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"DF\",\n" +
        "\t\t\"nomeEstado\": \"Distrito Federal\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"DISTRITOFEDERAL\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1DF\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"DF - Distrito Federal\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"ES\",\n" +
        "\t\t\"nomeEstado\": \"Espírito Santo\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"ESPIRITOSANTO\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1ES\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"ES - Espírito Santo\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"GO\",\n" +
        "\t\t\"nomeEstado\": \"Goiás\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"GOIAS\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1GO\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"GO - Goiás\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"MA\",\n" +
        "\t\t\"nomeEstado\": \"Maranhão\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"MARANHAO\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1MA\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"MA - Maranhão\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"MT\",\n" +
        "\t\t\"nomeEstado\": \"Mato Grosso\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"MATOGROSSO\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1MT\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"MT - Mato Grosso\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"MS\",\n" +
        "\t\t\"nomeEstado\": \"Mato Grosso do Sul\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"MATOGROSSODOSUL\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1MS\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"MS - Mato Grosso do Sul\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"MG\",\n" +
        "\t\t\"nomeEstado\": \"Minas Gerais\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"MINASGERAIS\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1MG\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"MG - Minas Gerais\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"PA\",\n" +
        "\t\t\"nomeEstado\": \"Pará\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"PARA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1PA\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"PA - Pará\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"PB\",\n" +
        "\t\t\"nomeEstado\": \"Paraíba\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"PARAIBA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1PB\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"PB - Paraíba\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"PR\",\n" +
        "\t\t\"nomeEstado\": \"Paraná\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"PARANA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1PR\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"PR - Paraná\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"PE\",\n" +
        "\t\t\"nomeEstado\": \"Pernambuco\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"PERNAMBUCO\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1PE\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"PE - Pernambuco\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"PI\",\n" +
        "\t\t\"nomeEstado\": \"Piauí\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"PIAUI\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1PI\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"PI - Piauí\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"RJ\",\n" +
        "\t\t\"nomeEstado\": \"Rio de Janeiro\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"RIODEJANEIRO\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1RJ\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"RJ - Rio de Janeiro\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"RN\",\n" +
        "\t\t\"nomeEstado\": \"Rio Grande do Norte\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"RIOGRANDEDONORTE\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1RN\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"RN - Rio Grande do Norte\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"RS\",\n" +
        "\t\t\"nomeEstado\": \"Rio Grande do Sul\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"RIOGRANDEDOSUL\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1RS\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"RS - Rio Grande do Sul\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"RO\",\n" +
        "\t\t\"nomeEstado\": \"Rondônia\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"RONDONIA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1RO\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"RO - Rondônia\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"RR\",\n" +
        "\t\t\"nomeEstado\": \"Roraima\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"RORAIMA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1RR\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"RR - Roraima\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"SC\",\n" +
        "\t\t\"nomeEstado\": \"Santa Catarina\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"SANTACATARINA\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1SC\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"SC - Santa Catarina\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"SP\",\n" +
        "\t\t\"nomeEstado\": \"São Paulo\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"SAOPAULO\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1SP\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"SP - São Paulo\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"SE\",\n" +
        "\t\t\"nomeEstado\": \"Sergipe\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"SERGIPE\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1SE\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"SE - Sergipe\"\n" +
        "\t}, {\n" +
        "\t\t\"codigoPais\": 1,\n" +
        "\t\t\"siglaEstado\": \"TO\",\n" +
        "\t\t\"nomeEstado\": \"Tocantins\",\n" +
        "\t\t\"nomeEstadoNormatizado\": \"TOCANTINS\",\n" +
        "\t\t\"statusAindaValido\": \"S\",\n" +
        "\t\t\"codigoEstado\": \"1TO\",\n" +
        "\t\t\"chave\": \"codigoEstado\",\n" +
        "\t\t\"dataTypeChave\": \"String\",\n" +
        "\t\t\"timestamp\": null,\n" +
        "\t\t\"siglaNomeEstado\": \"TO - Tocantins\"\n" +
        "\t}],\n" +
        "\t\"cidades\": null\n" +
        "}";
  }

  /**
   * Returns 27 acronyms in the order of the embedded array, starting "AC", "AL", "AP", "AM", "BA"
   * and ending "SC", "SP", "SE", "TO". The result is not sorted by acronym. The JSON is reparsed
   * and a new list built on every call, so one caller's changes to its list do not reach another
   * caller.
   */
  public List<String> getStateAcronyms() {
    // Created before the try so it can still be returned when parsing throws partway.
    List<String> values = new ArrayList<>();

    try {
      // A syntax error in the embedded text throws here, before anything is added, leaving the
      // list empty.
      JSONObject root = new JSONObject(getStatesJson());
      boolean hasError = root.optBoolean("erro");
      String message = root.optString("mensagem");

      // Unlike the opt lookups, getJSONArray throws when estados is absent or not an array. A
      // renamed key therefore ends in the catch with an empty list.
      JSONArray array = root.getJSONArray("estados");

      // Adds one acronym per array element, so the result length equals the estados length: 27
      // here.
      for (int i = 0; i < array.length(); i++) {
        // getJSONObject throws if an element is not an object. The outcome is the same partial
        // list as a missing acronym.
        JSONObject category = array.getJSONObject(i);
        // getString throws if an entry lacks siglaEstado. Entries added before it stay in the
        // list, so a bad tenth entry would return only the first nine acronyms.
        values.add(category.getString("siglaEstado"));
      }

    } catch (JSONException e) {
      // Only the stack trace is printed. The caller's only sign of failure is a shorter or empty
      // list.
      e.printStackTrace();
    }

    // The returned list is never null, even when the catch ran.
    return values;
  }
}
