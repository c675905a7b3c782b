/*
 * Runs one deferred UI step chosen by the kind. Kind 0 reveals a menu grid's content and starts
 * its per-frame callback. Kind 1 renders a whole layout: the background asset first, then each
 * visible element in sorted order. Any other kind adds a single full-wall image or video layer.
 * Each step first compares its captured token with the owner's current scrollToken or generation
 * and returns early on a mismatch. The layer branches also clear the renderer's prepared flag once
 * they finish.
 */
package app.animation;

import android.net.Uri;
import android.util.Log;
import android.view.Choreographer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.AssetDef;
import app.model.ContentManifest;
import app.model.LayoutDef;
import app.model.LayoutElementDef;

import ca.restomenupro.restohive.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


// Work posted by the menu grid (kind 0) and the layer renderer (kind 1 and the default kind);
// each kind only acts while its token still matches the owner's current one.
public final class DeferredMenuTask implements Runnable {
    /**
     * Selects the branch in run(); the owner type and the field types below depend on it.
     */
    public final int $kind;
    public final Object argument;

    public final Object target;

    public final Object extraA;

    public final Object extraB;
    /**
     * Snapshot of the owner's counter, taken when the task was created. It is the only thing that
     * marks the task as stale.
     */
    public final long token;

    /**
     * Casts in run() require these types. For kind 0, target is a MenuGridView, argument a
     * LinearLayout, and extraA and extraB are Floats. For kind 1, target is a LayoutRenderer,
     * argument a ContentManifest, extraA a LayoutDef and extraB a String. Otherwise extraA is an
     * AssetDef and extraB a File.
     */
    public DeferredMenuTask(long token, Object target, Object argument2, Object extraA, Object extraB, int kind) {
        $kind = kind;
        this.token = token;
        this.target = target;
        this.argument = argument2;
        this.extraA = extraA;
        this.extraB = extraB;
    }

    @Override
    public final void run() {
        Object o = null;
        switch ($kind) {
        case 0:
                MenuGridView this$0 = (MenuGridView) target;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LinearLayout $set = (LinearLayout) argument;
        Intrinsics.checkNotNullParameter($set, "$set");
        // The task also does nothing once the grid has left the window, so a detached view never
        // gets a frame callback.
        if (token != this$0.scrollToken || !this$0.isAttachedToWindow()) {
            return;
        }
        this$0.content.setAlpha(1.0f);
        Log.i("Sampleco-MenuGrid", "MenuGrid ticker ready items=" + $set.getChildCount() + " contentPx=" + (int) ((Float) extraA).floatValue() + " viewportPx=" + (int) ((Float) extraB).floatValue());
        // The previous callback is removed before the new one is posted, so at most one callback
        // from this grid stays registered with the Choreographer.
        FrameSyncCallback oldCallback = this$0.frameCallback;
        if (oldCallback != null) {
            Choreographer.getInstance().removeFrameCallback(oldCallback);
        }
        FrameSyncCallback callback = new FrameSyncCallback(token, this$0);
        this$0.frameCallback = callback;
        Choreographer.getInstance().postFrameCallback(callback);
    return;
        case 1:
                String str = (String) extraB;
        LayoutRenderer this$02 = (LayoutRenderer) target;
        Intrinsics.checkNotNullParameter(this$02, "this$0");
        ContentManifest manifest = (ContentManifest) argument;
        Intrinsics.checkNotNullParameter(manifest, "$manifest");
        LayoutDef layout = (LayoutDef) extraA;
        // A stale render returns before the try, so its finally never runs and the prepared flag
        // is left to the newer render.
        if (token != this$02.generation) {
            return;
        }
        try {
            // One viewport is computed here and shared by the background layer and every element.
            Viewport viewport = this$02.computeViewport(manifest, layout);
            String str2 = layout.backgroundAssetId;
            if (str2 != null) {
                // Takes the first asset whose id matches ignoring case. With no matching asset, or
                // no cached file for it, the background is skipped and the elements still render.
                Iterator it = manifest.assets.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else {
                        Object next = it.next();
                        if (((AssetDef) next).id.equalsIgnoreCase(str2)) {
                            o = next;
                            break;
                        }
                    }
                }
                AssetDef assetDef = (AssetDef) o;
                if (assetDef != null) {
                    File file = this$02.assetCache.findFileById(assetDef.id);
                    if (file != null) {
                        this$02.renderImageLayer(file, assetDef, viewport, layout);
                    }
                }
            }
            // Only elements with isVisible set are kept. They are then ordered by
            // SortComparator(5) and rendered in that order.
            ArrayList list = layout.elements;
            ArrayList arrayList = new ArrayList();
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Object next2 = it2.next();
                if (((LayoutElementDef) next2).isVisible) {
                    arrayList.add(next2);
                }
            }
            Iterator it3 = CollectionsKt.sortedWith(arrayList, new SortComparator(5)).iterator();
            while (it3.hasNext()) {
                this$02.renderElement(manifest, layout, (LayoutElementDef) it3.next(), str, viewport);
            }
            return;
        } finally {
            // Clears prepared even when a render step throws, but only while this token is still
            // current, so a newer render's flag is left alone.
            if (token == this$02.generation) {
                this$02.prepared = false;
            }
        }
        default:
                AssetDef ap = (AssetDef) extraA;
        LayoutRenderer this$04 = (LayoutRenderer) target;
        MainActivity lifecycleAware = this$04.activity;
        ContentManifest manifest$2 = (ContentManifest) argument;
        Intrinsics.checkNotNullParameter(manifest$2, "$manifest");
        if (token != this$04.generation) {
            return;
        }
        try {
            FrameLayout frameLayout = new FrameLayout(lifecycleAware);
            this$04.container.addView(frameLayout, this$04.wallLayoutParams(manifest$2));
            String str3 = ap.mimeType;
            // A layer is treated as video if its MIME type starts with "video/" ignoring case, or
            // if its assetType equals "Video" ignoring case. For example, MIME "image/png" with
            // type "Video" still goes to addVideoLayer.
            if (!StringsKt.startsWith(str3, "video/", true)) {
                if (!ap.assetType.equalsIgnoreCase("Video")) {
                    ImageView imageView = new ImageView(lifecycleAware);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    File file$3 = (File) extraB;
                    imageView.setImageURI(Uri.fromFile(file$3));
                    // The -1, -1 layout params are MATCH_PARENT, so the image fills the new frame.
                    frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                } else {
                    File file$2 = (File) extraB;
                    LayoutRenderer.addVideoLayer(this$04, file$2, frameLayout);
                }
            } else {
                File file$1 = (File) extraB;
                LayoutRenderer.addVideoLayer(this$04, file$1, frameLayout);
            }
            return;
        } finally {
            if (token == this$04.generation) {
                this$04.prepared = false;
            }
        }
        }
    }
}
