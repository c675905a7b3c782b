/*
 * Immutable definition of one element placed on a layout: its type, position, size, rotation,
 * opacity and stacking value, optional links to a media asset and a parent element, text, and four
 * JSON configuration blobs kept as strings. Floating-point fields compare with Double.compare and
 * hash with Double.hashCode, so equals and hashCode agree on edge values. ContentManifest.fromJson
 * builds these from each layout's elements array.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutElementDef {
   public final String id;
   public final String elementType;
   /**
    * Geometry fields default to 0.0 in fromJson when absent, so an element without a size has zero
    * width and height.
    */
   public final double positionX;
   public final double positionY;
   public final double width;
   public final double height;
   public final double rotation;
   /**
    * Defaults to 1.0 in fromJson rather than 0.0, so a missing opacity leaves the value at 1.0.
    */
   public final double opacity;
   /**
    * 0 when absent, so elements without a zIndex all share 0.
    */
   public final int zIndex;
   public final String mediaAssetId;
   /**
    * Only stored; nothing here checks that the parent id exists in the same layout.
    */
   public final String parentElementId;
   public final String textContent;
   /**
    * styleJson, dataBindingJson, animationJson and playbackJson stay as raw strings and may be
    * null; equals compares them as text, so the same JSON with different spacing counts as
    * different.
    */
   public final String styleJson;
   public final String dataBindingJson;
   public final String animationJson;
   public final String playbackJson;
   public final boolean isVisible;

   public LayoutElementDef(String id, String elementType, double positionX, double positionY, double width, double height, double rotation, double opacity, int zIndex, String mediaAssetId, String parentElementId, String textContent, String styleJson, String dataBindingJson, String animationJson, String playbackJson, boolean isVisible) {
      this.id = id;
      this.elementType = elementType;
      this.positionX = positionX;
      this.positionY = positionY;
      this.width = width;
      this.height = height;
      this.rotation = rotation;
      this.opacity = opacity;
      this.zIndex = zIndex;
      this.mediaAssetId = mediaAssetId;
      this.parentElementId = parentElementId;
      this.textContent = textContent;
      this.styleJson = styleJson;
      this.dataBindingJson = dataBindingJson;
      this.animationJson = animationJson;
      this.playbackJson = playbackJson;
      this.isVisible = isVisible;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LayoutElementDef)) {
         return false;
      } else {
         LayoutElementDef that = (LayoutElementDef)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.elementType, that.elementType)) {
            return false;
         } else if (Double.compare(this.positionX, that.positionX) != 0) {
            return false;
         } else if (Double.compare(this.positionY, that.positionY) != 0) {
            return false;
         } else if (Double.compare(this.width, that.width) != 0) {
            return false;
         } else if (Double.compare(this.height, that.height) != 0) {
            return false;
         } else if (Double.compare(this.rotation, that.rotation) != 0) {
            return false;
         } else if (Double.compare(this.opacity, that.opacity) != 0) {
            return false;
         } else if (this.zIndex != that.zIndex) {
            return false;
         } else if (!Intrinsics.areEqual(this.mediaAssetId, that.mediaAssetId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.parentElementId, that.parentElementId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.textContent, that.textContent)) {
            return false;
         } else if (!Intrinsics.areEqual(this.styleJson, that.styleJson)) {
            return false;
         } else if (!Intrinsics.areEqual(this.dataBindingJson, that.dataBindingJson)) {
            return false;
         } else if (!Intrinsics.areEqual(this.animationJson, that.animationJson)) {
            return false;
         } else if (!Intrinsics.areEqual(this.playbackJson, that.playbackJson)) {
            return false;
         } else {
            return this.isVisible == that.isVisible;
         }
      }
   }

   @Override
   public int hashCode() {
      // id and elementType are dereferenced and must be non-null; the seven optional strings hash
      // as 0 when null.
      var result = this.id.hashCode();
      result = result * 31 + this.elementType.hashCode();
      result = result * 31 + Double.hashCode(this.positionX);
      result = result * 31 + Double.hashCode(this.positionY);
      result = result * 31 + Double.hashCode(this.width);
      result = result * 31 + Double.hashCode(this.height);
      result = result * 31 + Double.hashCode(this.rotation);
      result = result * 31 + Double.hashCode(this.opacity);
      result = result * 31 + Integer.hashCode(this.zIndex);
      result = result * 31 + (this.mediaAssetId == null ? 0 : this.mediaAssetId.hashCode());
      result = result * 31 + (this.parentElementId == null ? 0 : this.parentElementId.hashCode());
      result = result * 31 + (this.textContent == null ? 0 : this.textContent.hashCode());
      result = result * 31 + (this.styleJson == null ? 0 : this.styleJson.hashCode());
      result = result * 31 + (this.dataBindingJson == null ? 0 : this.dataBindingJson.hashCode());
      result = result * 31 + (this.animationJson == null ? 0 : this.animationJson.hashCode());
      result = result * 31 + (this.playbackJson == null ? 0 : this.playbackJson.hashCode());
      // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
      return result * 31 + (this.isVisible ? 1231 : 1237);
   }

   @Override
   public String toString() {
      // The labels x and y stand for positionX and positionY; the other labels match the field
      // names.
      return "LayoutElementDef(id="
         + this.id
         + ", elementType="
         + this.elementType
         + ", x="
         + this.positionX
         + ", y="
         + this.positionY
         + ", width="
         + this.width
         + ", height="
         + this.height
         + ", rotation="
         + this.rotation
         + ", opacity="
         + this.opacity
         + ", zIndex="
         + this.zIndex
         + ", mediaAssetId="
         + this.mediaAssetId
         + ", parentElementId="
         + this.parentElementId
         + ", textContent="
         + this.textContent
         + ", styleJson="
         + this.styleJson
         + ", dataBindingJson="
         + this.dataBindingJson
         + ", animationJson="
         + this.animationJson
         + ", playbackJson="
         + this.playbackJson
         + ", isVisible="
         + this.isVisible
         + ')';
   }
}
