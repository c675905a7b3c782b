package app.pairing.ui;

import android.view.View;
import android.widget.Button;

// Shows the button's text in black while it has focus and in white otherwise.
public final class FocusTextColorListener implements View.OnFocusChangeListener {
    public final int variant;
    public final Button btn;
    public FocusTextColorListener(Button btn, int variant) {
        this.variant = variant;
        this.btn = btn;
    }
    /**
     * Every focus change overwrites the text color, so a color set elsewhere lasts only until the
     * next change.
     */
    @Override
    public final void onFocusChange(View v, boolean on) {
        this.btn.setTextColor(on ? 0xFF000000 : 0xFFFFFFFF);
    }
}
