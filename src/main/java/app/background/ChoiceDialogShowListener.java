/*
 * Waits for the orientation dialog to appear, then attaches a ChoiceItemClickListener to its list
 * view, so tapping a row applies the matching entry of choices. MainActionLambda case 0 installs
 * it; the dialog's single-choice items there are created with no click listener of their own.
 */
package app.background;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ca.restomenupro.restohive.MainActivity;

public final class ChoiceDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final String[] choices;

    public ChoiceDialogShowListener(AlertDialog alertDialog, MainActivity mainActivity, String[] strArr) {
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.choices = strArr;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        String[] choices = this.choices;
        // The list view is used only once the dialog is showing.
        this.dialog.getListView().setOnItemClickListener(new ChoiceItemClickListener(this.dialog, mainActivity, choices));
    }
}
