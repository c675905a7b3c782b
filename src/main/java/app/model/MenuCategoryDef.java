/*
 * Immutable menu category with an id, a name and a sort order, built by ContentManifest.fromJson
 * from each menu's categories.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class MenuCategoryDef {
   public final String id;
   public final String name;
   public final int sortOrder;

   /**
    * sortOrder comes first in the parameter list although it is the last field; callers must pass
    * sortOrder, id, name in that order.
    */
   public MenuCategoryDef(int sortOrder, String id, String name) {
      this.id = id;
      this.name = name;
      this.sortOrder = sortOrder;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof MenuCategoryDef)) {
            return false;
         }

         MenuCategoryDef that = (MenuCategoryDef)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
         }
         if (this.sortOrder != that.sortOrder) {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // id and name are dereferenced, so both must be non-null; fromJson supplies "" for missing
      // keys.
      return (this.id.hashCode() * 31 + this.name.hashCode()) * 31 + Integer.hashCode(this.sortOrder);
   }

   public String toString() {
      return "MenuCategoryDef(id=" + this.id + ", name=" + this.name + ", sortOrder=" + this.sortOrder + ')';
   }
}
