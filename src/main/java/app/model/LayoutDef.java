/*
 * Immutable definition of one layout canvas: its size, background, an optional default menu, a
 * restart interval and its ordered list of elements, as built by ContentManifest.fromJson.
 * Equality and hashing cover every field, and only backgroundAssetId and defaultMenuId may be
 * null.
 */
package app.model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutDef {
   public final String id;
   public final String name;
   public final int version;
   /**
    * fromJson fills 1920 and 1080 when the keys are absent; nothing here checks that the sizes are
    * positive.
    */
   public final int canvasWidth;
   public final int canvasHeight;
   public final String backgroundColor;
   public final String backgroundAssetId;
   public final String defaultMenuId;
   /**
    * 0 when the key is absent in fromJson; nothing in this class interprets the value.
    */
   public final int restartAfterSeconds;
   public final ArrayList<LayoutElementDef> elements;

   public LayoutDef(String id, String name, int version, int canvasWidth, int canvasHeight, String backgroundColor, String backgroundAssetId, String defaultMenuId, int restartAfterSeconds, ArrayList<LayoutElementDef> elements) {
      this.id = id;
      this.name = name;
      this.version = version;
      this.canvasWidth = canvasWidth;
      this.canvasHeight = canvasHeight;
      this.backgroundColor = backgroundColor;
      this.backgroundAssetId = backgroundAssetId;
      this.defaultMenuId = defaultMenuId;
      this.restartAfterSeconds = restartAfterSeconds;
      this.elements = elements;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof LayoutDef)) {
            return false;
         }

         LayoutDef that = (LayoutDef)other;
         // id, name, backgroundColor and elements are compared with their own equals, so they must
         // be non-null; fromJson's optString defaults and list building provide that for parsed
         // layouts.
         if (!this.id.equals(that.id)) {
            return false;
         }
         if (!this.name.equals(that.name)) {
            return false;
         }
         if (this.version != that.version) {
            return false;
         }
         if (this.canvasWidth != that.canvasWidth) {
            return false;
         }
         if (this.canvasHeight != that.canvasHeight) {
            return false;
         }
         if (!this.backgroundColor.equals(that.backgroundColor)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.backgroundAssetId, that.backgroundAssetId)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.defaultMenuId, that.defaultMenuId)) {
            return false;
         }
         if (this.restartAfterSeconds != that.restartAfterSeconds) {
            return false;
         }
         // ArrayList.equals compares elements in order using LayoutElementDef.equals, so
         // reordering the elements makes two layouts unequal, even if their zIndex values are the
         // same.
         if (!this.elements.equals(that.elements)) {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // The hash follows the field order of equals, with one multiply by 31 per field; the two
      // nullable ids hash as 0.
      int result = this.id.hashCode();
      result = result * 31 + this.name.hashCode();
      result = result * 31 + Integer.hashCode(this.version);
      result = result * 31 + Integer.hashCode(this.canvasWidth);
      result = result * 31 + Integer.hashCode(this.canvasHeight);
      result = result * 31 + this.backgroundColor.hashCode();
      result = result * 31 + (this.backgroundAssetId == null ? 0 : this.backgroundAssetId.hashCode());
      result = result * 31 + (this.defaultMenuId == null ? 0 : this.defaultMenuId.hashCode());
      result = result * 31 + Integer.hashCode(this.restartAfterSeconds);
      return result * 31 + this.elements.hashCode();
   }

   public String toString() {
      return "LayoutDef(id=" + this.id + ", name=" + this.name + ", version=" + this.version + ", canvasWidth=" + this.canvasWidth + ", canvasHeight=" + this.canvasHeight + ", backgroundColor=" + this.backgroundColor + ", backgroundAssetId=" + this.backgroundAssetId + ", defaultMenuId=" + this.defaultMenuId + ", restartAfterSeconds=" + this.restartAfterSeconds + ", elements=" + this.elements + ')';
   }
}
