/*
 * Handles a tap on a row of the orientation dialog: it closes the dialog, passes the tapped entry
 * of choices to setOrientationMode, and re-renders the status.
 */
package app.background;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import ca.restomenupro.restohive.MainActivity;

/** Applies the orientation picked in the choice dialog. */
public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final String[] choices;

    public ChoiceItemClickListener(AlertDialog alertDialog, MainActivity mainActivity, String[] strArr) {
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.choices = strArr;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MainActivity mainActivity = this.activity;
        String[] choices = this.choices;
        this.dialog.dismiss();
        // The position indexes choices directly, so choices must match the dialog's row order; for
        // example, row 1 passes Landscape from MainActionLambda's modes.
        mainActivity.setOrientationMode(choices[i]);
        mainActivity.renderStatus(false);
    }
}
