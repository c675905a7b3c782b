/*
 * Runnable with two jobs chosen by the id. Id 0 re-applies the active profile's layout and, unless
 * playback is suspended or locked, restarts or reschedules playback from the cached manifest, then
 * always launches a StartupCheck in the activity scope. Any other id relaunches the app's launch
 * activity in a fresh task and finishes this activity together with those below it that share its
 * affinity. MainActionLambda case 9 posts it with id 1 after a 500 ms delay.
 */
package app.background;

import android.content.Intent;

import app.animation.ContentSession;
import app.coroutines.CoroutineLauncher;
import app.model.ManifestEnvelope;
import ca.restomenupro.restohive.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** Either re-applies the layout and content after a change, or relaunches the app, depending on {@code $id}. */
public final class ActivityTask implements Runnable {
    public final int $id;
    public final MainActivity this$0;

    public ActivityTask(MainActivity mainActivity, int i) {
        this.$id = i;
        this.this$0 = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.$id) {
            case 0:
                MainActivity this$0 = this.this$0;
                this$0.applyLayout(this$0.getActiveProfile(), false, false);
                // Playback is left alone when either flag is set, but the StartupCheck below still
                // runs in both cases.
                if (!this$0.playbackSuspended && !this$0.playbackLocked) {
                    ManifestEnvelope cached = this$0.manifestEnvelope;
                    // A null envelope and an envelope without a manifest both lead to the empty
                    // state.
                    if ((cached == null ? null : cached.manifest) != null) {
                        if (this$0.contentPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("contentPlayer");
                            throw null;
                        } else if (ContentSession.hasPlayableContent(cached.manifest)) {
                            // Playback is reset before both branches, so a deferred reload and an
                            // immediate restart from item 0 each begin from a cleared player.
                            this$0.resetPlayback();
                            if (this$0.shouldReload()) {
                                // The reload waits 120 ms and is tagged with the reason
                                // configuration-change.
                                this$0.scheduleReload("configuration-change", 120L);
                            } else {
                                this$0.startPlayback(cached.manifest, 0);
                            }
                        } else {
                            this$0.showEmptyState();
                        }
                    } else {
                        this$0.showEmptyState();
                    }
                }
                MainActivity mainActivity = this.this$0;
                CoroutineLauncher.launch(mainActivity.activityScope, new StartupCheck(mainActivity));
                return;
            default:
                MainActivity this$02 = this.this$0;
                Intent launch = this$02.getPackageManager().getLaunchIntentForPackage(this$02.getPackageName());
                // When the package manager has no launch intent, nothing starts and the current
                // activity stays open.
                if (launch != null) {
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this$02.startActivity(launch);
                    this$02.finishAffinity();
                    return;
                }
                return;
        }
    }
}
