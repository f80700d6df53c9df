/*
 * All preferences live in one private SharedPreferences file. A numbered slot is stored under the
 * key "slot" plus its number, and each filter list is stored as a JSON array under its own key.
 * Every write uses apply, so a save returns before the data reaches disk. The loaders return null
 * both when nothing was saved and when the stored JSON cannot be read, so callers cannot tell
 * those two cases apart. toFormBody builds a URL-encoded form body from name/value pairs.
 */
package br.usp.entreartes.network;

import android.content.Context;
import android.content.SharedPreferences;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Category;
import br.usp.entreartes.model.Notice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dates in the "dd/MM/yyyy" form the server uses, form encoding, and the saved preferences:
 * numbered slots (0 logged in "True"/"False", 1-2 user data, 3 token, 4 sort code, 5 date preset,
 * 6 start date, 7 end date) plus the category and place filters as JSON text.
 */
public class DateUtils {

    /**
     * Renaming this file makes every preference saved earlier unreachable.
     */
    private static final String PREFERENCES = "entreartes_preferences";
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A null date formats to the empty string.
     */
    public static String formatDate(Calendar date) {
        if (date == null) {
            return "";
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, so no
        // instance is shared between threads.
        return new SimpleDateFormat(DATE_FORMAT).format(date.getTime());
    }

    /**
     * Returns null for a missing or unparseable text, e.g. the empty end date of a permanent event.
     */
    public static Calendar parseDate(String text, String pattern) {
        // Text made only of whitespace counts as missing. Trimming before the parse keeps
        // surrounding spaces from causing a ParseException.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar date = Calendar.getInstance();
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing: day 32 of January parses as 1 February. Only text that does not fit the
            // pattern gives null.
            date.setTime(new SimpleDateFormat(pattern).parse(text.trim()));
            return date;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toFormBody(List<? extends NameValuePair> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                // A separator goes only between pairs. The pairs a=1 and b="x y" give "a=1&b=x+y",
                // because URLEncoder turns a space into '+'.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                // A null value is sent as an empty value, for example "token=".
                body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch should not be reached.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    public static void savePreference(Context context, int slot, String value) {
        // Slot 3, for example, is stored under the key "slot3".
        preferences(context).edit().putString("slot" + slot, value).apply();
    }

    /**
     * Null for a slot never saved.
     */
    public static String loadPreference(Context context, int slot) {
        return preferences(context).getString("slot" + slot, null);
    }

    public static void saveCategories(Context context, List<Category> categories) {
        JSONArray array = new JSONArray();
        try {
            for (Category category : categories) {
                array.put(new JSONObject().put("id", category.getId())
                        .put("name", category.getName()).put("selected", category.isSelected()));
            }
        } catch (JSONException e) {
            // If a put fails, the entries added so far stay in the array, and that partial array
            // is still saved below.
            e.printStackTrace();
        }
        preferences(context).edit().putString("categories", array.toString()).apply();
    }

    /**
     * Null when nothing was saved yet.
     */
    public static ArrayList<Category> loadCategories(Context context) {
        String json = preferences(context).getString("categories", null);
        if (json == null) {
            return null;
        }
        ArrayList<Category> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                categories.add(new Category(item.getString("id"), item.getString("name"),
                        item.getBoolean("selected")));
            }
        } catch (JSONException e) {
            // One malformed entry discards the whole list and returns null, the same result as
            // nothing saved.
            return null;
        }
        return categories;
    }

    public static void saveInterests(Context context, List<Notice> interests) {
        JSONArray array = new JSONArray();
        try {
            for (Notice interest : interests) {
                // Stores the Notice's code under "title", its name under "message" and its
                // selected flag under "read". loadInterests passes them back to the Notice
                // constructor in that order, so the two methods must change together.
                array.put(new JSONObject().put("title", interest.getCode())
                        .put("message", interest.getName()).put("read", interest.isSelected()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        preferences(context).edit().putString("interests", array.toString()).apply();
    }

    /**
     * Null when nothing was saved yet.
     */
    public static ArrayList<Notice> loadInterests(Context context) {
        String json = preferences(context).getString("interests", null);
        if (json == null) {
            return null;
        }
        ArrayList<Notice> interests = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                interests.add(new Notice(item.getString("title"), item.getString("message"),
                        item.getBoolean("read")));
            }
        } catch (JSONException e) {
            return null;
        }
        return interests;
    }

    /**
     * The session's defaults before the saved slots are read: sorted by date, the week window
     * from today.
     */
    public static void saveDefaults(AppState session) {
        // Sort code "D" and preset 1 are applied here; the saved slots may replace them
        // afterwards.
        session.setFilterText("D");
        session.setDatePreset(1);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Both Calendars hold the current time, so the end date falls seven days later at the same
        // time of day. DAY_OF_YEAR carries over month and year ends, so 28 December plus 7 days
        // gives 4 January of the next year.
        end.add(Calendar.DAY_OF_YEAR, 7);
        session.setStartDate(start);
        session.setEndDate(end);
    }
}
