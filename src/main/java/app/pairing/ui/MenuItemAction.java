/*
 * Runs the callback on a MenuPanel that matches one menu button, picked by the index fixed at
 * construction. Each invoke reads the panel's callback at that moment, so a callback set or
 * replaced after the buttons were built still takes effect. A null callback makes the press do
 * nothing.
 */
package app.pairing.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class MenuItemAction extends Lambda implements Function0 {
    public final int index;
    public final MenuPanel menu;

    public MenuItemAction(MenuPanel menuPanel, int action) {
        // Arity 0 matches Function0: invoke takes no arguments.
        super(0);
        index = action;
        menu = menuPanel;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 4 map to refresh, update check, orientation, home app and repair. Any other
        // value, including the 5 that MenuPanel passes, runs the close callback.
        switch (index) {
            case 0: {
                Function0 onRefresh = menu.getOnRefresh();
                if (onRefresh != null) {
                    onRefresh.invoke();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Function0 onCheckUpdate = menu.getOnCheckUpdate();
                if (onCheckUpdate != null) {
                    onCheckUpdate.invoke();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Function0 onOrientation = menu.getOnOrientation();
                if (onOrientation != null) {
                    onOrientation.invoke();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Function0 onHomeApp = menu.getOnHomeApp();
                if (onHomeApp != null) {
                    onHomeApp.invoke();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Function0 onRepair = menu.getOnRepair();
                if (onRepair != null) {
                    onRepair.invoke();
                }
                return Unit.INSTANCE;
            }
            default: {
                Function0 onClose = menu.getOnClose();
                if (onClose != null) {
                    onClose.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
