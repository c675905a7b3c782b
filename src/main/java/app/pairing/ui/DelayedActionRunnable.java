package app.pairing.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Objects;

// Posted callbacks of the pairing view, chosen by action: 0 continues the dot pulse, 3 dims the dot
// while it shows the bullet and the retry button is hidden, 4 restores the dot's scale, the rest refresh.
public final class DelayedActionRunnable implements Runnable {

    public final int action;
    public final PairingView owner;

    public DelayedActionRunnable(PairingView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                {
                    // The pulse goes on only while the dot still shows the bullet, so any other
                    // text ends the loop.
                    if (Objects.equals(owner.statusIcon.getText(), "\u2022")) {
                        owner.resetBullet();
                    }
                    return;
                }
            // Actions 1 and 2 and any unlisted action all refresh.
            case 1:
                {
                    owner.applyGridScale();
                    return;
                }
            case 2:
                {
                    owner.applyGridScale();
                    return;
                }
            case 3:
                {
                    TextView dot = owner.statusIcon;
                    // The dot dims only while the retry button is hidden.
                    // It fades to 35% alpha and 82% scale over 520 ms, then action 0 checks the
                    // bullet again.
                    if (Objects.equals(dot.getText(), "\u2022") && owner.retryButton.getVisibility() != View.VISIBLE) {
                        dot.animate().alpha(0.35F).scaleX(0.82F).scaleY(0.82F).setDuration(520L)
                                .withEndAction(new DelayedActionRunnable(owner, 0)).start();
                    }
                    return;
                }
            case 4:
                {
                    // Restores only the scale; alpha is left as it is.
                    owner.statusIcon.animate().scaleX(1.0F).scaleY(1.0F).setDuration(160L).start();
                    return;
                }
            default:
                {
                    owner.applyGridScale();
                    return;
                }
        }
    }
}
