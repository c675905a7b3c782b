/*
 * ContentSession decides what a display plays from a ContentManifest, either a playlist item or a
 * menu's layout, and drives a LayoutRenderer host to show it. load picks the source in this order:
 * a manual override, then the schedule under the manifest's precedence policy, then the requested
 * playlist, then a menu. That choice ends in selectLayout or in startPlaylistItem and applyItem,
 * which start the host. For a synchronized wall, the flow is getPlaybackState, then startTimer,
 * then scheduleNextAdvance: the first resolves a scene key to a timeline position and prepares it,
 * the second starts the clock, and the third posts the next advance on the main handler. The
 * generation counter is shared state: load, invalidate, stop and a pending-manifest swap increment
 * it, and deferred actions are built with the value read when they were created. applyUpdate
 * patches live menu views in place, and only when nothing structural differs between the old and
 * new manifest.
 */
package app.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.AssetDef;
import app.model.ContentManifest;
import app.model.LayoutDef;
import app.model.MenuDef;
import app.model.MenuItemDef;
import app.model.PlaylistDef;
import app.model.PlaylistItemDef;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.Pair;

public final class ContentSession {

    /**
     * Renderer that this session drives; the session writes its clock fields directly and calls
     * start, reset, suspend, resume, pauseAll and seekTo on it.
     */
    public final LayoutRenderer host;
    /**
     * Bound to the main looper, so pendingTask always runs on the UI thread; every method that
     * replaces pendingTask first removes the previous one from this handler.
     */
    public final Handler mainHandler;

    public ContentManifest manifest;
    /**
     * Records which source load chose, in the form "playlist:<id>", "menu:<id>" (the id may be
     * empty) or "layout:first".
     */
    public String sourceKey;
    public String layoutId;
    /**
     * Version of the layout that was started; applyUpdate refuses an in-place update unless the
     * incoming layout carries this same version.
     */
    public Integer layoutVersion;
    public String menuId;
    public String mediaId;
    public String itemId;
    /**
     * Incremented by load, invalidate, stop and the pending-manifest swap in getPlaybackState, so
     * actions created earlier hold an older value than this field.
     */
    public long generation;
    /**
     * Set by getPlaybackState and startTimer; scheduleNextAdvance and elapsedPlaybackMs do nothing
     * or return 0 while it is false.
     */
    public boolean active;
    public String sceneKey;
    /**
     * Playlist position, in ms, that the wall clock reaches at deadlineMs.
     */
    public long basePositionMs;
    /**
     * Elapsed-realtime instant set by startTimer as now plus the requested duration; 0 means the
     * timer has not been started since the last stop.
     */
    public long deadlineMs;
    public Runnable pendingTask;
    /**
     * A manifest waiting to be swapped in at the start of the next getPlaybackState call, which
     * also bumps generation and clears the timeline state.
     */
    public ContentManifest pendingManifest;
    public String pendingKey;

    /**
     * Scene, item and position signature from the last prepare; when it changes, the freeze and
     * seek state below starts over.
     */
    public String lastSignature;
    public boolean positionApplied;
    /**
     * Once the host first reports ready, the buffer and position are latched into the two frozen
     * fields and reported from then on.
     */
    public boolean frozen;
    public long frozenDurationMs;
    public long frozenPositionMs;
    public long lastUpdateMs;

    /**
     * While set, getPlaybackState returns an all-zero result; load and stop clear it.
     */
    public boolean closed;

