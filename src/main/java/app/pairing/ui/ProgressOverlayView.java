/*
 * Dims the screen and reports a long task. Callers pass a title, optional subtitle, percent and
 * log line to show or update, and each call rewrites the card and reveals the overlay; reset hides
 * it and clears its state. The log state is the logLines deque plus lastMessage, which only show
 * changes and only reset clears. setProgress is shared by show and reset and switches the bar
 * between determinate and indeterminate.
 */
package app.pairing.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.restomenupro.restohive.MainActivity;

import kotlin.collections.ArrayDeque;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;



// Loading overlay over a translucent dark dim: a card with a title, an optional subtitle, a percent
// bar (indeterminate when no percent is given) and a rolling log of the last seven distinct lines.
public final class ProgressOverlayView extends FrameLayout {

    public final TextView titleView;
    public final TextView subtitleView;
    public final ProgressBar progressBar;
    public final TextView percentView;
    public final TextView logView;
    /**
     * Holds at most seven lines, oldest first; show trims it after each append.
     */
    public final ArrayDeque<String> logLines;
    /**
     * The last line accepted into the log, used to drop an immediate repeat; null after
     * construction and after reset.
     */
    public String lastMessage;

    public ProgressOverlayView(MainActivity activity) {
        super(activity);
        titleView = new TextView(activity);
        subtitleView = new TextView(activity);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        percentView = new TextView(activity);
        logView = new TextView(activity);
        logLines = new ArrayDeque<>();
        // Alpha 0xC4 of 0xFF is about 77 percent opaque black, so the screen behind stays faintly
        // visible.
        setBackgroundColor(0xC4000000);
        // A clickable view consumes the touches it receives, so taps on the dimmed area do not
        // reach the views beneath.
        setClickable(true);
        setFocusable(false);

        var card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(36), dp(28), dp(36), dp(28));
        var bg = new GradientDrawable();
        bg.setColor(0xFF181A1F);
        bg.setCornerRadius(dp(18));
        bg.setStroke(dp(1), 0xFF373C46);
        card.setBackground(bg);

        titleView.setTextSize(21f);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        subtitleView.setTextSize(14f);
        subtitleView.setTextColor(0xFFBEC3C9);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setPadding(0, dp(8), 0, 0);
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        percentView.setTextSize(13f);
        percentView.setTextColor(Color.WHITE);
        percentView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        percentView.setGravity(Gravity.END);
        percentView.setPadding(0, dp(6), 0, 0);
        logView.setTextSize(12f);
        logView.setTextColor(0xFFAAB4C0);
        logView.setTypeface(android.graphics.Typeface.MONOSPACE);
        logView.setLineSpacing(0f, 1.12f);
        logView.setPadding(dp(12), dp(10), dp(12), dp(10));
        var logBg = new GradientDrawable();
        logBg.setColor(0xFF0E1014);
        logBg.setCornerRadius(dp(10));
        logView.setBackground(logBg);

        card.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        card.addView(subtitleView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        var barParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(12));
        barParams.topMargin = dp(18);
        card.addView(progressBar, barParams);
        card.addView(percentView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        var scroll = new android.widget.ScrollView(activity);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.addView(logView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The log box has a fixed height of 116 dp; lines that do not fit scroll inside it instead
        // of growing the card.
        var logParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(116));
        logParams.topMargin = dp(14);
        card.addView(scroll, logParams);

        addView(card, new LayoutParams(dp(620), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero; at density 1.5,
     * dp(18) gives 27, while at density 0.75 dp(1) gives 0.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final void reset() {
        setVisibility(GONE);
        logLines.clear();
        // Without this, the first line after a reset would be dropped when it matches the line
        // logged just before the reset.
        lastMessage = null;
        logView.setText("");
        setProgress(null);
    }

    public final void show(String title, String subtitle, Integer percent, String logLine) {
        titleView.setText(title);
        subtitleView.setText(subtitle == null ? "" : subtitle);
        // A null, empty or whitespace-only subtitle hides the view, so it takes no space under the
        // title.
        subtitleView.setVisibility(subtitle == null || StringsKt.isBlank(subtitle) ? GONE : VISIBLE);
        setProgress(percent);
        if (logLine != null) {
            var line = StringsKt.trim(logLine).toString();
            if (line != null && StringsKt.isBlank(line)) line = null;
            // Only the immediately preceding line is compared, so A, B, A logs three entries while
            // A, A logs one.
            if (line != null && !line.equals(lastMessage)) {
                lastMessage = line;
                logLines.addLast(line);
                while (logLines.size() > 7) logLines.removeFirst();
                // The limit of -1 means no truncation, so every kept line is joined with newlines,
                // each prefixed with a bullet by BulletPrefixer.
                logView.setText(CollectionsKt.joinToString(logLines, "\n", "", "", -1, "...", BulletPrefixer.INSTANCE));
            }
        }
        setVisibility(VISIBLE);
        // Raises the overlay above its siblings in the parent, so it draws over views added after
        // it.
        bringToFront();
    }

    /**
     * null selects the indeterminate bar with empty percent text; any number is clamped to 0..100
     * first, so 130 shows 100% and -5 shows 0%.
     */
    public final void setProgress(Integer percent) {
        if (percent == null) {
            progressBar.setIndeterminate(true);
            percentView.setText("");
        } else {
            var value = RangesKt.coerceIn(percent.intValue(), 0, 100);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(value);
            percentView.setText(value + "%");
        }
    }

    public final void update(String title, String subtitle, Integer percent, String logLine) {
        show(title, subtitle, percent, logLine);
    }
}
