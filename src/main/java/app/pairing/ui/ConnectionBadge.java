/*
 * A rounded red label with white, centred text that sits above the other views while the dashboard
 * cannot be reached. It starts hidden. setOffline switches it between shown and gone. Padding and
 * corner radius are given in dp and multiplied by the display density: at density 2, the 12 dp
 * side padding becomes 24 px.
 */
package app.pairing.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import ca.restomenupro.restohive.MainActivity;

// Small corner badge shown while the dashboard cannot be reached; hidden while online.
public final class ConnectionBadge extends TextView {

    public ConnectionBadge(MainActivity activity) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        setText(activity.getString(ca.restomenupro.restohive.R.string.connection_offline));
        setTextColor(Color.WHITE);
        setTextSize(14f);
        setGravity(Gravity.CENTER);
        setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(200, 60, 60));
        bg.setCornerRadius(12 * density);
        setBackground(bg);
        setVisibility(GONE);
    }

    public final void setOffline(boolean offline) {
        setVisibility(offline ? VISIBLE : GONE);
        if (offline) {
            // Raised over views added after it, so overlays shown later do not cover it.
            bringToFront();
        }
    }
}