    public ContentSession(LayoutRenderer host) {
        this.host = host;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Resets clock and session state, cancels any scheduled advance, then picks one source and
     * starts it; each branch sets sourceKey and returns.
     */
    public final void load(ContentManifest manifest) {
        // Bumping generation first means any action built before this load carries an older token.
        generation++;
        active = false;
        sceneKey = null;
        host.clockRunning = false;
        host.clockOffset = 0;
        host.clockBase = 0;
        host.lastTimeMs = 0;
        pendingManifest = null;
        closed = false;
        host.suspended = false;
        this.manifest = manifest;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
        JSONObject playback = manifest.playback;
        boolean manual = playback != null && playback.optBoolean("isManualOverride", false);
        String playbackKind = playback != null ? playback.optString("playbackKind", "Menu") : null;
        // optString with a fallback returns the fallback when the key is missing, so playbackKind
        // defaults to "Menu".
        if (playbackKind == null) playbackKind = "Menu";
        List<PlaylistDef> playlists = manifest.playlists;

        // Manual override: the requested playlist wins if it exists and has playable items;
        // otherwise control falls through to the menu request below, not to the schedule.
        if (manual) {
            if (playbackKind.equalsIgnoreCase("Playlist")) {
                String requestedPlaylistId = playback != null ? playback.optString("currentPlaylistId") : null;
                String requestedItemId = playback != null ? playback.optString("currentPlaylistItemId") : null;
                PlaylistDef playlist = null;
                for (PlaylistDef p : playlists) {
                    // optString without a fallback yields an empty string for a missing key, which
                    // matches no playlist id, so that case falls through to the menu.
                    if (p.id.equalsIgnoreCase(requestedPlaylistId)) {
                        playlist = p;
                        break;
                    }
                }
                if (playlist != null && !playlist.items.isEmpty()) {
                    List<PlaylistItemDef> playableItems = filterPlayableItems(manifest, playlist);
                    if (!playableItems.isEmpty()) {
                        int index = -1;
                        for (int i = 0; i < playableItems.size(); i++) {
                            if (playableItems.get(i).id.equalsIgnoreCase(requestedItemId)) {
                                index = i;
                                break;
                            }
                        }
                        // An unknown or missing item id starts at the first playable item; for
                        // example, requesting "i9" in a playlist of i1, i2 starts i1.
                        if (index < 0) index = 0;
                        sourceKey = "playlist:" + playlist.id;
                        startPlaylistItem(manifest, playlist, index, false, null);
                        return;
                    }
                }
            }
            // A blank or missing currentMenuId leaves menuId null, so sourceKey becomes "menu:"
            // and selectLayout falls back to the first menu.
            String menuId = null;
            if (playback != null) {
                String scheduledMenuId = playback.optString("currentMenuId");
                if (scheduledMenuId != null && !StringsKt.isBlank(scheduledMenuId)) menuId = scheduledMenuId;
            }
            sourceKey = "menu:" + (menuId == null ? "" : menuId);
            selectLayout(manifest, menuId);
            return;
        }

        String scheduledPlaylistId = ScheduleUtils.findPlaylistId(manifest);
        String scheduledMenuId = ScheduleUtils.findMenuId(manifest);
        JSONObject raw = manifest.raw;
        JSONObject policy = raw.optJSONObject("playbackPolicy");
        String precedence = policy != null ? policy.optString("schedulePrecedence", "PlaylistOverMenu") : null;
        if (precedence == null) precedence = "PlaylistOverMenu";
        // Any policy value other than "PlaylistOverMenu" (compared case-insensitively) lets a
        // scheduled menu win when both a playlist and a menu are scheduled.
        boolean playlistPrecedence = precedence.equalsIgnoreCase("PlaylistOverMenu");

        // Example: with a playlist and a menu both scheduled and the precedence
        // "MenuOverPlaylist", this test fails and the menu branch below runs.
        if (scheduledPlaylistId != null && (scheduledMenuId == null || playlistPrecedence)) {
            PlaylistDef playlist = null;
            for (PlaylistDef p : playlists) {
                if (p.id.equalsIgnoreCase(scheduledPlaylistId)) {
                    playlist = p;
                    break;
                }
            }
            // A scheduled playlist that is unknown or has no playable items falls through to the
            // scheduled menu, or further down if no menu is scheduled.
            if (playlist != null && !filterPlayableItems(manifest, playlist).isEmpty()) {
                sourceKey = "playlist:" + playlist.id;
                startPlaylistItem(manifest, playlist, 0, false, null);
                return;
            }
        }

        if (scheduledMenuId != null) {
            sourceKey = "menu:" + scheduledMenuId;
            selectLayout(manifest, scheduledMenuId);
            return;
        }

        // Nothing scheduled: honour a non-manual request for a playlist in the same way as the
        // manual branch, starting at the requested item or the first one.
        if (playbackKind.equalsIgnoreCase("Playlist")) {
            String requestedPlaylistId = playback != null ? playback.optString("currentPlaylistId") : null;
            String requestedItemId = playback != null ? playback.optString("currentPlaylistItemId") : null;
            PlaylistDef playlist = null;
            for (PlaylistDef p : playlists) {
                if (p.id.equalsIgnoreCase(requestedPlaylistId)) {
                    playlist = p;
                    break;
                }
            }
            List<PlaylistItemDef> playableItems = playlist != null ? filterPlayableItems(manifest, playlist) : null;
            if (playableItems == null) playableItems = java.util.Collections.emptyList();
            if (playlist != null && !playableItems.isEmpty()) {
                int index = -1;
                for (int i = 0; i < playableItems.size(); i++) {
                    if (playableItems.get(i).id.equalsIgnoreCase(requestedItemId)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) index = 0;
                sourceKey = "playlist:" + playlist.id;
                startPlaylistItem(manifest, playlist, index, false, null);
                return;
            }
        }

        // Final fallback: the requested menu, then the first menu; with no menus at all,
        // selectLayout(null) shows the first layout.
        String requestedMenuId = null;
        if (playback != null) {
            String scheduledMenuId2 = playback.optString("currentMenuId");
            if (scheduledMenuId2 != null && !StringsKt.isBlank(scheduledMenuId2)) requestedMenuId = scheduledMenuId2;
        }
        if (requestedMenuId == null) {
            MenuDef firstMenu = (MenuDef) CollectionsKt.firstOrNull(manifest.menus);
            if (firstMenu != null) requestedMenuId = firstMenu.id;
        }
        sourceKey = requestedMenuId != null ? "menu:" + requestedMenuId : "layout:first";
        selectLayout(manifest, requestedMenuId);
    }

    /**
     * Returns true when the incoming manifest can replace the current one without restarting
     * playback, refreshing live price, item and grid views from it; every false return happens
     * before any state changes.
     */
    public final boolean applyUpdate(ContentManifest incoming) {
        if (this.manifest == null || layoutId == null) return false;
        LayoutDef currentLayout = null;
        for (LayoutDef l : manifest.layouts) {
            if (l.id.equalsIgnoreCase(layoutId)) {
                currentLayout = l;
                break;
            }
        }
        if (currentLayout == null) return false;
        LayoutDef nextLayout = null;
        for (LayoutDef l : incoming.layouts) {
            if (l.id.equalsIgnoreCase(layoutId)) {
                nextLayout = l;
                break;
            }
        }
        // The layout currently shown must exist in the incoming manifest under the same id and
        // compare equal by LayoutDef.equals.
        if (nextLayout == null || !currentLayout.equals(nextLayout)) return false;
        if (layoutVersion == null || layoutVersion != nextLayout.version) return false;
        // The playback block, wall geometry and schedule selection are each reduced to a
        // normalized key; any difference forces a full reload instead.
        if (!Intrinsics.areEqual(playbackStateKey(manifest.playback), playbackStateKey(incoming.playback))) return false;
        if (!Intrinsics.areEqual(canvasSignature(manifest.wall), canvasSignature(incoming.wall))) return false;
        if (!Intrinsics.areEqual(buildSelectionKey(manifest), buildSelectionKey(incoming))) return false;

        // Assets are sorted by id and then by hash, both case-insensitively, so reordering the
        // asset list alone does not block an update.
        Iterable<AssetDef> currentAssetsSorted = CollectionsKt.sortedWith(manifest.assets, new Comparator<AssetDef>() {
            @Override public int compare(AssetDef a, AssetDef b) {
                int r = a.id.compareToIgnoreCase(b.id);
                if (r != 0) return r;
                return a.sha256Hex.compareToIgnoreCase(b.sha256Hex);
            }
        });
        // Each signature is "id:sha256:size", so a changed hash or size for any asset, or an added
        // or removed asset, makes the lists unequal.
        List<String> currentAssetSignatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(currentAssetsSorted, 10));
        for (AssetDef asset : currentAssetsSorted) currentAssetSignatures.add(asset.id + ":" + asset.sha256Hex + ":" + asset.fileSizeBytes);
        Iterable<AssetDef> nextAssetsSorted = CollectionsKt.sortedWith(incoming.assets, new Comparator<AssetDef>() {
            @Override public int compare(AssetDef a, AssetDef b) {
                int r = a.id.compareToIgnoreCase(b.id);
                if (r != 0) return r;
                return a.sha256Hex.compareToIgnoreCase(b.sha256Hex);
            }
        });
        List<String> nextAssetSignatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nextAssetsSorted, 10));
        for (AssetDef asset : nextAssetsSorted) nextAssetSignatures.add(asset.id + ":" + asset.sha256Hex + ":" + asset.fileSizeBytes);
        if (!currentAssetSignatures.equals(nextAssetSignatures)) return false;

