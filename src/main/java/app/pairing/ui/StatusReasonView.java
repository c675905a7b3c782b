/*
 * Shows a fixed title over one detail line. setReason picks that line by matching keywords in a
 * reason text and falls back to a default message when the reason is blank.
 */
package app.pairing.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.restomenupro.restohive.MainActivity;
import kotlin.text.StringsKt;


// Full-screen status view: a fixed title and one centered line explaining the reason, mapped to a
// localized message by keyword and otherwise shown as given.
public final class StatusReasonView extends FrameLayout {

    public final TextView detailView;

    public StatusReasonView(MainActivity activity) {
        super(activity);
        detailView = new TextView(activity);
        setBackgroundColor(Color.rgb(9, 10, 12));

        var column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column centers its children horizontally, and the frame's layout gravity centers the
        // column vertically.
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        var title = new TextView(activity);
        title.setText(activity.getString(2131492963));
        title.setTextSize(38f);
        title.setTextColor(Color.WHITE);
        title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        column.addView(title);

        detailView.setTextSize(20f);
        detailView.setTextColor(Color.rgb(190, 195, 201));
        detailView.setGravity(Gravity.CENTER);
        // The 18 dp top gap is computed inline and truncated to whole pixels.
        detailView.setPadding(0, (int) (18 * getResources().getDisplayMetrics().density), 0, 0);
        column.addView(detailView);

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public final void setReason(String reason) {
        // null and whitespace-only reasons both end up blank here and get the default message.
        var r = (reason != null ? StringsKt.trim(reason).toString() : null);
        if (r == null) r = "";
        // Locale.ROOT keeps lowercasing the same in every device language, so keyword matching
        // does not depend on rules such as the Turkish dotted and dotless i.
        var lower = r.toLowerCase(java.util.Locale.ROOT);
        // The checks run in order and the first match wins, so "grace period expired" gets the
        // grace message, not the expiry one. Matches are substrings, so "canceled" and "cancelled"
        // both hit "cancel". Unmatched text is shown trimmed but in its original case.
        detailView.setText(
                StringsKt.isBlank(r)
                        ? getContext().getString(2131492962)
                        : StringsKt.contains(lower, "grace", false)
                                ? getContext().getString(2131492957)
                                : StringsKt.contains(lower, "suspend", false)
                                                || StringsKt.contains(lower, "past due", false)
                                                || StringsKt.contains(lower, "pastdue", false)
                                                || StringsKt.contains(lower, "unpaid", false)
                                        ? getContext().getString(2131492959)
                                        : StringsKt.contains(lower, "expire", false)
                                                ? getContext().getString(2131492956)
                                                : StringsKt.contains(lower, "cancel", false)
                                                        ? getContext().getString(2131492955)
                                                        : StringsKt.contains(lower, "revoke", false)
                                                                ? getContext().getString(2131492958)
                                                                : r);
    }
}
