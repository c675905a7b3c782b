/*
 * Adapts a Kotlin no-argument function to View.OnClickListener; the clicked view is ignored.
 */
package app.pairing.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

// Runs the callback on every click.
public final class ClickAdapter implements View.OnClickListener {
    public final Function0 action;

    public ClickAdapter(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        action.invoke();
    }
}
