/*
 * Click listener shared by two dialogs. The Function0 constructor makes a click run that callback.
 * The PairingView constructor makes a click set the view's column and row counts, save them to its
 * preferences, refresh the grid button text and post a DelayedActionRunnable with id 5. The second
 * path then dismisses the dialog itself.
 */
package app.background;

import android.content.DialogInterface;

import app.pairing.ui.DelayedActionRunnable;
import app.pairing.ui.PairingView;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/** Either runs a callback or applies the grid size picked in a dialog, depending on {@code $id}. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int $id;
    public final Object target;

    public DialogClickListener(Function0 callback) {
        this.$id = 0;
        this.target = callback;
    }

    public DialogClickListener(PairingView pairingView) {
        this.$id = 1;
        this.target = pairingView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int it) {
        switch (this.$id) {
            case 0:
                Function0 callback = (Function0) this.target;
                callback.invoke();
                return;
            default:
                PairingView this$0 = (PairingView) this.target;
                // Choice index -> (columns, rows)
                Pair grid = it != 1 ? it != 2 ? it != 3 ? it != 4 ? new Pair(1, 1) : new Pair(2, 2) : new Pair(4, 1) : new Pair(3, 1) : new Pair(2, 1);
                int columns = ((Number) grid.getFirst()).intValue();
                int rows = ((Number) grid.getSecond()).intValue();
                this$0.columns = columns;
                this$0.rows = rows;
                // apply() writes to disk in the background, but the view fields are already set
                // for the text refresh and the posted action.
                this$0.prefs.edit().putInt("columns", columns).putInt("rows", rows).apply();
                this$0.updateGridButtonText();
                this$0.post(new DelayedActionRunnable(this$0, 5));
                dialogInterface.dismiss();
                return;
        }
    }
}
