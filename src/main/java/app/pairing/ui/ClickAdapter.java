package app.pairing.ui;

import android.view.View;

import functions.Callback;

// Runs the callback on every click.
public final class ClickAdapter implements View.OnClickListener {
    public final Callback action;

    public ClickAdapter(Callback action) {
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        action.invoke();
    }
}
