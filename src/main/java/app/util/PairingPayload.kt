/*
 * Builds the JSON body that describes this device for the pairing request. It combines Build
 * fields, the installed package's version, and a DisplayProfile made from the wall layout saved in
 * preferences plus the current display size.
 */
package app.util

import android.content.Context
import android.os.Build
import app.model.DisplayProfile
import ca.restomenupro.restohive.MainActivity
import org.json.JSONObject

object PairingPayload {
    /**
     * The screen's description sent with pairing/start: model, app version and its display profile,
     * a hardware wall when the wall layout chosen on the pairing screen has more than one panel.
     */
    fun build(activity: MainActivity): JSONObject {
        val prefs = activity.getSharedPreferences("rmp_pairing_display", Context.MODE_PRIVATE)
        // Missing keys default to 1, so a screen with no chosen layout counts as one panel: 1 × 1
        // = 1 gives Normal, while 2 rows × 3 columns = 6 gives HardwareWall.
        val rows = prefs.getInt("rows", 1)
        val columns = prefs.getInt("columns", 1)
        // The display size in pixels as the activity's resources report it; it fills the profile's
        // last two values.
        val metrics = activity.resources.displayMetrics
        val profile = DisplayProfile(
            if (rows * columns > 1) "HardwareWall" else "Normal",
            rows, columns, null, null, null, null, metrics.widthPixels, metrics.heightPixels,
        )
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        return JSONObject()
            .put("deviceName", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("appVersionName", info.versionName)
            .put("appVersionCode", info.versionCode)
            .put("displayProfile", profile.toJson())
    }
}
