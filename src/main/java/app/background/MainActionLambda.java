/*
 * Function0 whose id picks one main-screen action. The actions are an orientation picker dialog, a
 * request to become the default home app with fallbacks, an overlay reset and its confirmation, a
 * reconnect and its confirmation, and an update check. It can also fetch the session's screen id,
 * hide the status overlay, post a delayed relaunch, or refresh content by default. Confirmation
 * actions wrap another instance of this class, so ids 3 and 7 only ask, and ids 2 and 6 do the
 * work once confirmed.
 */
package app.background;

import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.compat.RoleHelper;
import app.coroutines.CoroutineLauncher;
import app.model.TvSession;
import app.pairing.ui.MenuPanel;
import ca.restomenupro.restohive.MainActivity;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Actions of the main screen, selected by {@code $id}. */
public final class MainActionLambda extends Lambda implements Function0 {
    public final int $id;
    public final MainActivity this$0;

    public MainActionLambda(MainActivity mainActivity, int i) {
        super(0);
        this.$id = i;
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.this$0;
        switch (this.$id) {
            case 0: {
                // These mode values are what setOrientationMode receives; the labels beside them
                // are only what the dialog shows.
                String[] modes = {"Auto", "Landscape", "Portrait"};
                String[] labels = {activity.getString(2131492972), activity.getString(2131492975), activity.getString(2131492976)};
                int current = ArraysKt.indexOf(modes, activity.getOrientationMode());
                // An orientation mode not in the list preselects the first row, Auto.
                int selected = current >= 0 ? current : 0;
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(2131492977)
                        .setSingleChoiceItems(labels, selected, null)
                        .setNegativeButton(android.R.string.cancel, null).create();
                // Item clicks are wired after the dialog is shown, through
                // ChoiceDialogShowListener, which maps the tapped row back to modes.
                dialog.setOnShowListener(new ChoiceDialogShowListener(dialog, activity, modes));
                dialog.show();
                return unit;
            }
            case 1: {
                if (activity.isDefaultLauncher()) {
                    activity.statusText = activity.getString(2131492952);
                    activity.renderStatus(false);
                } else if (activity.isDefaultLauncher()) {
                    activity.statusText = activity.getString(2131492952);
                    activity.renderStatus(false);
                } else {
                    RoleManager roleManager;
                    boolean requested;
                    // The role path needs API 29 or later, a RoleManager service and an available
                    // role; otherwise requested stays false and the fallbacks run.
                    if (Build.VERSION.SDK_INT >= 29
                            && (roleManager = activity.getSystemService(RoleManager.class)) != null
                            && RoleHelper.isRoleAvailable(roleManager)) {
                        // If the role is already held, only a status message is shown and no
                        // request is made.
                        if (RoleHelper.isRoleHeld(roleManager)) {
                            activity.statusText = activity.getString(2131492952);
                            activity.renderStatus(false);
                            return unit;
                        }
                        Object result;
                        try {
                            activity.startActivity(RoleHelper.createRequestRoleIntent(roleManager));
                            result = Boolean.TRUE;
                        } catch (Throwable e) {
                            result = ResultKt.createFailure(e);
                        }
                        // Any Throwable from startActivity is stored as a Result failure and
                        // counts as not requested, so the next fallback is tried.
                        requested = (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
                    } else {
                        requested = false;
                    }
                    // Fall back to the home settings screen, then to a launcher chooser.
                    if (!requested) {
                        Object result;
                        try {
                            // First fallback: open the system home settings screen.
                            activity.startActivity(new Intent("android.settings.HOME_SETTINGS"));
                            result = Boolean.TRUE;
                        } catch (Throwable e) {
                            result = ResultKt.createFailure(e);
                        }
                        if (!(Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result)) {
                            Object chooserResult;
                            try {
                                // Second fallback: a chooser of apps that handle the MAIN action
                                // with the HOME and DEFAULT categories.
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.HOME");
                                intent.addCategory("android.intent.category.DEFAULT");
                                activity.startActivity(Intent.createChooser(intent, activity.getString(2131492950)));
                                chooserResult = Boolean.TRUE;
                            } catch (Throwable e) {
                                chooserResult = ResultKt.createFailure(e);
                            }
                            // The failure status is shown only when the role request, the home
                            // settings and the chooser all fail to start.
                            if (!(Boolean) (chooserResult instanceof Result.Failure ? Boolean.FALSE : chooserResult)) {
                                activity.statusText = activity.getString(2131492954);
                                activity.renderStatus(false);
                            }
                        }
                    }
                }
                return unit;
            }
            case 2: {
                MenuPanel statusOverlay = activity.statusOverlay;
                if (statusOverlay == null) {
                    // Each overlay action throws if statusOverlay was never initialized, before
                    // anything is hidden.
                    Intrinsics.throwUninitializedPropertyAccessException("statusOverlay");
                    throw null;
                }
                statusOverlay.hide();
                // Runs only as the confirmed action from id 3.
                activity.onResetConfirmed();
                return unit;
            }
            case 3: {
                String title = activity.getString(2131492997);
                String message = activity.getString(2131492996);
                // The confirmation's action is id 2, so the reset happens only after the user
                // confirms.
                MainActivity.showConfirmation(activity, title, message, new MainActionLambda(activity, 2));
                return unit;
            }
            case 4: {
                TvSession session = activity.getSession();
                // This is the only action that returns a value other than Unit: the session's
                // screen id, or null when there is no session.
                return session != null ? session.screenId : null;
            }
            case 5: {
                MenuPanel statusOverlay = activity.statusOverlay;
                if (statusOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusOverlay");
                    throw null;
                }
                statusOverlay.hide();
                return unit;
            }
            case 6: {
                MenuPanel statusOverlay = activity.statusOverlay;
                if (statusOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusOverlay");
                    throw null;
                }
                statusOverlay.hide();
                // The reconnect runs as a coroutine in the activity scope after the overlay is
                // hidden; it is reached through the id 7 confirmation.
                CoroutineLauncher.launch(activity.activityScope, new ForcedReconnect(activity));
                return unit;
            }
            case 7: {
                String title = activity.getString(2131492994);
                String message = activity.getString(2131492993);
                MainActivity.showConfirmation(activity, title, message, new MainActionLambda(activity, 6));
                return unit;
            }
            case 8: {
                // The update check also runs in the activity scope, so it shares that scope's
                // lifetime.
                CoroutineLauncher.launch(activity.activityScope, new UpdateCheckTask(activity));
                return unit;
            }
            case 9: {
                View host = activity.contentHost;
                if (host == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("contentHost");
                    throw null;
                }
                // ActivityTask id 1 relaunches the app; the 500 ms delay is applied through the
                // content host's message queue.
                host.postDelayed(new ActivityTask(activity, 1), 500L);
                return unit;
            }
            default: {
                // Every id not listed above, 10 and beyond, refreshes content with a false flag.
                activity.refreshContent(false);
                return unit;
            }
        }
    }
}
