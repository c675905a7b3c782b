/*
 * Describes one playlist entry: its id, an itemType string, optional references to a media asset,
 * a layout or a menu, an optional duration, a sort position and a transition kept as a raw JSON
 * string. equals, hashCode and toString cover all eight fields. SortComparator mode 1 uses id to
 * break ties when ordering these items.
 */
package app.model;

import app.common.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class PlaylistItemDef {
    /**
     * A boxed Integer so that it can be null; hashCode adds 0 for it in that case.
     */
    public final Integer durationSeconds;
    public final String id;
    public final String itemType;
    public final String layoutId;
    public final String mediaAssetId;
    public final String menuId;
    public final int sortOrder;
    /**
     * Stored as unparsed text, and equality compares the string, so JSON that differs only in
     * whitespace or key order counts as different.
     */
    public final String transitionJson;

    public PlaylistItemDef(String id, String itemType, String mediaAssetId, String layoutId, String menuId, Integer durationSeconds, int sortOrder, String transitionJson) {
        this.id = id;
        this.itemType = itemType;
        this.mediaAssetId = mediaAssetId;
        this.layoutId = layoutId;
        this.menuId = menuId;
        this.durationSeconds = durationSeconds;
        this.sortOrder = sortOrder;
        this.transitionJson = transitionJson;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaylistItemDef)) {
            return false;
        }
        PlaylistItemDef playlistItemDef = (PlaylistItemDef) other;
        if (!Intrinsics.areEqual(this.id, playlistItemDef.id) || !Intrinsics.areEqual(this.itemType, playlistItemDef.itemType) || !Intrinsics.areEqual(this.mediaAssetId, playlistItemDef.mediaAssetId) || !Intrinsics.areEqual(this.layoutId, playlistItemDef.layoutId) || !Intrinsics.areEqual(this.menuId, playlistItemDef.menuId) || !Intrinsics.areEqual(this.durationSeconds, playlistItemDef.durationSeconds) || this.sortOrder != playlistItemDef.sortOrder || !Intrinsics.areEqual(this.transitionJson, playlistItemDef.transitionJson)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // id is hashed directly, while the five optional fields add 0 when null; the order matches
        // equals.
        int withType = Hashing.combine(this.id.hashCode() * 31, 31, this.itemType);
        String media = this.mediaAssetId;
        int withMedia = (withType + (media == null ? 0 : media.hashCode())) * 31;
        String layout = this.layoutId;
        int withLayout = (withMedia + (layout == null ? 0 : layout.hashCode())) * 31;
        String menu = this.menuId;
        int withMenu = (withLayout + (menu == null ? 0 : menu.hashCode())) * 31;
        Integer duration = this.durationSeconds;
        // sortOrder is added as a plain int after the duration.
        int withOrder = (((withMenu + (duration == null ? 0 : duration.hashCode())) * 31) + this.sortOrder) * 31;
        String transition = this.transitionJson;
        return withOrder + (transition != null ? transition.hashCode() : 0);
    }

    public final String toString() {
        return "PlaylistItemDef(id=" + this.id + ", itemType=" + this.itemType + ", mediaAssetId=" + this.mediaAssetId + ", layoutId=" + this.layoutId + ", menuId=" + this.menuId + ", durationSeconds=" + this.durationSeconds + ", sortOrder=" + this.sortOrder + ", transitionJson=" + this.transitionJson + ")";
    }
}
