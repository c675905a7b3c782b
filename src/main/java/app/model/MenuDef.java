/*
 * Immutable menu with an id, a name, an optional default layout id, and ordered lists of
 * categories and items, as built by ContentManifest.fromJson. Items carry their own
 * menuCategoryId; this class does not check those links against categories.
 */
package app.model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MenuDef {
   public final String id;
   public final String name;
   public final String defaultLayoutId;
   public final ArrayList<MenuCategoryDef> categories;
   public final ArrayList<MenuItemDef> items;

   public MenuDef(String id, String name, String defaultLayoutId, ArrayList<MenuCategoryDef> categories, ArrayList<MenuItemDef> items) {
      this.id = id;
      this.name = name;
      this.defaultLayoutId = defaultLayoutId;
      this.categories = categories;
      this.items = items;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof MenuDef)) {
            return false;
         }

         MenuDef that = (MenuDef)other;
         // id, name, categories and items are called directly, so they must be non-null; only
         // defaultLayoutId goes through the null-safe areEqual.
         if (!this.id.equals(that.id)) {
            return false;
         }
         if (!this.name.equals(that.name)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.defaultLayoutId, that.defaultLayoutId)) {
            return false;
         }
         // List equality is ordered, so the same categories or items in a different order make two
         // menus unequal.
         if (!this.categories.equals(that.categories)) {
            return false;
         }
         if (!this.items.equals(that.items)) {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // defaultLayoutId hashes as 0 when null; the other fields follow the same order as equals.
      int result = (this.id.hashCode() * 31 + this.name.hashCode()) * 31;
      int layoutHash;
      if (this.defaultLayoutId == null) {
         layoutHash = 0;
      } else {
         layoutHash = this.defaultLayoutId.hashCode();
      }

      return ((result + layoutHash) * 31 + this.categories.hashCode()) * 31 + this.items.hashCode();
   }

   public String toString() {
      return "MenuDef(id=" + this.id + ", name=" + this.name + ", defaultLayoutId=" + this.defaultLayoutId + ", categories=" + this.categories + ", items=" + this.items + ')';
   }
}
