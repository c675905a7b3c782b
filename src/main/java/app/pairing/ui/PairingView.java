/*
 * Renders a full-screen pairing screen: a scrollable column with a logo, a title, a grouped
 * pairing code, a QR image, a status line and a retry button, plus a button showing the wall grid
 * size. showPairing fills the code and QR from a PairingStart and returns every text to the
 * waiting state. setStatus switches between a normal message and an error state with a shake and a
 * retry button, and showPaired swaps in a check mark and dims the code and QR. rows and columns
 * come from shared preferences and drive both the grid button label and applyGridScale, which
 * enlarges the layout and scales it back down to fit the parent.
 */
package app.pairing.ui;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.PairingStart;
import ca.restomenupro.restohive.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Locale;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Result;

public final class PairingView extends FrameLayout {
    public Function0 onRetry;
    public final TextView titleView;
    public final TextView codeLabel;
    public final TextView codeView;
    public final ImageView qrView;
    public final TextView subtitleView;
    public final Button gridButton;
    public final TextView statusIcon;
    public final TextView statusView;
    public final Button retryButton;
    public final LinearLayout content;
    public final SharedPreferences prefs;
    /**
     * Grid rows and columns are each clamped to 1..4 when loaded. They are public and mutable, so
     * applyGridScale checks the lower bound again.
     */
    public int rows;
    public int columns;

