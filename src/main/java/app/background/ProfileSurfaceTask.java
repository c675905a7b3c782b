/*
 * Runnable that defers a call to MainActivity.applyProfile. It passes along the profile, surface
 * and nullable width and height captured at construction, so the call uses those references rather
 * than whatever the activity holds when the task runs.
 */
package app.background;

import android.widget.FrameLayout;

import app.model.DisplayProfile;
import ca.restomenupro.restohive.MainActivity;

public final class ProfileSurfaceTask implements Runnable {
    public final MainActivity activity;
    public final DisplayProfile profile;
    public final FrameLayout surface;
    public final Integer width;
    public final Integer height;

    public ProfileSurfaceTask(MainActivity mainActivity, DisplayProfile displayProfile, FrameLayout frameLayout, Integer num, Integer num2) {
        this.activity = mainActivity;
        this.profile = displayProfile;
        this.surface = frameLayout;
        this.width = num;
        this.height = num2;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        DisplayProfile profile = this.profile;
        FrameLayout surface = this.surface;
        MainActivity.applyProfile(mainActivity, profile, surface, this.width, this.height);
    }
}
