/*
 * Picks the schedule entry that applies right now from a manifest's JSON schedule lists and reads
 * a menu or playlist id from it. Both lookups call filterActiveItems with the current time; it
 * keeps entries whose date range, weekday mask and time window contain that moment in the
 * manifest's time zone, then returns the first after priority sorting. parseLocalTime turns the
 * window strings into seconds since midnight.
 */
package app.animation;

import app.model.ContentManifest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ScheduleUtils {

    /**
     * Returns null when no entry is active or its menuId is missing or blank; optString gives an
     * empty string for a missing key, which the blank check catches.
     */
    public static String findMenuId(ContentManifest contentManifest) {
        Intrinsics.checkNotNullParameter(contentManifest, "manifest");
        JSONObject activeItem = filterActiveItems(contentManifest.schedules, contentManifest, new Date());
        if (activeItem == null) {
            return null;
        }
        String menuId = activeItem.optString("menuId");
        if (menuId == null || StringsKt.isBlank(menuId)) {
            return null;
        }
        return menuId;
    }

    public static String findPlaylistId(ContentManifest contentManifest) {
        Intrinsics.checkNotNullParameter(contentManifest, "manifest");
        JSONObject activeItem = filterActiveItems(contentManifest.playlistSchedules, contentManifest, new Date());
        if (activeItem == null) {
            return null;
        }
        String playlistId = activeItem.optString("playlistId");
        if (playlistId == null || StringsKt.isBlank(playlistId)) {
            return null;
        }
        return playlistId;
    }

    public static JSONObject filterActiveItems(ArrayList arrayList, ContentManifest contentManifest, Date date) {
        Object timeZoneResult;
        try {
            String locationTimeZone = contentManifest.locationTimeZone;
            // A null locationTimeZone falls back to the UTC id; an unrecognised id does not throw
            // but yields GMT.
            timeZoneResult = TimeZone.getTimeZone(locationTimeZone == null ? "UTC" : locationTimeZone);
        } catch (Throwable e) {
            timeZoneResult = ResultKt.createFailure(e);
        }
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Falls back to UTC when the manifest's time zone could not be resolved.
        Calendar instance = Calendar.getInstance((TimeZone) (timeZoneResult instanceof Result.Failure ? utc : timeZoneResult));
        instance.setTime(date);
        ArrayList activeItems = new ArrayList();
        for (Object next : arrayList) {
            JSONObject jsonObject = (JSONObject) next;
            // The date string is formatted in the calendar's own zone, so today is the location's
            // date; the fixed yyyy-MM-dd layout makes string comparison follow date order.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(instance.getTimeZone());
            String today = dateFormat.format(instance.getTime());
            String startDate = jsonObject.optString("effectiveStartDate");
            Intrinsics.checkNotNull(startDate);
            if (StringsKt.isBlank(startDate)) {
                startDate = null;
            }
            // Both bounds are inclusive, and a blank bound leaves that side open; an entry whose
            // start and end dates both equal today passes.
            if (startDate != null && today.compareTo(startDate) < 0) {
                continue;
            }
            String endDate = jsonObject.optString("effectiveEndDate");
            Intrinsics.checkNotNull(endDate);
            if (StringsKt.isBlank(endDate)) {
                endDate = null;
            }
            if (endDate != null && today.compareTo(endDate) > 0) {
                continue;
            }
            // Calendar fields 11, 12 and 13 are hour of day, minute and second; 14:30:05 gives
            // 52205.
            int secondsOfDay = instance.get(11) * 3600 + instance.get(12) * 60 + instance.get(13);
            String startLocalTime = jsonObject.optString("startLocalTime");
            Intrinsics.checkNotNullExpressionValue(startLocalTime, "optString(...)");
            int startTime = parseLocalTime(startLocalTime);
            String endLocalTime = jsonObject.optString("endLocalTime");
            Intrinsics.checkNotNullExpressionValue(endLocalTime, "optString(...)");
            int endTime = parseLocalTime(endLocalTime);
            // A missing dayMask defaults to 127, all seven bits set, so the entry applies every
            // day.
            int dayMask = jsonObject.optInt("dayMask", 127);
            int dayOfWeek = instance.get(7);
            if (endTime > startTime) {
                // The day bit is (DAY_OF_WEEK + 6) % 7, putting Sunday (1) at bit 0 and Saturday
                // (7) at bit 6; the window includes its start and excludes its end.
                if ((dayMask & (1 << ((dayOfWeek + 6) % 7))) == 0 || secondsOfDay < startTime || secondsOfDay >= endTime) {
                    continue;
                }
            } else if (secondsOfDay >= startTime) {
                if ((dayMask & (1 << ((dayOfWeek + 6) % 7))) == 0) {
                    continue;
                }
            } else {
                // Overnight window: the part after midnight belongs to the previous day's mask bit.
                if (secondsOfDay >= endTime) {
                    continue;
                }
                // For 22:00 to 02:00 at 01:00 on a Monday (2), 3600 is below both bounds and (2 +
                // 5) % 7 = 0 tests Sunday's bit.
                if ((dayMask & (1 << ((dayOfWeek + 5) % 7))) == 0) {
                    continue;
                }
            }
            activeItems.add(next);
        }
        // The inner mode-6 comparator puts higher priority first; the first entry after sorting is
        // returned, or null when none are active.
        return (JSONObject) CollectionsKt.firstOrNull(CollectionsKt.sortedWith(activeItems, new app.model.SortComparator(new SortComparator(6), 3)));
    }

    /**
     * Splits on ':' and reads hour, minute and second, treating a missing or non-numeric part as
     * 0: "08:30" gives 30600 and "" gives 0. Values are not clamped, so "25:00" gives 90000.
     */
    public static int parseLocalTime(String str) {
        List parts = StringsKt.split(str, new char[]{':'}, false, 0);
        String hourPart = (String) CollectionsKt.getOrNull(parts, 0);
        Integer hours;
        int hourValue = hourPart != null && (hours = StringsKt.toIntOrNull(hourPart)) != null ? hours : 0;
        int total = hourValue * 3600;
        String minutePart = (String) CollectionsKt.getOrNull(parts, 1);
        Integer minutes;
        int minuteValue = minutePart != null && (minutes = StringsKt.toIntOrNull(minutePart)) != null ? minutes : 0;
        total = minuteValue * 60 + total;
        String secondPart = (String) CollectionsKt.getOrNull(parts, 2);
        int secondValue = 0;
        if (secondPart != null) {
            Integer seconds = StringsKt.toIntOrNull(secondPart);
            if (seconds != null) {
                secondValue = seconds;
            }
        }
        return total + secondValue;
    }
}