    public PairingView(MainActivity activity) {
        super(activity);
        ImageView logoView = new ImageView(activity);
        titleView = new TextView(activity);
        codeLabel = new TextView(activity);
        codeView = new TextView(activity);
        qrView = new ImageView(activity);
        subtitleView = new TextView(activity);
        gridButton = new Button(activity);
        statusIcon = new TextView(activity);
        statusView = new TextView(activity);
        retryButton = new Button(activity);
        content = new LinearLayout(activity);
        ScrollView scrollView = new ScrollView(activity);
        // Private preferences file (mode 0) that holds the saved grid size.
        prefs = activity.getSharedPreferences("rmp_pairing_display", 0);
        // Missing keys default to 1, and stored values are clamped, e.g. a saved 7 becomes 4 and a
        // saved 0 becomes 1.
        rows = RangesKt.coerceIn(prefs.getInt("rows", 1), 1, 4);
        columns = RangesKt.coerceIn(prefs.getInt("columns", 1), 1, 4);
        setBackgroundColor(Color.rgb(9, 10, 12));
        setClipToPadding(false);
        scrollView.setFillViewport(true);
        scrollView.setFocusable(false);
        scrollView.setClipToPadding(false);
        // Mode 2 turns off overscroll effects. fillViewport stretches the column to at least the
        // viewport height, so short content still fills the screen.
        scrollView.setOverScrollMode(2);
        content.setOrientation(1);
        content.setGravity(1);
        content.setPadding(toPx(36), toPx(20), toPx(36), toPx(28));
        logoView.setImageResource(2131034216);
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setContentDescription(activity.getString(2131492865));
        titleView.setText(activity.getString(2131492991));
        titleView.setTextColor(-1);
        titleView.setTextSize(30.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(17);
        subtitleView.setText(activity.getString(2131492987));
        subtitleView.setTextColor(Color.rgb(190, 195, 201));
        subtitleView.setTextSize(16.0f);
        subtitleView.setGravity(17);
        subtitleView.setMaxWidth(toPx(760));
        codeLabel.setText(activity.getString(2131492979));
        codeLabel.setTextColor(Color.rgb(190, 195, 201));
        codeLabel.setTextSize(14.0f);
        codeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        codeLabel.setGravity(17);
        codeView.setTextColor(Color.rgb(246, 201, 69));
        codeView.setTextSize(40.0f);
        codeView.setTypeface(Typeface.MONOSPACE);
        codeView.setGravity(17);
        codeView.setLetterSpacing(0.12f);
        gridButton.setAllCaps(false);
        gridButton.setFocusable(true);
        gridButton.setBackground(activity.getDrawable(2131034193));
        gridButton.setTextColor(-1);
        gridButton.setPadding(toPx(18), toPx(4), toPx(18), toPx(4));
        gridButton.setOnClickListener(new WallClickListener(this, 0));
        gridButton.setOnFocusChangeListener(new FocusTextColorListener(gridButton, 0));
        qrView.setBackgroundColor(-1);
        qrView.setElevation(toPx(8));
        qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qrView.setContentDescription(activity.getString(2131492985));
        // The bullet is the idle marker. setStatus and showPaired replace it with ! or a check
        // mark, and resetBullet and showPairing restore it.
        statusIcon.setText("\u2022");
        statusIcon.setTextColor(Color.rgb(246, 201, 69));
        statusIcon.setTextSize(30.0f);
        statusIcon.setTypeface(Typeface.DEFAULT_BOLD);
        statusIcon.setGravity(17);
        statusView.setText(activity.getString(2131492992));
        statusView.setTextColor(-1);
        statusView.setTextSize(16.0f);
        statusView.setGravity(17);
        retryButton.setText(activity.getString(2131492986));
        retryButton.setFocusable(true);
        retryButton.setBackground(activity.getDrawable(2131034193));
        retryButton.setTextColor(-1);
        retryButton.setVisibility(8);
        retryButton.setOnClickListener(new WallClickListener(this, 1));
        retryButton.setOnFocusChangeListener(new FocusTextColorListener(retryButton, 1));
        // Children are added top to bottom in this order. The logo gets a fixed 104 by 82 dp box.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(toPx(104), toPx(82));
        layoutParams1.bottomMargin = toPx(4);
        content.addView(logoView, layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.bottomMargin = toPx(8);
        content.addView(titleView, layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.bottomMargin = toPx(10);
        content.addView(subtitleView, layoutParams3);
        content.addView(codeLabel, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.bottomMargin = toPx(5);
        content.addView(codeView, layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, toPx(42));
        layoutParams5.bottomMargin = toPx(12);
        content.addView(gridButton, layoutParams5);
        // The QR image is a fixed 232 dp square, so FIT_CENTER scales the 700 px bitmap to fit it.
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(toPx(232), toPx(232));
        layoutParams6.bottomMargin = toPx(8);
        content.addView(qrView, layoutParams6);
        content.addView(statusIcon, new LinearLayout.LayoutParams(-1, toPx(38)));
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams7.bottomMargin = toPx(10);
        content.addView(statusView, layoutParams7);
        content.addView(retryButton, new LinearLayout.LayoutParams(-2, -2));
        scrollView.addView(content, new FrameLayout.LayoutParams(-1, -2));
        addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        updateGridButtonText();
        // post() queues DelayedActionRunnable with index 1 to run on the UI thread after the
        // constructor returns, not during it.
        post(new DelayedActionRunnable(this, 1));
    }

    /**
     * Takes the view explicitly because the method is static. Cancelling the running icon
     * animation first lets the pop-in start from its own 0 alpha and 0.35 scale, not from a
     * half-finished pulse. The icon then grows to 1.2 over 260 ms, after which
     * DelayedActionRunnable index 4 runs.
     */
    public static void showPaired(PairingView view) {
        String message = view.getContext().getString(2131492988);
        view.retryButton.setVisibility(8);
        TextView statusIcon = view.statusIcon;
        statusIcon.animate().cancel();
        statusIcon.setText("\u2713");
        statusIcon.setTextColor(Color.rgb(76, 217, 100));
        statusIcon.setAlpha(0.0f);
        statusIcon.setScaleX(0.35f);
        statusIcon.setScaleY(0.35f);
        statusIcon.animate().alpha(1.0f).scaleX(1.2f).scaleY(1.2f).setDuration(260L).withEndAction(new DelayedActionRunnable(view, 4)).start();
        TextView statusView = view.statusView;
        statusView.setText(message);
        statusView.setTextColor(Color.rgb(76, 217, 100));
        view.titleView.setText(view.getContext().getString(2131492990));
        view.subtitleView.setText(view.getContext().getString(2131492989));
        // The QR fades to 0.18 and shrinks to 0.92, while the code and its label fade to 0.25;
        // showPairing resets all three.
        view.qrView.animate().alpha(0.18f).scaleX(0.92f).scaleY(0.92f).setDuration(260L).start();
        view.codeView.animate().alpha(0.25f).setDuration(260L).start();
        view.codeLabel.animate().alpha(0.25f).setDuration(260L).start();
    }

    // Lays the view out at the grid's full size and scales it down to fit the parent.
    public final void applyGridScale() {
        // Needs an attached parent that has already been measured. Before that, the method returns
        // without changing anything.
        ViewParent parent = getParent();
        View view = parent instanceof View ? (View) parent : null;
        if (view == null) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Guards against 0 or negative values written to the public fields after loading.
        int gridColumns = this.columns < 1 ? 1 : this.columns;
        int gridRows = this.rows < 1 ? 1 : this.rows;
        // Example: a 1920 by 1080 parent with 2 columns and 1 row gives a 3840 by 1080 layout.
        // Scaling by 0.5 and 1.0 brings it back to 1920 by 1080 on screen.
        int fullWidth = width * gridColumns;
        int fullHeight = height * gridRows;
        // A top-left pivot keeps the scaled view anchored to the parent's origin instead of
        // shrinking toward its centre.
        setPivotX(0.0f);
        setPivotY(0.0f);
        setScaleX(1.0f / gridColumns);
        setScaleY(1.0f / gridRows);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        // The layout params are replaced only when the size differs. requestLayout below still
        // runs on every call.
        if (lp.width != fullWidth || lp.height != fullHeight) {
            lp.width = fullWidth;
            lp.height = fullHeight;
            setLayoutParams(lp);
        }
        requestLayout();
    }

    /**
     * Unlike MenuPanel.toPx, the result is at least 1 px, e.g. 1 dp at density 0.75 truncates to 0
     * and is raised to 1.
     */
    public final int toPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.max(1, (int) (dp * density));
    }

    /**
     * Cancels any running icon animation, then pulses the bullet from 0.35 alpha and 0.82 scale up
     * to full over 520 ms. DelayedActionRunnable index 3 runs at the end.
     */
    public final void resetBullet() {
        TextView textView = statusIcon;
        textView.animate().cancel();
        textView.setText("\u2022");
        textView.setTextColor(Color.rgb(246, 201, 69));
        textView.setAlpha(0.35f);
        textView.setScaleX(0.82f);
        textView.setScaleY(0.82f);
        textView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(520L).withEndAction(new DelayedActionRunnable(this, 3)).start();
    }

    /**
     * Fades the message in from 0.35 alpha over 180 ms. isError selects a red text colour and the
     * error branch; otherwise the text colour is white (-1).
     */
    public final void setStatus(String message, boolean isError) {
        TextView textView = statusView;
        textView.animate().cancel();
        textView.setAlpha(0.35f);
        textView.setText(message);
        textView.setTextColor(isError ? Color.rgb(255, 112, 112) : -1);
        textView.animate().alpha(1.0f).setDuration(180L).start();
        Button button = retryButton;
        TextView textView2 = statusIcon;
        if (isError) {
            textView2.animate().cancel();
            textView2.setAlpha(1.0f);
            textView2.setScaleX(1.0f);
            textView2.setScaleY(1.0f);
            textView2.setText("!");
            textView2.setTextColor(Color.rgb(255, 112, 112));
            // Shake offsets in px: 0, left 10 dp, right 10 dp, left 7 dp, right 7 dp, then back to
            // 0, played along TRANSLATION_X over 360 ms.
            float[] offsets = {0.0f, -(float) toPx(10), toPx(10), -(float) toPx(7), toPx(7), 0.0f};
            ObjectAnimator animator = ObjectAnimator.ofFloat(textView2, View.TRANSLATION_X, offsets);
            animator.setDuration(360L);
            animator.start();
            // The retry button appears (0 is VISIBLE), slides up 8 dp while fading in over 220 ms,
            // and takes focus so it can be pressed straight away.
            button.setVisibility(0);
            button.setAlpha(0.0f);
            button.setTranslationY(toPx(8));
            button.animate().alpha(1.0f).translationY(0.0f).setDuration(220L).start();
            button.requestFocus();
            return;
        }
        // For a normal message the retry button is hidden again. The bullet is restored unless the
        // icon shows the check mark, so a status set after showPaired keeps the paired marker.
        button.setVisibility(8);
        if (!Intrinsics.areEqual(textView2.getText(), "\u2713")) {
            resetBullet();
        }
    }

    public final void showPairing(PairingStart pairing) throws WriterException {
        String code = pairing.pairingCode;
        int length = code.length();
        // The code is shown in groups of three characters.
        ArrayList<String> groups = new ArrayList<>((length / 3) + (length % 3 == 0 ? 0 : 1));
        int end;
        // Each pass takes up to three characters and cuts the last group at length. The start >= 0
        // test stops the loop if start + 3 overflowed. Example: ABCDEFG gives ABC, DEF and G,
        // joined as ABC DEF G with no limit (-1) on the number of groups.
        for (int start = 0; start >= 0 && start < length; start = end) {
            end = start + 3;
            CharSequence group = code.subSequence(start, end >= 0 && end <= length ? end : length);
            groups.add(group.toString());
        }
        codeView.setText(CollectionsKt.joinToString(groups, " ", "", "", -1, "...", null));
        ImageView qr = qrView;
        // A token that is blank after trimming gives empty QR text instead of a link.
        String token = StringsKt.trim(pairing.pairingToken).toString();
        String text2;
        if (token.length() == 0) {
            text2 = "";
        } else {
            Object result;
            try {
                // Builds the link from a fixed base address. The scheme is lowercased and kept
                // only if it is http or https, else https is used. A missing or blank authority
                // falls back to the default host.
                Uri uri = Uri.parse(StringsKt.trim("https://portal.example/").toString());
                String scheme = uri.getScheme();
                String authority = null;
                String safeScheme = "https";
                if (scheme != null) {
                    String lowerCase = scheme.toLowerCase(Locale.ROOT);
                    if (!lowerCase.equals("https") && !lowerCase.equals("http")) {
                        lowerCase = null;
                    }
                    if (lowerCase != null) {
                        safeScheme = lowerCase;
                    }
                }
                String encodedAuthority = uri.getEncodedAuthority();
                if (encodedAuthority != null) {
                    if (!StringsKt.isBlank(encodedAuthority)) {
                        authority = encodedAuthority;
                    }
                    if (authority == null) {
                        authority = "portal.example";
                    }
                } else {
                    authority = "portal.example";
                }
                // The token, the trimmed code and pairingSource=tv-qr are added as query
                // parameters, which Uri.Builder percent-encodes.
                result = new Uri.Builder().scheme(safeScheme).encodedAuthority(authority).path("/Admin/Screens")
                        .appendQueryParameter("token", token).appendQueryParameter("pairingCode", StringsKt.trim(code).toString())
                        .appendQueryParameter("pairingSource", "tv-qr").build().toString();
            } catch (Throwable th) {
                // Any throwable is captured as a Kotlin Result failure instead of being thrown on.
                result = ResultKt.createFailure(th);
            }
            // On failure the same link is assembled by hand, with Uri.encode applied to the token
            // and code so the query stays valid.
            text2 = (String) (result instanceof Result.Failure
                    ? "https://portal.example/Admin/Screens?token=" + Uri.encode(token) + "&pairingCode="
                    + Uri.encode(StringsKt.trim(code).toString()) + "&pairingSource=tv-qr" : result);
        }
        // Encodes the text as a 700 by 700 QR matrix. RGB_565 has no alpha channel, which this
        // opaque two-colour image does not need.
        BitMatrix matrix = new QRCodeWriter().encode(text2, BarcodeFormat.QR_CODE, 700, 700);
        Bitmap bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.RGB_565);
        // Fills all 490,000 pixels one setPixel call at a time: set matrix bits get one colour and
        // clear bits white (-1).
        for (int y = 0; y < 700; y++) {
            for (int x = 0; x < 700; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? -16777216 : -1);
            }
        }
        qr.setImageBitmap(bitmap);
        // Resets the texts, the code's opacity and the status to the same waiting state the
        // constructor sets, in case an earlier error or pairing changed them.
        titleView.setText(getContext().getString(2131492991));
        subtitleView.setText(getContext().getString(2131492987));
        codeView.setAlpha(1.0f);
        codeLabel.setAlpha(1.0f);
        statusView.setText(getContext().getString(2131492992));
        statusView.setTextColor(-1);
        statusIcon.setText("\u2022");
        statusIcon.setTextColor(Color.rgb(246, 201, 69));
        retryButton.setVisibility(8);
        // The whole column fades in and rises 18 dp over 360 ms. The QR then pops in from 0.9
        // scale after a 100 ms delay.
        View layout = content;
        layout.setAlpha(0.0f);
        layout.setTranslationY(toPx(18));
        layout.animate().alpha(1.0f).translationY(0.0f).setDuration(360L).setInterpolator(new DecelerateInterpolator())
                .start();
        qr.setScaleX(0.9f);
        qr.setScaleY(0.9f);
        qr.setAlpha(0.0f);
        qr.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(100L).setDuration(360L)
                .setInterpolator(new DecelerateInterpolator()).start();
        resetBullet();
    }

    /**
     * A 1 by 1 grid uses a plain label. Any other size fills a format string with columns, then
     * rows, e.g. 3 columns and 2 rows pass 3 and 2.
     */
    public final void updateGridButtonText() {
        String text = columns == 1 && rows == 1 ? getContext().getString(2131492982)
                : getContext().getString(2131492981, Integer.valueOf(columns), Integer.valueOf(rows));
        gridButton.setText(text);
    }

    public final Function0 getOnRetry() {
        return onRetry;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Queues DelayedActionRunnable index 2 to run after the attach call returns, once the view
        // is in its parent's tree.
        post(new DelayedActionRunnable(this, 2));
    }

    public final void setOnRetry(Function0 onRetry) {
        this.onRetry = onRetry;
    }
}
