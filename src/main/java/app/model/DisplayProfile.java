/*
 * Describes how the screen output is arranged: a plain single display or a hardware wall of rows
 * by columns panels. fromJson and toJson carry the raw values, which may be out of range or partly
 * missing. resolve turns these raw values into a usable profile by clamping the grid and sizes and
 * filling the effective size from the panels. Any mode other than HardwareWall resolves to the
 * shared NORMAL instance, and HeartbeatResult.fromJson builds profiles with fromJson without
 * resolving them.
 */
package app.model;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class DisplayProfile {
   public final String mode;
   public final int rows;
   public final int columns;
   public final Integer panelWidth;
   public final Integer panelHeight;
   public final Integer effectiveWidth;
   public final Integer effectiveHeight;
   public final Integer reportedOutputWidth;
   public final Integer reportedOutputHeight;

   /**
    * Shared single-screen profile with one row, one column and every size null; resolve returns
    * this same instance for all non-wall modes.
    */
   public static final DisplayProfile NORMAL;

   public DisplayProfile(
      String mode,
      int rows,
      int columns,
      Integer panelWidth,
      Integer panelHeight,
      Integer effectiveWidth,
      Integer effectiveHeight,
      Integer reportedOutputWidth,
      Integer reportedOutputHeight
   ) {
      this.mode = mode;
      this.rows = rows;
      this.columns = columns;
      this.panelWidth = panelWidth;
      this.panelHeight = panelHeight;
      this.effectiveWidth = effectiveWidth;
      this.effectiveHeight = effectiveHeight;
      this.reportedOutputWidth = reportedOutputWidth;
      this.reportedOutputHeight = reportedOutputHeight;
   }

   static {
      NORMAL = new DisplayProfile("Normal", 1, 1, null, null, null, null, null, null);
   }

   /** Reads the keys that toJson writes; a missing mode, rows or columns is a single screen. */
   public static DisplayProfile fromJson(JSONObject json) {
      // Sizes go through JsonFields.optIntOrNull, so resolve, not this method, supplies any
      // default for a size.
      return new DisplayProfile(json.optString("mode", "Normal"), json.optInt("rows", 1), json.optInt("columns", 1), JsonFields.optIntOrNull(json, "panelWidth"), JsonFields.optIntOrNull(json, "panelHeight"), JsonFields.optIntOrNull(json, "effectiveWidth"), JsonFields.optIntOrNull(json, "effectiveHeight"), JsonFields.optIntOrNull(json, "reportedOutputWidth"), JsonFields.optIntOrNull(json, "reportedOutputHeight"));
   }

   public boolean isHardwareWall() {
      // Case-insensitive, so "hardwarewall" also counts; mode must be non-null, and for a missing
      // key fromJson supplies "Normal" through optString.
      return this.mode.equalsIgnoreCase("HardwareWall");
   }

   public DisplayProfile resolve() {
      // Any other mode, such as "Normal" or an unknown string, drops all sizes and returns NORMAL.
      if (!this.isHardwareWall()) {
         return NORMAL;
      }

      // all sizes are clamped; a missing effective size defaults to panel size times the grid
      int rows = RangesKt.coerceIn(this.rows, 1, 16);
      // Example: rows 2, columns 3 and no sizes give panels of 1920x1080 and an effective size of
      // 5760x2160; rows 20 clamps to 16, and a panel width of 100 rises to 240.
      int columns = RangesKt.coerceIn(this.columns, 1, 16);
      Integer panelW = this.panelWidth;
      int panelWidth = RangesKt.coerceIn(
         panelW != null ? panelW : 1920,
         240,
         8192
      );
      Integer panelH = this.panelHeight;
      int panelHeight = RangesKt.coerceIn(
         panelH != null ? panelH : 1080,
         240,
         8192
      );
      Integer effW = this.effectiveWidth;
      int effectiveWidth = RangesKt.coerceIn(
         effW != null ? effW : panelWidth * columns,
         240,
         32768
      );
      Integer effH = this.effectiveHeight;
      int effectiveHeight = RangesKt.coerceIn(
         effH != null ? effH : panelHeight * rows,
         240,
         32768
      );

      // The mode is rewritten as "HardwareWall" so a resolved profile has one spelling; reported
      // output sizes pass through unclamped and may stay null.
      return new DisplayProfile(
         "HardwareWall",
         rows,
         columns,
         panelWidth,
         panelHeight,
         effectiveWidth,
         effectiveHeight,
         this.reportedOutputWidth,
         this.reportedOutputHeight
      );
   }

   public final JSONObject toJson() {
      try {
         // org.json's put removes the key when the value is null, so unset sizes are left out of
         // the object rather than written as null, and fromJson reads them back as unset.
         return (new JSONObject()
            .put("mode", this.mode)
            .put("rows", this.rows)
            .put("columns", this.columns)
            .put("panelWidth", this.panelWidth)
            .put("panelHeight", this.panelHeight)
            .put("effectiveWidth", this.effectiveWidth)
            .put("effectiveHeight", this.effectiveHeight)
            .put("reportedOutputWidth", this.reportedOutputWidth)
            .put("reportedOutputHeight", this.reportedOutputHeight));
      } catch (Throwable thrown) {
         // Any throwable from the put chain is rethrown as-is through sneakyThrow, so callers see
         // the original exception although toJson declares none.
         throw sneakyThrow(thrown);
      }
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof DisplayProfile)) {
         return false;
      }
      DisplayProfile that = (DisplayProfile) other;
      return Intrinsics.areEqual(this.mode, that.mode)
         && this.rows == that.rows
         && this.columns == that.columns
         && Intrinsics.areEqual(this.panelWidth, that.panelWidth)
         && Intrinsics.areEqual(this.panelHeight, that.panelHeight)
         && Intrinsics.areEqual(this.effectiveWidth, that.effectiveWidth)
         && Intrinsics.areEqual(this.effectiveHeight, that.effectiveHeight)
         && Intrinsics.areEqual(this.reportedOutputWidth, that.reportedOutputWidth)
         && Intrinsics.areEqual(this.reportedOutputHeight, that.reportedOutputHeight);
   }

   @Override
   public int hashCode() {
      int result = this.mode.hashCode();
      // rows and columns are added directly because an int's hash is its own value; mode must be
      // non-null, and the nullable sizes hash as 0.
      result = 31 * result + this.rows;
      result = 31 * result + this.columns;
      result = 31 * result + (this.panelWidth == null ? 0 : this.panelWidth.hashCode());
      result = 31 * result + (this.panelHeight == null ? 0 : this.panelHeight.hashCode());
      result = 31 * result + (this.effectiveWidth == null ? 0 : this.effectiveWidth.hashCode());
      result = 31 * result + (this.effectiveHeight == null ? 0 : this.effectiveHeight.hashCode());
      result = 31 * result + (this.reportedOutputWidth == null ? 0 : this.reportedOutputWidth.hashCode());
      return 31 * result + (this.reportedOutputHeight == null ? 0 : this.reportedOutputHeight.hashCode());
   }

   public String toString() {
      return "DisplayProfile(mode=" + this.mode + ", rows=" + this.rows + ", columns=" + this.columns + ", panelWidth=" + this.panelWidth + ", panelHeight=" + this.panelHeight + ", effectiveWidth=" + this.effectiveWidth + ", effectiveHeight=" + this.effectiveHeight + ", reportedOutputWidth=" + this.reportedOutputWidth + ", reportedOutputHeight=" + this.reportedOutputHeight + ')';
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
