/*
 * Full-screen setup guide that shows one of three steps at a time in a card under a fixed heading.
 * The steps come from string resources, and stepIndex selects the one shown. showStep builds an
 * OverlayUpdateAction for that step and runs it either at once or after fading the card's three
 * text views out. The view starts hidden and takes no clicks or focus itself; detaching clears
 * showing and removes hideRunnable from the queue.
 */
package app.pairing.ui;

import app.animation.OverlayUpdateAction;

import app.background.TimedActionRunnable;

import app.common.ViewActionRunnable;


import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.restomenupro.restohive.MainActivity;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class WallStepView extends FrameLayout {

    /**
     * The three steps in display order; stepIndex must stay within 0 to 2 for showStep.
     */
    public final List steps;

    public final TextView pillView;
    public final TextView kickerView;
    public final TextView titleView;
    public final TextView bodyView;
    public final TextView actionView;

    /**
     * Index into steps of the step on display; 0 after construction.
     */
    public int stepIndex = 0;
    public boolean showing = false;
    /**
     * One instance for the view's lifetime, so removeCallbacks, which matches the same Runnable
     * object, can withdraw it when the view is detached.
     */
    public final TimedActionRunnable hideRunnable;

    public WallStepView(MainActivity activity) {
        super(activity);
        pillView = new TextView(activity);
        kickerView = new TextView(activity);
        titleView = new TextView(activity);
        bodyView = new TextView(activity);
        actionView = new TextView(activity);
        // Built once per view from the activity's string resources, each step taking its kicker,
        // title and body in that order.
        steps =
                CollectionsKt.listOf(
                        new SetupStep[] {
                            new SetupStep(
                                    activity.getString(2131492947),
                                    activity.getString(2131492943),
                                    activity.getString(2131492942)),
                            new SetupStep(
                                    activity.getString(2131492946),
                                    activity.getString(2131492941),
                                    activity.getString(2131492940)),
                            new SetupStep(
                                    activity.getString(2131492945),
                                    activity.getString(2131492939),
                                    activity.getString(2131492938))
                        });
        hideRunnable = new TimedActionRunnable(5, this);
        setBackgroundColor(Color.rgb(8, 10, 14));
        // The frame itself neither handles clicks nor takes focus, and the scroll view below is
        // made unfocusable too, so key focus stays with other views.
        setClickable(false);
        setFocusable(false);
        setVisibility(GONE);

        var scroll = new ScrollView(activity);
        // fillViewport stretches the column to at least the screen height, so short content still
        // fills the background, while taller content scrolls.
        scroll.setFillViewport(true);
        scroll.setFocusable(false);
        // No overscroll glow at the ends of the scroll.
        scroll.setOverScrollMode(OVER_SCROLL_NEVER);

        var column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(dp(58), dp(34), dp(58), dp(34));

        var brand = new ImageView(activity);
        brand.setImageResource(2131034216);
        brand.setScaleType(ImageView.ScaleType.FIT_CENTER);
        brand.setAdjustViewBounds(true);
        brand.setContentDescription(activity.getString(2131492865));

        var heading = new TextView(activity);
        heading.setText(activity.getString(2131492936));
        heading.setTextColor(Color.WHITE);
        heading.setTextSize(31f);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setGravity(Gravity.CENTER);

        var subheading = new TextView(activity);
        subheading.setText(activity.getString(2131492935));
        subheading.setTextColor(Color.rgb(190, 199, 212));
        subheading.setTextSize(16f);
        subheading.setGravity(Gravity.CENTER);
        // Caps the line width at 980 dp, so a long subtitle wraps instead of spanning a wide
        // screen.
        subheading.setMaxWidth(dp(980));

        pillView.setTextColor(Color.rgb(255, 222, 72));
        pillView.setTextSize(15f);
        pillView.setTypeface(Typeface.DEFAULT_BOLD);
        pillView.setGravity(Gravity.CENTER);
        pillView.setPadding(dp(18), dp(8), dp(18), dp(8));
        var pillBackground = new GradientDrawable();
        pillBackground.setShape(GradientDrawable.RECTANGLE);
        pillBackground.setColor(Color.rgb(31, 35, 44));
        pillBackground.setCornerRadius(dp(18));
        pillBackground.setStroke(dp(1), Color.rgb(72, 78, 92));
        pillView.setBackground(pillBackground);

        var card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(34), dp(24), dp(34), dp(24));
        var cardBackground = new GradientDrawable();
        cardBackground.setShape(GradientDrawable.RECTANGLE);
        cardBackground.setColor(Color.rgb(18, 22, 29));
        cardBackground.setCornerRadius(dp(22));
        cardBackground.setStroke(dp(1), Color.rgb(58, 66, 80));
        card.setBackground(cardBackground);

        kickerView.setTextColor(Color.rgb(255, 218, 54));
        kickerView.setTextSize(13f);
        kickerView.setTypeface(Typeface.DEFAULT_BOLD);
        // Letter spacing is in ems, so 0.08 adds 8 percent of the text size between letters.
        kickerView.setLetterSpacing(0.08f);
        kickerView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(24f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        bodyView.setTextColor(Color.rgb(218, 224, 234));
        bodyView.setTextSize(17f);
        bodyView.setGravity(Gravity.CENTER);
        bodyView.setLineSpacing(0f, 1.16f);
        bodyView.setMaxWidth(dp(1040));

        actionView.setTextColor(Color.rgb(255, 218, 54));
        actionView.setTextSize(18f);
        actionView.setGravity(Gravity.CENTER);
        actionView.setLetterSpacing(0.16f);

        var ready = new TextView(activity);
        ready.setText(activity.getString(2131492948));
        ready.setTextColor(Color.rgb(132, 214, 168));
        ready.setTextSize(15f);
        ready.setTypeface(Typeface.DEFAULT_BOLD);
        ready.setGravity(Gravity.CENTER);
        var hint = new TextView(activity);
        hint.setText(activity.getString(2131492937));
        hint.setTextColor(Color.rgb(152, 161, 176));
        hint.setTextSize(13f);
        hint.setGravity(Gravity.CENTER);

        // Kicker and title get 8 and 12 dp below them; the body has no margin, so the card's 24 dp
        // padding closes it.
        var kickerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        kickerParams.bottomMargin = dp(8);
        card.addView(kickerView, kickerParams);
        var titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dp(12);
        card.addView(titleView, titleParams);
        card.addView(bodyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The logo box is 124 by 88 dp; FIT_CENTER with adjustViewBounds scales the image to fit
        // it without distortion.
        var brandParams = new LinearLayout.LayoutParams(dp(124), dp(88));
        brandParams.bottomMargin = dp(8);
        // Children stack top to bottom in the order added: logo, heading, subheading, pill, step
        // card, action line, ready line and hint.
        column.addView(brand, brandParams);
        var headingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headingParams.bottomMargin = dp(6);
        column.addView(heading, headingParams);
        var subheadingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subheadingParams.bottomMargin = dp(14);
        column.addView(subheading, subheadingParams);
        var pillParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pillParams.bottomMargin = dp(18);
        column.addView(pillView, pillParams);
        var cardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardParams.bottomMargin = dp(13);
        column.addView(card, cardParams);
        var actionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        actionParams.bottomMargin = dp(8);
        column.addView(actionView, actionParams);
        var readyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        readyParams.bottomMargin = dp(6);
        column.addView(ready, readyParams);
        column.addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scroll.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Fills the card with step 0 immediately, so its texts are set before the view is first
        // shown.
        showStep(false);
    }

    /**
     * Same conversion as the overlay: it truncates, and at density 2 dp(58) gives 116.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * With animate false the step is applied at once. Otherwise the kicker, title and body fade to
     * transparent over 90 ms, and each view's end action runs a ViewActionRunnable wrapping the
     * same update action.
     */
    public final void showStep(boolean animate) {
        // Throws IndexOutOfBoundsException when stepIndex is outside 0 to 2; the raw list element
        // is cast to SetupStep.
        var step = (SetupStep) steps.get(stepIndex);
        var apply = new OverlayUpdateAction(this, step);
        if (!animate) {
            apply.invoke();
            return;
        }
        var views =
                CollectionsKt.listOf(new TextView[] {kickerView, titleView, bodyView});
        for (var item : views) {
            var v = (TextView) item;
            // Cancelling first stops a fade still running from an earlier call. An action set with
            // withEndAction runs only when its animation ends normally, so the cancelled fade's
            // pending action does not run.
            v.animate().cancel();
            v.animate()
                    .alpha(0f)
                    .setDuration(90)
                    .withEndAction(new ViewActionRunnable(apply, v, 11))
                    .start();
        }
    }
    @Override
    public final void onDetachedFromWindow() {
        // Clears showing and withdraws any pending hideRunnable, so it does not run after the view
        // leaves the window.
        showing = false;
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
