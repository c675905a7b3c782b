/*
 * Each method passes ROLE_HOME to the RoleManager it is given, so callers never handle the role
 * constant themselves.
 */
package app.compat;

import android.app.role.RoleManager;
import android.content.Intent;

// RoleManager calls for the home role, kept apart because RoleManager exists from API 29 only.
public final class RoleHelper {
    /**
     * Only static methods; the private constructor blocks instances.
     */
    private RoleHelper() {
    }

    public static boolean isRoleAvailable(RoleManager roleManager) {
        return roleManager.isRoleAvailable(RoleManager.ROLE_HOME);
    }

    public static boolean isRoleHeld(RoleManager roleManager) {
        return roleManager.isRoleHeld(RoleManager.ROLE_HOME);
    }

    public static Intent createRequestRoleIntent(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
    }
}