        // The menu in use must still exist in the incoming manifest; a session with no menu skips
        // this check.
        if (menuId != null) {
            boolean exists = false;
            for (MenuDef menu : incoming.menus) {
                if (menu.id.equalsIgnoreCase(menuId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) return false;
        }

        // Decimal places are clamped to 0..2; for example, 3 becomes 2 and -1 becomes 0.
        host.decimalPlaces = RangesKt.coerceIn(incoming.priceDecimalPlaces, 0, 2);
        List<LiveMenuBinding> bindings = host.bindings;
        if (!bindings.isEmpty()) {
            String soldOutText = LayoutRenderer.soldOutLabel(incoming);
            // The loop iterates a copy of the bindings list, so changes to host.bindings during
            // rendering don't affect this loop.
            for (LiveMenuBinding b : CollectionsKt.toList(bindings)) {
                // Views no longer attached to a window are skipped and keep their old content.
                if (!b.view.isAttachedToWindow()) continue;
                JSONObject binding = LayoutRenderer.parseJsonOrEmpty(b.bindingJson);
                JSONObject style = LayoutRenderer.parseJsonOrEmpty(b.styleJson);
                // The binding's own menuId, the selected menu and the layout default are all
                // passed to findMenu, which resolves the menu from them.
                MenuDef menu = LayoutRenderer.findMenu(incoming,
                        LayoutRenderer.optTrimmedString(binding, "menuId"),
                        b.selectedMenuId,
                        b.layoutDefaultMenuId);
                String menuItemId = LayoutRenderer.optTrimmedString(binding, "menuItemId");
                MenuItemDef menuItem = null;
                if (menu != null) {
                    for (MenuItemDef m : menu.items) {
                        if (m.id.equalsIgnoreCase(menuItemId)) {
                            menuItem = m;
                            break;
                        }
                    }
                }
                // Lower-casing with a fixed locale lets "MenuGridImages" match "menugridimages" on
                // any device locale.
                String elementKey = b.elementType.toLowerCase(java.util.Locale.US);
                View view = b.view;
                switch (elementKey) {
                    case "price": {
                        if (!(view instanceof TextView)) break;
                        TextView tv = (TextView) view;
                        tv.setText(host.formatPrice(menuItem));
                        break;
                    }
                    case "menuitem": {
                        if (!(view instanceof TextView)) break;
                        TextView tv = (TextView) view;
                        String text = menuItem != null ? LayoutRenderer.formatItemLabel(menuItem, soldOutText) : null;
                        if (text == null) text = "";
                        tv.setText(text);
                        break;
                    }
                    case "menugrid":
                    case "menugridimages": {
                        if (!(view instanceof MenuGridView)) break;
                        MenuGridView grid = (MenuGridView) view;
                        // A grid shows images when the binding forces them or when its element
                        // type is MenuGridImages itself.
                        boolean imageItems = b.forceImages || b.elementType.equalsIgnoreCase("MenuGridImages");
                        host.renderMenuGrid(grid, menu, binding, style, soldOutText, b.scale, b.scaleX, imageItems, true);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // The manifest is replaced only after all views are refreshed, so the id checks above ran
        // against the old manifest.
        this.manifest = incoming;
        return true;
    }

    /**
     * Sets closed so that later getPlaybackState calls return an empty result, then stops the
     * timer and suspends the host; generation is left unchanged.
     */
    public final void close() {
        closed = true;
        reset();
    }

    /**
     * Cancels the scheduled advance, restores normal speed and suspends the host, but unlike
     * invalidate does not bump generation or clear the clock.
     */
    public final void reset() {
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
        active = false;
        sceneKey = null;
        host.setSpeed(1.0f);
        host.suspend();
    }

    /**
     * Bumps generation and clears the host clock and scheduled advance, pausing media while
     * keeping the manifest, scene key and selected ids.
     */
    public final void invalidate() {
        generation++;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
        active = false;
        host.clockRunning = false;
        host.clockOffset = 0;
        host.clockBase = 0;
        host.lastTimeMs = 0;
        host.pauseAll();
    }

    /**
     * Shows a menu's layout rather than a playlist item, which is why itemId is cleared first.
     */
    public final void selectLayout(ContentManifest manifest, String requestedMenuId) {
        itemId = null;
        MenuDef menu = null;
        for (MenuDef m : manifest.menus) {
            if (m.id.equalsIgnoreCase(requestedMenuId)) {
                menu = m;
                break;
            }
        }
        // An unknown or null menu id falls back to the first menu in the manifest.
        if (menu == null) {
            menu = (MenuDef) CollectionsKt.firstOrNull(manifest.menus);
        }
        LayoutDef layout = null;
        List<LayoutDef> layouts = manifest.layouts;
        // The menu's default layout is used when it exists; otherwise the first layout is used,
        // with or without a menu.
        if (menu != null && menu.defaultLayoutId != null) {
            for (LayoutDef l : layouts) {
                if (l.id.equalsIgnoreCase(menu.defaultLayoutId)) {
                    layout = l;
                    break;
                }
            }
            if (layout == null) layout = (LayoutDef) CollectionsKt.firstOrNull(layouts);
        } else {
            layout = (LayoutDef) CollectionsKt.firstOrNull(layouts);
        }
        // With no layouts at all, the ids are cleared and the host is reset, so nothing plays.
        if (layout == null) {
            layoutId = null;
            layoutVersion = null;
            this.menuId = null;
            mediaId = null;
            host.reset();
            return;
        }
        mediaId = null;
        layoutId = layout.id;
        layoutVersion = layout.version;
        this.menuId = menu != null ? menu.id : null;
        host.start(manifest, layout, menu != null ? menu.id : null);
    }

    /**
     * Clamps the index into the playable list and either applies the item at once or runs it
     * through a transition, then hands off to DelayedRefreshAction.
     */
    public final void startPlaylistItem(ContentManifest manifest, PlaylistDef playlist, int index, boolean useTransition, PlaylistTransition explicitTransition) {
        List<PlaylistItemDef> playableItems = filterPlayableItems(manifest, playlist);
        // With no playable items, the session falls back to the first menu's layout.
        if (playableItems.isEmpty()) {
            selectLayout(manifest, null);
            return;
        }
        // Out-of-range indexes are clamped; for example, index 7 with three playable items starts
        // item 2, and -1 starts item 0.
        int nextIndex = RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(playableItems));
        PlaylistItemDef nextItem = playableItems.get(nextIndex);
        // The current generation is captured into both actions, so they can tell whether a newer
        // load or stop has happened since.
        long token = generation;
        DelayedRefreshAction applyAndSchedule = new DelayedRefreshAction(token, this, manifest, playlist, nextIndex, nextItem);
        // An explicit transition overrides the one parsed from the item; WallCommitAction and
        // DelayedRefreshAction are handed to transitionAndApply, which runs them at the right
        // points.
        if (useTransition) {
            PlaylistTransition transition = explicitTransition == null ? parseTransition(nextItem) : explicitTransition;
            WallCommitAction finish = new WallCommitAction(token, this, manifest, nextItem);
            transitionAndApply(transition, finish, applyAndSchedule);
        } else {
            // Without a transition, the item is applied synchronously and the follow-up action
            // runs immediately after.
            applyItem(manifest, nextItem);
            applyAndSchedule.invoke();
        }
    }

    /**
     * Plays the outgoing half of a transition on the host container, then passes both actions to a
     * task that handles the incoming half; any case that can't animate invokes both actions at
     * once, in order.
     */
    private void transitionAndApply(PlaylistTransition transition, WallCommitAction onCommit, DelayedRefreshAction onApplied) {
        String raw = transition.type;
        Locale locale = Locale.US;
        // The key is trimmed, lower-cased, and stripped of '-' and '_'; for example, " Slide_Left
        // " becomes "slideleft" and "cross-fade" becomes "crossfade".
        String typeKey = StringsKt.replace(StringsKt.replace(StringsKt.trim(raw).toString().toLowerCase(locale), "-", "", false), "_", "", false);
        // Map aliases onto the four slide directions, fade and cut.
        String type;
        switch (typeKey) {
            case "slideup":
            case "up":
                type = "slideup";
                break;
            case "fadein":
            case "fade":
            case "crossfade":
                type = "fade";
                break;
            case "slidedown":
            case "down":
                type = "slidedown";
                break;
            case "slideleft":
            case "left":
                type = "slideleft";
                break;
            case "slideright":
            case "right":
                type = "slideright";
                break;
            case "":
            case "cut":
            case "none":
                type = "cut";
                break;
            default:
                // Unrecognized types keep their trimmed, lower-cased text, which the route switch
                // below treats as an instant change.
                type = StringsKt.trim(raw).toString().toLowerCase(locale);
                break;
        }
        // Durations are clamped to 0..10000 ms, so a negative duration acts as a cut.
        long durationMs = RangesKt.coerceIn(transition.durationMs, 0L, 10000L);
        if (type.equals("cut") || durationMs <= 0L) {
            onCommit.invoke();
            onApplied.invoke();
            return;
        }

        View target = host.container;
        ViewParent parent = target.getParent();
        ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        // The overlay and slide offsets need a ViewGroup parent; without one, the change is
        // applied instantly.
        if (parentGroup == null) {
            onCommit.invoke();
            onApplied.invoke();
            return;
        }

        // Each half of the transition gets half the duration, but at least 90 ms; for example, 500
        // gives 250 per half, while 100 gives 90 rather than 50.
        long phaseMs = durationMs / 2L;
        if (phaseMs < 90L) phaseMs = 90L;

        // Fade: a black full-size overlay is stacked directly above the container and faded in
        // over one phase; DelayedRevealTask takes it from there with the overlay, its parent and
        // the phase length.
        if (type.equals("fade")) {
            // The overlay is neither clickable nor focusable, so it does not take input away from
            // the views below it.
            final View overlay = new View(host.activity);
            overlay.setBackgroundColor(android.graphics.Color.BLACK);
            overlay.setAlpha(0f);
            overlay.setClickable(false);
            overlay.setFocusable(false);
            int index = parentGroup.indexOfChild(target);
            int insertIndex = index + 1;
            int childCount = parentGroup.getChildCount();
            if (insertIndex > childCount) insertIndex = childCount;
            parentGroup.addView(overlay, insertIndex, new ViewGroup.LayoutParams(-1, -1));
            overlay.animate().alpha(1f).setDuration(phaseMs).withEndAction(new DelayedRevealTask(onCommit, host, overlay, phaseMs, onApplied, parentGroup)).start();
            return;
        }

        // Sizes are floored at 1 px, so a container not yet laid out still gets a nonzero offset.
        float width = target.getWidth();
        if (width < 1f) width = 1f;
        float height = target.getHeight();
        if (height < 1f) height = 1f;
        // Outgoing translation followed by the incoming start offset.
        List<Float> route;
        switch (type) {
            case "slideleft":
                // Slide left: the old content moves to -width, and the incoming start offset is
                // +width on the same axis.
                route = CollectionsKt.listOf(new Float[]{-width, 0f, width, 0f});
                break;
            case "slideright":
                route = CollectionsKt.listOf(new Float[]{width, 0f, -width, 0f});
                break;
            case "slideup":
                route = CollectionsKt.listOf(new Float[]{0f, -height, 0f, height});
                break;
            case "slidedown":
                route = CollectionsKt.listOf(new Float[]{0f, height, 0f, -height});
                break;
            default:
                onCommit.invoke();
                onApplied.invoke();
                return;
        }
        final float outX = route.get(0);
        final float outY = route.get(1);
        final float inX = route.get(2);
        final float inY = route.get(3);
        // The outgoing content slides away over one phase; TranslateTask receives the incoming
        // start offsets, the phase length and both actions.
        target.animate().translationX(outX).translationY(outY).setDuration(phaseMs).withEndAction(new TranslateTask(onCommit, host, inX, inY, phaseMs, onApplied)).start();
    }

    /**
     * Starts one playlist item on the host according to its type, then records it as itemId.
     */
    public final void applyItem(ContentManifest manifest, PlaylistItemDef item) {
        // The type is lower-cased with ROOT, so "Media", "MEDIA" and "media" select the same case.
        String type = item.itemType.toLowerCase(java.util.Locale.ROOT);
        String nextMenuId = item.menuId;
        switch (type) {
            case "layout": {
                String requestedLayoutId = item.layoutId;
                LayoutDef layout = null;
                if (requestedLayoutId != null) {
                    for (LayoutDef l : manifest.layouts) {
                        if (l.id.equalsIgnoreCase(requestedLayoutId)) {
                            layout = l;
                            break;
                        }
                    }
                }
                // A layout item whose layout is missing or unnamed changes nothing on screen,
                // though itemId is still updated below.
                if (layout != null) {
                    mediaId = null;
                    layoutId = layout.id;
                    layoutVersion = layout.version;
                    menuId = nextMenuId;
                    host.start(manifest, layout, nextMenuId);
                }
                break;
            }
            // Media item: the layout ids are cleared, the host is reset, and loading of the
            // asset's cached file is deferred by the delay that host.reset returns.
            case "media": {
                String assetId = item.mediaAssetId;
                if (assetId != null) {
                    mediaId = assetId;
                    layoutId = null;
                    layoutVersion = null;
                    menuId = null;
                    host.startedAt = SystemClock.elapsedRealtime();
                    long startDelayMs = host.reset();
                    host.prepared = true;
                    // The host's generation is captured for the deferred task at the moment of
                    // scheduling.
                    long mediaToken = host.generation;
                    View container = host.container;
                    container.setBackgroundColor(android.graphics.Color.BLACK);
                    AssetDef asset = null;
                    for (AssetDef candidate : manifest.assets) {
                        if (candidate.id.equalsIgnoreCase(assetId)) {
                            asset = candidate;
                            break;
                        }
                    }
                    File file = asset != null ? host.assetCache.findFileById(asset.id) : null;
                    if (asset != null && file != null) {
                        container.postDelayed(new DeferredMenuTask(mediaToken, host, manifest, asset, file, 2), startDelayMs);
                    } else {
                        // If the asset is not in the manifest or its file is not in the cache,
                        // prepared is cleared, so getPlaybackState stops reporting the item as
                        // still preparing.
                        host.prepared = false;
                    }
                }
                break;
            }
            // Menu items and any other types show a menu layout by the item's menuId, falling back
            // as selectLayout does.
            default:
                selectLayout(manifest, nextMenuId);
                break;
        }
        // Set for every item type, including a layout item whose layout was not found.
        this.itemId = item.id;
    }

    /**
     * Prepare step for synchronized playback: resolves the scene and position, applies the item if
     * it changed, seeks once, and reports readiness, buffer and position, latching them when the
     * host first reports ready.
     */
    public final WallPrepareResult getPlaybackState(String sceneKey, long positionMs) {
        // A closed session answers with all zeros and a null item id without touching the host.
        if (closed) return new WallPrepareResult(false, false, 0, 0, null);
        boolean pendingApplied = false;
        // A queued manifest takes effect here; the timeline reset and the pendingApplied flag
        // force the item to be re-applied even if its id is unchanged.
        if (pendingManifest != null) {
            manifest = pendingManifest;
            pendingManifest = null;
            generation++;
            resetTimeline();
            pendingApplied = true;
        }
        ContentManifest manifest = this.manifest;
        active = true;
        this.sceneKey = sceneKey;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
        host.suspend();
        // Negative positions are clamped to 0.
        if (positionMs < 0) positionMs = 0;
        // When the scene key names a playlist item, the position becomes the offset within the
        // resolved item; otherwise the given position is kept.
        WallTimelineTarget target = manifest != null ? resolvePosition(manifest, sceneKey, positionMs) : null;
        if (target != null) {
            positionMs = target.offsetMs;
        }
        String stateItemId = target != null ? target.item.id : (itemId != null ? itemId : "scene");
        // The signature is, for example, "playlist:p1:item:i2|i3|4000"; it is compared
        // case-insensitively, so a change in case alone does not restart the prepare.
        String signature = (sceneKey != null ? sceneKey : "") + "|" + stateItemId + "|" + positionMs;
        if (!StringsKt.equals(signature, lastSignature, true)) {
            lastSignature = signature;
            positionApplied = false;
            frozen = false;
            frozenDurationMs = 0;
            frozenPositionMs = 0;
            lastUpdateMs = android.os.SystemClock.elapsedRealtime();
            // The item is re-applied only if a new manifest was swapped in or the resolved item
            // differs from the current one; a change of position alone just resets the seek state.
            if (manifest != null && target != null && (pendingApplied || !StringsKt.equals(itemId, target.item.id, true))) {
                applyItem(manifest, target.item);
            }
            host.suspend();
            host.pauseAll();
        }
        // The seek is done once per signature; while host.prepared is set, the call returns a
        // not-ready result and leaves positionApplied false, so a later call performs the seek.
        if (!positionApplied) {
            if (host.prepared) {
                GarreVelSnapshot snap = host.getPlaybackState();
                return new WallPrepareResult(false, snap.hasVideo, snap.bufferMs, snap.playbackPositionMs, itemId);
            }
            host.pauseAll();
            // Position 0 needs no seek after the pause.
            if (positionMs > 0) {
                host.seekTo(positionMs);
            }
            positionApplied = true;
        }
        GarreVelSnapshot snap = host.getPlaybackState();
        boolean ready = snap.ready;
        long duration = snap.playbackPositionMs;
        long buffer = snap.bufferMs;
        // The first ready snapshot is latched: its buffer goes into frozenDurationMs and its
        // playback position into frozenPositionMs.
        if (ready && !frozen) {
            frozen = true;
            frozenDurationMs = buffer;
            frozenPositionMs = duration;
        }
        boolean outFrozen = frozen;
        // Once frozen, the reported buffer never drops below the latched value (for example,
        // latched 2000 and current 1500 give 2000), and the reported position stays at the latched
        // one.
        long outBuffer = outFrozen ? Math.max(frozenDurationMs, buffer) : buffer;
        long outDuration = outFrozen ? frozenPositionMs : duration;
        String currentItemId = itemId;
        boolean hasVideo = snap.hasVideo;
        return new WallPrepareResult(outFrozen, hasVideo, outBuffer, outDuration, currentItemId);
    }

    /**
     * Clears the signature and freeze state so that the next getPlaybackState treats its request
     * as new and seeks again.
     */
    public final void resetTimeline() {
        lastSignature = null;
        positionApplied = false;
        frozen = false;
        frozenDurationMs = 0;
        frozenPositionMs = 0;
        lastUpdateMs = 0;
    }

    /**
     * Replaces any scheduled advance with one that fires when the current item's remaining time
     * runs out, measured from the timer deadline.
     */
    public final void scheduleNextAdvance() {
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
        // Requires a prepared scene (active, a manifest and a scene key); otherwise only the
        // cancellation above takes effect.
        if (!active || manifest == null || sceneKey == null) return;
        long now = android.os.SystemClock.elapsedRealtime();
        // Before the deadline, the position is taken as basePositionMs; after it, the time past
        // the deadline is added.
        WallTimelineTarget target = resolvePosition(manifest, sceneKey, basePositionMs + Math.max(0, now - deadlineMs));
        if (target == null) return;
        long remainingWallMs = Math.max(0, deadlineMs - now);
        // At least 1 ms is kept, so an item resolved at its very end still schedules a positive
        // delay.
        long itemRemainMs = Math.max(1, target.itemDurationMs - target.offsetMs);
        // Example: with the deadline 3000 ms away and the target 4000 ms into a 10000 ms item, the
        // delay is 3000 + 6000 = 9000 ms.
        long delayMs = remainingWallMs + itemRemainMs;
        long token = generation;
        // The callback carries the current generation and scene key.
        pendingTask = new DeferredCallback(this, token, sceneKey, 0);
        mainHandler.postDelayed(pendingTask, delayMs);
    }

    /**
     * Starts the wall clock: playback position basePositionMs corresponds to the instant
     * durationMs from now, and the host clock is set to the same pair before it is resumed and the
     * next advance is scheduled.
     */
    public final void startTimer(long positionMs, long durationMs, String sceneKey) {
        active = true;
        this.sceneKey = sceneKey;
        basePositionMs = positionMs < 0 ? 0 : positionMs;
        long now = android.os.SystemClock.elapsedRealtime();
        long duration = durationMs < 0 ? 0 : durationMs;
        // Negative durations count as 0, making the deadline the current instant.
        deadlineMs = now + duration;
        long base = basePositionMs;
        host.clockOffset = base < 0 ? 0 : base;
        host.clockBase = deadlineMs < 0 ? 0 : deadlineMs;
        host.lastTimeMs = deadlineMs < 0 ? 0 : deadlineMs;
        host.clockRunning = true;
        host.resume();
        scheduleNextAdvance();
    }

    /**
     * Full teardown back to the state of a fresh session: generation is bumped, the host is reset,
     * every id and timer field is cleared, and closed is lifted so the session can be loaded
     * again.
     */
    public final void stop() {
        generation++;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
        host.clockRunning = false;
        host.clockOffset = 0;
        host.clockBase = 0;
        host.lastTimeMs = 0;
        host.reset();
        sourceKey = null;
        layoutId = null;
        layoutVersion = null;
        menuId = null;
        mediaId = null;
        itemId = null;
        manifest = null;
        active = false;
        sceneKey = null;
        basePositionMs = 0;
        deadlineMs = 0;
        pendingManifest = null;
        closed = false;
        resetTimeline();
        pendingKey = null;
    }

    /**
     * Returns basePositionMs plus the time since the deadline, floored at 0; for example, base
     * 5000 with the deadline 2000 ms away gives 3000, and at the deadline it gives 5000.
     */
    public final long elapsedPlaybackMs() {
        if (!active || deadlineMs == 0) return 0;
        long now = android.os.SystemClock.elapsedRealtime();
        long elapsed = now - deadlineMs;
        return basePositionMs + elapsed >= 0L ? basePositionMs + elapsed : 0L;
    }

    /**
     * True when any layout exists, or when any playlist has at least one playable item.
     */
    public static boolean hasPlayableContent(ContentManifest manifest) {
        if (!manifest.layouts.isEmpty()) return true;
        for (PlaylistDef playlist : manifest.playlists) {
            if (!filterPlayableItems(manifest, playlist).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Keeps the items whose target exists in the manifest and returns them ordered by sortOrder;
     * the sort is stable, so items with equal sortOrder keep their playlist order.
     */
    public static List<PlaylistItemDef> filterPlayableItems(ContentManifest manifest, PlaylistDef playlist) {
        List<PlaylistItemDef> filtered = new ArrayList<>();
        for (PlaylistItemDef item : playlist.items) {
            String itemType = item.itemType.toLowerCase(Locale.ROOT);
            boolean playable;
            switch (itemType) {
                // Media, layout and menu items require their referenced id to be non-null and
                // present (matched case-insensitively) in the matching manifest list.
                case "media":
                    if (item.mediaAssetId == null || manifest.assets.isEmpty()) {
                        playable = false;
                    } else {
                        boolean found = false;
                        for (AssetDef asset : manifest.assets) {
                            if (asset.id.equalsIgnoreCase(item.mediaAssetId)) {
                                found = true;
                                break;
                            }
                        }
                        playable = found;
                    }
                    break;
                case "layout":
                    if (item.layoutId == null || manifest.layouts.isEmpty()) {
                        playable = false;
                    } else {
                        boolean found = false;
                        for (LayoutDef layout : manifest.layouts) {
                            if (layout.id.equalsIgnoreCase(item.layoutId)) {
                                found = true;
                                break;
                            }
                        }
                        playable = found;
                    }
                    break;
                case "menu":
                    if (item.menuId == null || manifest.menus.isEmpty()) {
                        playable = false;
                    } else {
                        boolean found = false;
                        for (MenuDef menu : manifest.menus) {
                            if (menu.id.equalsIgnoreCase(item.menuId)) {
                                found = true;
                                break;
                            }
                        }
                        playable = found;
                    }
                    break;
                default:
                    // Other types play when their menu exists, otherwise when any layout exists.
                    if (item.menuId != null && !manifest.menus.isEmpty()) {
                        boolean found = false;
                        for (MenuDef menu : manifest.menus) {
                            if (menu.id.equalsIgnoreCase(item.menuId)) {
                                found = true;
                                break;
                            }
                        }
                        playable = found || !manifest.layouts.isEmpty();
                    } else {
                        playable = !manifest.layouts.isEmpty();
                    }
                    break;
            }
            if (playable) {
                filtered.add(item);
            }
        }
        // A new sorted list is returned, so callers may index it freely and the playlist's own
        // list stays unchanged.
        return CollectionsKt.sortedWith(filtered, new Comparator<PlaylistItemDef>() {
            @Override public int compare(PlaylistItemDef a, PlaylistItemDef b) {
                return Integer.compare(a.sortOrder, b.sortOrder);
            }
        });
    }

    /**
     * Picks an item's duration in ms: an explicit seconds value first, then the asset's own
     * duration for media items, otherwise 10 seconds.
     */
    public static long itemDurationMs(ContentManifest manifest, PlaylistItemDef item) {
        Number duration = item.durationSeconds;
        if (duration != null) {
            // The seconds value is truncated to an int and floored at 1; for example, 0.5 becomes
            // 1000 ms and 12.9 becomes 12000 ms.
            int seconds = duration.intValue();
            if (seconds < 1) seconds = 1;
            return seconds * 1000L;
        }
        if (item.itemType.equalsIgnoreCase("Media") && item.mediaAssetId != null) {
            Long assetDuration = null;
            for (AssetDef asset : manifest.assets) {
                if (asset.id.equalsIgnoreCase(item.mediaAssetId)) {
                    assetDuration = asset.durationMs;
                    break;
                }
            }
            // Asset durations that are positive but under a second are raised to 1000 ms; zero,
            // negative or missing values fall through to the default.
            if (assetDuration != null && assetDuration > 0L) {
                if (assetDuration < 1000L) return 1000L;
                return assetDuration;
            }
        }
        return 10_000L;
    }

    /**
     * Maps a "playlist:<id>:item:<id>" scene key and a position in ms onto the item playing at
     * that position, walking forward from the named item; it returns null for a malformed key, an
     * unknown playlist or an empty playlist.
     */
    public static WallTimelineTarget resolvePosition(ContentManifest manifest, String sceneKey, long positionMs) {
        // The key is trimmed and matched case-insensitively; neither id may contain a colon.
        Matcher match = Pattern.compile("^playlist:([^:]+):item:([^:]+)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(sceneKey != null ? StringsKt.trim(sceneKey).toString() : "");
        if (!match.matches()) {
            return null;
        }
        Pair parts = new Pair(match.group(1), match.group(2));
        PlaylistDef playlist = null;
        for (PlaylistDef p : manifest.playlists) {
            if (p.id.equalsIgnoreCase((String) parts.getFirst())) {
                playlist = p;
                break;
            }
        }
        if (playlist == null) {
            return null;
        }
        List<PlaylistItemDef> items = filterPlayableItems(manifest, playlist);
        if (items.isEmpty()) {
            return null;
        }
        int startIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equalsIgnoreCase((String) parts.getSecond())) {
                startIndex = i;
                break;
            }
        }
        // An item id that isn't among the playable items makes the walk start at the first item.
        if (startIndex < 0) startIndex = 0;
        long remainingMs = Math.max(0, positionMs);
        boolean loopEnabled = playlist.loopEnabled;
        // With looping on, the position wraps at the total playlist length; for example, items of
        // 10 s, 5 s and 20 s make a total of 35000, so 53000 becomes 18000.
        if (loopEnabled) {
            long total = 0;
            for (PlaylistItemDef item : items) total += itemDurationMs(manifest, item);
            if (total > 0) remainingMs %= total;
        }
        // Walk forward from the named item; give up after a bounded number of steps.
        int index = startIndex;
        // Example: starting at the 5 s item with 18000 ms left, it consumes 5000 and lands 13000
        // ms into the 20 s item.
        for (int wraps = 0; ; wraps++) {
            if (wraps >= items.size() * 4 + 8) {
                return null;
            }
            PlaylistItemDef item = items.get(index);
            long durationMs = itemDurationMs(manifest, item);
            // Without looping, the last item absorbs any leftover time instead of the walk moving
            // past the end.
            boolean canStayOnItem = loopEnabled ? false : (index == CollectionsKt.getLastIndex(items));
            if (remainingMs < durationMs || canStayOnItem) {
                // The offset is kept inside the item; for example, 50000 ms left on a final 20000
                // ms item gives 19999.
                long offsetMs = RangesKt.coerceIn(remainingMs, 0, Math.max(0, durationMs - 1));
                return new WallTimelineTarget(playlist, item, index, offsetMs, durationMs);
            }
            remainingMs -= durationMs;
            index++;
            if (index >= items.size()) {
                if (!loopEnabled) break;
                index = 0;
            }
        }
        PlaylistItemDef last = (PlaylistItemDef) CollectionsKt.last(items);
        long durationMs = itemDurationMs(manifest, last);
        return new WallTimelineTarget(playlist, last, CollectionsKt.getLastIndex(items), Math.max(0, durationMs - 1), durationMs);
    }

    /**
     * Reduces wall geometry to a string that ignores member order and screen-id case, so
     * applyUpdate can compare two walls.
     */
    public static String canvasSignature(JSONObject wall) {
        if (wall == null) return "none";
        double width = wall.optDouble("canvasWidth", 0.0);
        double height = wall.optDouble("canvasHeight", 0.0);
        JSONArray members = wall.optJSONArray("members");
        // Dimensions are printed as doubles, such as "1920.0|1080.0|members:none".
        if (members == null) return width + "|" + height + "|members:none";
        List<String> signatures = new ArrayList<>(members.length());
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member == null) continue;
            // Each member becomes "screen:x,y,w,h", with the screen id trimmed and lower-cased;
            // entries that aren't objects are skipped.
            String screenKey = StringsKt.trim(member.optString("screenId", "")).toString().toLowerCase(Locale.ROOT);
            signatures.add(screenKey + ":" + member.optDouble("viewportX", 0) + "," + member.optDouble("viewportY", 0) + "," + member.optDouble("viewportWidth", 0) + "," + member.optDouble("viewportHeight", 0));
        }
        // Sorting makes the signature independent of the order of the members array.
        if (signatures.size() > 1) Collections.sort(signatures);
        return width + "|" + height + "|" + CollectionsKt.joinToString(signatures, ";", "", "", -1, "...", null);
    }

    /**
     * Applies the same schedule precedence as load, but only to ids: it doesn't check whether the
     * playlist has playable items.
     */
    public static String buildSelectionKey(ContentManifest manifest) {
        String playlistId = ScheduleUtils.findPlaylistId(manifest);
        String menuId = ScheduleUtils.findMenuId(manifest);
        JSONObject policy = manifest.raw.optJSONObject("playbackPolicy");
        String raw = policy != null ? policy.optString("schedulePrecedence", "PlaylistOverMenu") : null;
        if (raw == null) raw = "PlaylistOverMenu";
        boolean playlistPrecedence = raw.equalsIgnoreCase("PlaylistOverMenu");
        // For example, both a playlist and a menu scheduled under "PlaylistOverMenu" yields
        // "playlist:<id>"; nothing scheduled yields "none".
        if (playlistId != null && (menuId == null || playlistPrecedence)) return "playlist:" + playlistId;
        if (menuId != null) return "menu:" + menuId;
        return "none";
    }

    /**
     * Normalizes the playback block into a string such as "true|playlist|p1|i2|" by trimming and
     * lower-casing each id, with missing fields as empty segments; a null block gives "none".
     */
    public static String playbackStateKey(JSONObject playback) {
        if (playback == null) return "none";
        boolean manual = playback.optBoolean("isManualOverride", false);
        String kind = playback.optString("playbackKind", "Menu");
        String kindTrim = StringsKt.trim(kind).toString();
        String kindLower = kindTrim.toLowerCase(Locale.ROOT);
        String playlistId = playback.optString("currentPlaylistId", "");
        String playlistIdTrim = StringsKt.trim(playlistId).toString();
        String playlistKey = playlistIdTrim.toLowerCase(Locale.ROOT);
        String itemId = playback.optString("currentPlaylistItemId", "");
        String itemIdTrim = StringsKt.trim(itemId).toString();
        String itemKey = itemIdTrim.toLowerCase(Locale.ROOT);
        String menuId = playback.optString("currentMenuId", "");
        String menuIdTrim = StringsKt.trim(menuId).toString();
        String menuKey = menuIdTrim.toLowerCase(Locale.ROOT);
        return new StringBuilder().append(manual).append("|").append(kindLower).append("|").append(playlistKey).append("|").append(itemKey).append("|").append(menuKey).toString();
    }

    /**
     * Reads a transition from the item's JSON: a "transition" object, a "transition" field holding
     * the text of a JSON object, or fields on the root itself; blank input or any parse failure
     * gives Cut with 0 ms.
     */
    public static PlaylistTransition parseTransition(PlaylistItemDef item) {
        String json = item.transitionJson;
        if (json == null || StringsKt.isBlank(json)) return defaultTransition();
        Object parsed;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject t = root.optJSONObject("transition");
            if (t == null) {
                // The transition may also be given as a JSON string.
                String transitionObj = root.optString("transition");
                String transitionTrimmed = StringsKt.trim(transitionObj).toString();
                // A "transition" value that is not the text of a JSON object leaves t null, so the
                // root object is read instead.
                if (StringsKt.startsWith(transitionTrimmed, "{", false)) {
                    t = new JSONObject(transitionObj);
                } else {
                    t = null;
                }
            }
            if (t == null) t = root;
            // "type" is preferred over "transitionType", and a missing or blank value means "Cut".
            String type = t.optString("type", t.optString("transitionType", "Cut"));
            if (StringsKt.isBlank(type)) type = "Cut";
            long duration;
            // Duration keys are checked in order: durationMs, transitionDurationMs, duration; with
            // none present, Cut gets 0 ms and any other type gets 500 ms.
            if (t.has("durationMs")) duration = t.optLong("durationMs", 0L);
            else if (t.has("transitionDurationMs")) duration = t.optLong("transitionDurationMs", 0L);
            else if (t.has("duration")) duration = t.optLong("duration", 0L);
            else duration = type.equalsIgnoreCase("Cut") ? 0L : 500L;
            // Clamped to 0..10000 ms, the same range transitionAndApply enforces.
            duration = RangesKt.coerceIn(duration, 0L, 10_000L);
            parsed = new PlaylistTransition(type, duration);
        } catch (Throwable error) {
            parsed = ResultKt.createFailure(error);
        }
        PlaylistTransition fallback = defaultTransition();
        if (parsed instanceof kotlin.Result.Failure) return fallback;
        return (PlaylistTransition) parsed;
    }

    /**
     * Instant change with no animation; it is used whenever no usable transition is given.
     */
    private static PlaylistTransition defaultTransition() {
        return new PlaylistTransition("Cut", 0L);
    }
}
