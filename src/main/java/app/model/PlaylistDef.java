/*
 * Describes a playlist: its id, name, loop and shuffle flags, and its items as PlaylistItemDef
 * entries. equals, hashCode and toString cover all five fields.
 */
package app.model;

import java.util.ArrayList;

import app.common.Hashing;

public final class PlaylistDef {
    public final String id;
    /**
     * Items are kept in the order given; equals relies on ArrayList.equals, so two playlists with
     * the same items in a different order are not equal.
     */
    public final ArrayList<PlaylistItemDef> items;
    public final boolean loopEnabled;
    public final String name;
    public final boolean shuffleEnabled;

    public PlaylistDef(String id, String name, boolean loopEnabled, boolean shuffleEnabled, ArrayList<PlaylistItemDef> items) {
        this.id = id;
        this.name = name;
        this.loopEnabled = loopEnabled;
        this.shuffleEnabled = shuffleEnabled;
        this.items = items;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaylistDef)) {
            return false;
        }
        PlaylistDef playlistDef = (PlaylistDef) other;
        if (!this.id.equals(playlistDef.id) || !this.name.equals(playlistDef.name) || this.loopEnabled != playlistDef.loopEnabled || this.shuffleEnabled != playlistDef.shuffleEnabled || !this.items.equals(playlistDef.items)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The items hash, which depends on each item's hashCode and on their order, is added after
        // the id, name and flags are folded in.
        return this.items.hashCode() + ((((Hashing.combine(this.id.hashCode() * 31, 31, this.name) + (this.loopEnabled ? 1231 : 1237)) * 31) + (this.shuffleEnabled ? 1231 : 1237)) * 31);
    }

    public final String toString() {
        return "PlaylistDef(id=" + this.id + ", name=" + this.name + ", loopEnabled=" + this.loopEnabled + ", shuffleEnabled=" + this.shuffleEnabled + ", items=" + this.items + ")";
    }
}
