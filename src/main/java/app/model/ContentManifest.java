/*
 * Turns the content manifest JSON into an immutable tree of typed definitions, keeping the source
 * object in raw. fromJson walks four arrays in turn: playlists with their items, menus with
 * categories, items and prices, layouts with elements, and finally assets. It builds each child
 * list before its parent, so every parent receives a finished list. Missing keys fall back to the
 * org.json opt defaults or to explicit defaults written inline. schedules and playlistSchedules
 * are not typed and stay as JSONObject lists, and equality and hashing compare every field,
 * including raw.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ContentManifest {
   /**
    * The whole input object as passed to fromJson, kept alongside the typed fields; equals and
    * hashCode include it, and hashCode dereferences it, so it must be non-null.
    */
   public final JSONObject raw;
   public final int schemaVersion;
   public final String appMinimumVersion;
   public final String contentLocale;
   public final String locationTimeZone;
   public final int priceDecimalPlaces;
   /**
    * playback and wall come from optJSONObject and are null when the key is missing or holds a
    * non-object; hashCode maps them to 0.
    */
   public final JSONObject playback;
   public final JSONObject wall;
   /**
    * Untyped schedule entries, taken directly from JsonFields.objects without building
    * definitions.
    */
   public final ArrayList<JSONObject> schedules;
   public final ArrayList<JSONObject> playlistSchedules;
   public final ArrayList<PlaylistDef> playlists;
   public final ArrayList<MenuDef> menus;
   public final ArrayList<LayoutDef> layouts;
   public final ArrayList<AssetDef> assets;

   public ContentManifest(JSONObject raw, int schemaVersion, String appMinimumVersion, String contentLocale, String locationTimeZone, int priceDecimalPlaces, JSONObject playback, JSONObject wall, ArrayList<JSONObject> schedules, ArrayList<JSONObject> playlistSchedules, ArrayList<PlaylistDef> playlists, ArrayList<MenuDef> menus, ArrayList<LayoutDef> layouts, ArrayList<AssetDef> assets) {
      this.raw = raw;
      this.schemaVersion = schemaVersion;
      this.appMinimumVersion = appMinimumVersion;
      this.contentLocale = contentLocale;
      this.locationTimeZone = locationTimeZone;
      this.priceDecimalPlaces = priceDecimalPlaces;
      this.playback = playback;
      this.wall = wall;
      this.schedules = schedules;
      this.playlistSchedules = playlistSchedules;
      this.playlists = playlists;
      this.menus = menus;
      this.layouts = layouts;
      this.assets = assets;
   }

   /** Builds the manifest and every definition in it; the JSON keys are the field names. */
   public static ContentManifest fromJson(JSONObject json) {
      ArrayList<PlaylistDef> playlists = new ArrayList<>();
      for (JSONObject p : JsonFields.objects(json, "playlists")) {
         ArrayList<PlaylistItemDef> items = new ArrayList<>();
         for (JSONObject i : JsonFields.objects(p, "items")) {
            // Optional references and the duration go through the OrNull helpers, while sortOrder
            // uses optInt and falls to 0 when absent, so items without an order all tie at 0.
            items.add(new PlaylistItemDef(i.optString("id"), i.optString("itemType"), JsonFields.optStringOrNull(i, "mediaAssetId"), JsonFields.optStringOrNull(i, "layoutId"), JsonFields.optStringOrNull(i, "menuId"), JsonFields.optIntOrNull(i, "durationSeconds"), i.optInt("sortOrder"), JsonFields.optStringOrNull(i, "transitionJson")));
         }
         // loopEnabled defaults to true and shuffleEnabled to false, so a playlist missing both
         // keys repeats and does not shuffle.
         playlists.add(new PlaylistDef(p.optString("id"), p.optString("name"), p.optBoolean("loopEnabled", true), p.optBoolean("shuffleEnabled"), items));
      }
      ArrayList<MenuDef> menus = new ArrayList<>();
      for (JSONObject m : JsonFields.objects(json, "menus")) {
         ArrayList<MenuCategoryDef> categories = new ArrayList<>();
         for (JSONObject c : JsonFields.objects(m, "categories")) {
            // MenuCategoryDef's constructor takes sortOrder first, then id and name; keep that
            // order when editing this call.
            categories.add(new MenuCategoryDef(c.optInt("sortOrder"), c.optString("id"), c.optString("name")));
         }
         ArrayList<MenuItemDef> items = new ArrayList<>();
         for (JSONObject i : JsonFields.objects(m, "items")) {
            ArrayList<PriceDef> prices = new ArrayList<>();
            for (JSONObject p : JsonFields.objects(i, "prices")) {
               // A missing price is 0.0, variantKey becomes "Default" and isAvailable true; for
               // example {"currencyCode":"EUR"} yields price 0.0, variant "Default", sortOrder 0,
               // priceMode "" and available.
               prices.add(new PriceDef(p.optDouble("price", 0.0), p.optString("currencyCode"), JsonFields.optStringOrNull(p, "currencySymbol"), p.optString("variantKey", "Default"), JsonFields.optStringOrNull(p, "variantName"), p.optInt("sortOrder"), p.optString("priceMode"), p.optBoolean("isAvailable", true), JsonFields.optStringOrNull(p, "soldOutMessage"), p.optJSONObject("currentPromotion")));
            }
            // Items count as shown unless told otherwise: isAvailable, isVisible and shouldRender
            // default to true and soldOut to false.
            items.add(new MenuItemDef(i.optString("id"), JsonFields.optStringOrNull(i, "menuCategoryId"), i.optString("name"), JsonFields.optStringOrNull(i, "description"), JsonFields.optStringOrNull(i, "imageAssetId"), i.optInt("sortOrder"), i.optBoolean("isAvailable", true), i.optBoolean("isVisible", true), i.optBoolean("shouldRender", true), i.optBoolean("soldOut"), JsonFields.optStringOrNull(i, "availabilityLabel"), JsonFields.optStringOrNull(i, "soldOutMessage"), prices, i.optJSONObject("currentPromotion")));
         }
         menus.add(new MenuDef(m.optString("id"), m.optString("name"), JsonFields.optStringOrNull(m, "defaultLayoutId"), categories, items));
      }
      ArrayList<LayoutDef> layouts = new ArrayList<>();
      for (JSONObject l : JsonFields.objects(json, "layouts")) {
         ArrayList<LayoutElementDef> elements = new ArrayList<>();
         for (JSONObject e : JsonFields.objects(l, "elements")) {
            elements.add(new LayoutElementDef(e.optString("id"), e.optString("elementType"), e.optDouble("positionX", 0.0), e.optDouble("positionY", 0.0), e.optDouble("width", 0.0), e.optDouble("height", 0.0), e.optDouble("rotation", 0.0), e.optDouble("opacity", 1.0), e.optInt("zIndex"), JsonFields.optStringOrNull(e, "mediaAssetId"), JsonFields.optStringOrNull(e, "parentElementId"), JsonFields.optStringOrNull(e, "textContent"), JsonFields.optStringOrNull(e, "styleJson"), JsonFields.optStringOrNull(e, "dataBindingJson"), JsonFields.optStringOrNull(e, "animationJson"), JsonFields.optStringOrNull(e, "playbackJson"), e.optBoolean("isVisible", true)));
         }
         // A layout without size or colour gets a 1920x1080 canvas with background "#000000";
         // version and restartAfterSeconds default to 0.
         layouts.add(new LayoutDef(l.optString("id"), l.optString("name"), l.optInt("version"), l.optInt("canvasWidth", 1920), l.optInt("canvasHeight", 1080), l.optString("backgroundColor", "#000000"), JsonFields.optStringOrNull(l, "backgroundAssetId"), JsonFields.optStringOrNull(l, "defaultMenuId"), l.optInt("restartAfterSeconds"), elements));
      }
      ArrayList<AssetDef> assets = new ArrayList<>();
      for (JSONObject a : JsonFields.objects(json, "assets")) {
         // fileSizeBytes reads 0 when absent because it uses optLong, while durationMs goes
         // through the nullable helper.
         assets.add(new AssetDef(a.optString("id"), a.optString("assetType"), a.optString("mimeType"), JsonFields.optStringOrNull(a, "sha256Hex"), a.optLong("fileSizeBytes"), JsonFields.optLongOrNull(a, "durationMs"), a.optString("downloadUrl")));
      }
      // Top-level defaults are schemaVersion 1, priceDecimalPlaces 2 and contentLocale "" via
      // optString; the typed lists are passed in the order built above, and json itself becomes
      // raw.
      return new ContentManifest(json, json.optInt("schemaVersion", 1), JsonFields.optStringOrNull(json, "appMinimumVersion"), json.optString("contentLocale"), JsonFields.optStringOrNull(json, "locationTimeZone"), json.optInt("priceDecimalPlaces", 2), json.optJSONObject("playback"), json.optJSONObject("wall"), JsonFields.objects(json, "schedules"), JsonFields.objects(json, "playlistSchedules"), playlists, menus, layouts, assets);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ContentManifest) {
            ContentManifest that = (ContentManifest)other;
            // Fields are checked in declaration order and the chain stops at the first mismatch;
            // list fields compare element by element in order, so the same menus in another order
            // make the manifests unequal.
            if (Intrinsics.areEqual(this.raw, that.raw) && this.schemaVersion == that.schemaVersion && Intrinsics.areEqual(this.appMinimumVersion, that.appMinimumVersion) && Intrinsics.areEqual(this.contentLocale, that.contentLocale) && Intrinsics.areEqual(this.locationTimeZone, that.locationTimeZone) && this.priceDecimalPlaces == that.priceDecimalPlaces && Intrinsics.areEqual(this.playback, that.playback) && Intrinsics.areEqual(this.wall, that.wall) && Intrinsics.areEqual(this.schedules, that.schedules) && Intrinsics.areEqual(this.playlistSchedules, that.playlistSchedules) && Intrinsics.areEqual(this.playlists, that.playlists) && Intrinsics.areEqual(this.menus, that.menus) && Intrinsics.areEqual(this.layouts, that.layouts) && Intrinsics.areEqual(this.assets, that.assets)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // raw and contentLocale are dereferenced directly, and schedules through assets are
      // ArrayLists; only appMinimumVersion, locationTimeZone, playback and wall are null-checked
      // and hash as 0.
      var result = this.raw.hashCode();
      result = result * 31 + Integer.hashCode(this.schemaVersion);
      int wallHash = 0;
      int minVersionHash;
      if (this.appMinimumVersion == null) {
         minVersionHash = 0;
      } else {
         minVersionHash = this.appMinimumVersion.hashCode();
      }

      // The trailing *31 is the multiply step for locationTimeZone, whose hash is added on the
      // next statement once its null case is settled.
      result = ((result * 31 + minVersionHash) * 31 + this.contentLocale.hashCode()) * 31;
      int timeZoneHash;
      if (this.locationTimeZone == null) {
         timeZoneHash = 0;
      } else {
         timeZoneHash = this.locationTimeZone.hashCode();
      }

      result = ((result + timeZoneHash) * 31 + Integer.hashCode(this.priceDecimalPlaces)) * 31;
      int playbackHash;
      if (this.playback == null) {
         playbackHash = 0;
      } else {
         playbackHash = this.playback.hashCode();
      }

      result = (result + playbackHash) * 31;
      if (this.wall != null) {
         wallHash = this.wall.hashCode();
      }

      result = (result + wallHash) * 31 + this.schedules.hashCode();
      result = result * 31 + this.playlistSchedules.hashCode();
      result = result * 31 + this.playlists.hashCode();
      result = result * 31 + this.menus.hashCode();
      result = result * 31 + this.layouts.hashCode();
      return result * 31 + this.assets.hashCode();
   }

   @Override
   public String toString() {
      return "ContentManifest(raw=" + this.raw + ", schemaVersion=" + this.schemaVersion + ", appMinimumVersion=" + this.appMinimumVersion + ", contentLocale=" + this.contentLocale + ", locationTimeZone=" + this.locationTimeZone + ", priceDecimalPlaces=" + this.priceDecimalPlaces + ", playback=" + this.playback + ", wall=" + this.wall + ", schedules=" + this.schedules + ", playlistSchedules=" + this.playlistSchedules + ", playlists=" + this.playlists + ", menus=" + this.menus + ", layouts=" + this.layouts + ", assets=" + this.assets + ')';
   }
}
