/*
 * Reads the owner's columns and rows to preselect a layout, and hands the picked item to a
 * DialogClickListener built with the owner. The retry path reads onRetry only at click time, so a
 * callback set after the listener was attached still runs.
 */
package app.pairing.ui;

import android.app.AlertDialog;
import android.view.View;

import app.background.DialogClickListener;

import kotlin.jvm.functions.Function0;

// Click handler of the pairing view: action 0 opens the wall-layout picker with the current
// layout preselected, any other action runs the view's retry callback if one is set.
public final class WallClickListener implements View.OnClickListener {
    public final int action;
    public final PairingView owner;

    public WallClickListener(PairingView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                {
                    // Index order matters: the first entry, from a string resource, is the
                    // fallback, and indexes 1 to 4 are 2×1, 3×1, 4×1 and 2×2.
                    String[] options = {
                            owner.getContext().getString(2131492980), "2 × 1 wall", "3 × 1 wall", "4 × 1 wall",
                            "2 × 2 wall"
                    };
                    // Any grid not in the list, such as 1×1 or 3×2, preselects index 0; 3 columns
                    // by 1 row preselects index 2.
                    var current =
                            owner.columns == 2 && owner.rows == 1
                                    ? 1
                                    : owner.columns == 3 && owner.rows == 1
                                            ? 2
                                            : owner.columns == 4 && owner.rows == 1
                                                    ? 3 : owner.columns == 2 && owner.rows == 2 ? 4 : 0;
                    // The cancel button has no listener and only closes the dialog.
                    new AlertDialog.Builder(owner.getContext())
                            .setTitle(2131492982)
                            .setSingleChoiceItems(
                                    options,
                                    current,
                                    new DialogClickListener(owner))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return;
                }
            default:
                {
                    // With no retry callback set, the click does nothing.
                    Function0 callback = owner.onRetry;
                    if (callback != null) {
                        callback.invoke();
                    }
                    return;
                }
        }
    }
}
