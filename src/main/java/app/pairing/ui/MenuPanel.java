/*
 * Builds a centred, initially hidden menu card over a translucent backdrop, with a title, a
 * message line and six buttons stacked vertically. Each button is made by createButton around a
 * MenuItemAction that carries an index from 0 to 5. That action looks up the matching on* callback
 * through the getters at click time. Callers install behaviour with the setters, before or after
 * construction, and an unset callback leaves its button without effect. The orientation and home
 * app buttons are kept in fields so they stay reachable after construction.
 */
package app.pairing.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.restomenupro.restohive.MainActivity;
import kotlin.jvm.functions.Function0;

public final class MenuPanel extends FrameLayout {
    public Function0 onRefresh;
    public Function0 onCheckUpdate;
    public Function0 onOrientation;
    public Function0 onHomeApp;
    public Function0 onRepair;
    public Function0 onClose;
    /**
     * The constructor sets the style and padding here but no text.
     */
    public final TextView messageView;
    public final Button orientationButton;
    public final Button homeAppButton;

    public MenuPanel(MainActivity activity) {
        super(activity);
        TextView textView = new TextView(activity);
        this.messageView = new TextView(activity);
        setBackgroundColor(-872415232);
        setFocusable(true);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        // Vertical column with 38 dp side padding and 30 dp top and bottom padding; at density 2.0
        // that is 76 and 60 px.
        linearLayout.setPadding(toPx(38), toPx(30), toPx(38), toPx(30));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.rgb(24, 26, 31));
        gradientDrawable.setCornerRadius(toPx(18));
        linearLayout.setBackground(gradientDrawable);
        textView.setText(activity.getString(2131492879));
        textView.setTextSize(28.0f);
        textView.setTextColor(-1);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView textView2 = this.messageView;
        textView2.setTextSize(16.0f);
        textView2.setTextColor(Color.rgb(190, 195, 201));
        textView2.setPadding(0, toPx(10), 0, toPx(20));
        linearLayout.addView(textView);
        linearLayout.addView(textView2);
        String string = activity.getString(2131492995);
        // Button order sets on-screen order, and each index must match a case in
        // MenuItemAction.invoke. For example, the sixth button's 5 falls to the default close
        // case.
        linearLayout.addView(createButton(string, new MenuItemAction(this, 0)));
        String string2 = activity.getString(2131492875);
        linearLayout.addView(createButton(string2, new MenuItemAction(this, 1)));
        // The orientation label is a format string filled with a second string resource as its
        // argument.
        String string3 = activity.getString(2131492973, activity.getString(2131492972));
        this.orientationButton = createButton(string3, new MenuItemAction(this, 2));
        linearLayout.addView(this.orientationButton);
        String string4 = activity.getString(2131492953);
        this.homeAppButton = createButton(string4, new MenuItemAction(this, 3));
        linearLayout.addView(this.homeAppButton);
        String string5 = activity.getString(2131492998);
        linearLayout.addView(createButton(string5, new MenuItemAction(this, 4)));
        String string6 = activity.getString(2131492877);
        linearLayout.addView(createButton(string6, new MenuItemAction(this, 5)));
        // The card is 560 dp wide, as tall as its content, and centred (gravity 17) within the
        // full-size overlay.
        addView(linearLayout, new FrameLayout.LayoutParams(toPx(560), -2, 17));
        // Starts hidden (GONE), the same state hide() restores.
        setVisibility(8);
    }

    // Returns the first Button found in the view tree, depth first.
    public static Button findButton(View view) {
        // A Button is returned before any of its own children are searched. A tree with no Button,
        // or a null view, yields null.
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Button button = findButton(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the action in a ClickAdapter for clicks. Each button gets full width, content height
     * and a 10 dp bottom gap, so stacked buttons are evenly spaced.
     */
    public final Button createButton(String label, Function0 action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setFocusable(true);
        button.setBackground(button.getContext().getDrawable(2131034193));
        button.setTextColor(-1);
        button.setOnClickListener(new ClickAdapter(action));
        button.setOnFocusChangeListener(new FocusTextColorListener(button, 2));
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams0.bottomMargin = toPx(10);
        button.setLayoutParams(layoutParams0);
        return button;
    }

    /**
     * Multiplies dp by the display density and truncates, e.g. 18 dp at density 1.5 gives 27 px
     * and 10 dp at 1.33 gives 13. Small inputs can reach 0.
     */
    public final int toPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public final void hide() {
        setVisibility(8);
    }

    /**
     * MenuItemAction reads these getters on each press; any of them may return null.
     */
    public final Function0 getOnCheckUpdate() {
        return onCheckUpdate;
    }

    public final Function0 getOnClose() {
        return onClose;
    }

    public final Function0 getOnHomeApp() {
        return onHomeApp;
    }

    public final Function0 getOnOrientation() {
        return onOrientation;
    }

    public final Function0 getOnRefresh() {
        return onRefresh;
    }

    public final Function0 getOnRepair() {
        return onRepair;
    }

    /**
     * The setters may be called at any time, including with null to drop a button's effect.
     */
    public final void setOnCheckUpdate(Function0 onCheckUpdate) {
        this.onCheckUpdate = onCheckUpdate;
    }

    public final void setOnClose(Function0 onClose) {
        this.onClose = onClose;
    }

    public final void setOnHomeApp(Function0 onHomeApp) {
        this.onHomeApp = onHomeApp;
    }

    public final void setOnOrientation(Function0 onOrientation) {
        this.onOrientation = onOrientation;
    }

    public final void setOnRefresh(Function0 onRefresh) {
        this.onRefresh = onRefresh;
    }

    public final void setOnRepair(Function0 onRepair) {
        this.onRepair = onRepair;
    }
}
