package app.model;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parsed manifest kept alongside the JSON it came from. The list fields are raw ArrayLists,
 * compared element by element in order, so a reordered list makes two manifests unequal.
 */
public final class ContentManifest {
   public final JSONObject raw;
   public final int schemaVersion;
   public final String appMinimumVersion;
   public final String contentLocale;
   public final String locationTimeZone;
   public final int priceDecimalPlaces;
   public final JSONObject playback;
   public final JSONObject wall;
   public final ArrayList schedules;
   public final ArrayList playlistSchedules;
   public final ArrayList playlists;
   public final ArrayList menus;
   public final ArrayList layouts;
   public final ArrayList assets;

   public ContentManifest(JSONObject raw, int schemaVersion, String appMinimumVersion, String contentLocale, String locationTimeZone, int priceDecimalPlaces, JSONObject playback, JSONObject wall, ArrayList schedules, ArrayList playlistSchedules, ArrayList playlists, ArrayList menus, ArrayList layouts, ArrayList assets) {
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

   /**
    * org.json's JSONObject does not override equals, so raw, playback and wall match only when
    * both sides hold the same object. Two separately parsed copies of identical JSON are therefore
    * unequal.
    */
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ContentManifest) {
            ContentManifest that = (ContentManifest)other;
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
      // raw, contentLocale and all six lists must be non-null here. appMinimumVersion,
      // locationTimeZone, playback and wall may be null and count as 0.
      var result = this.raw.hashCode();
      result = result * 31 + Integer.hashCode(this.schemaVersion);
      // Starts at 0 and is overwritten only when wall is non-null, matching the null handling of
      // the other optional fields.
      int wallHash = 0;
      int minVersionHash;
      if (this.appMinimumVersion == null) {
         minVersionHash = 0;
      } else {
         minVersionHash = this.appMinimumVersion.hashCode();
      }

      // The trailing multiply by 31 is the step for the next field. The time zone hash is added to
      // it on the following statement, so the fold order still matches field order.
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
