/*
 * Package-private static readers over org.json: each optional read checks isNull first, so a
 * present, non-null value goes through the opt getter unchanged.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Optional values read from the server's JSON: a missing key and JSON null both give null. */
final class JsonFields {
   private JsonFields() {
   }

   static String optStringOrNull(JSONObject json, String key) {
      return json.isNull(key) ? null : json.optString(key);
   }

   static Integer optIntOrNull(JSONObject json, String key) {
      // A value that is not a number still gives 0 from optInt, not null.
      return json.isNull(key) ? null : json.optInt(key);
   }

   static Long optLongOrNull(JSONObject json, String key) {
      return json.isNull(key) ? null : json.optLong(key);
   }

   /** The objects of an array; a missing array gives an empty list. */
   static ArrayList<JSONObject> objects(JSONObject json, String key) {
      ArrayList<JSONObject> list = new ArrayList<>();
      JSONArray array = json.optJSONArray(key);
      // Entries that are not objects are skipped, so the list can be shorter than the array.
      for (int i = 0; array != null && i < array.length(); i++) {
         JSONObject item = array.optJSONObject(i);
         if (item != null) {
            list.add(item);
         }
      }
      return list;
   }
}
