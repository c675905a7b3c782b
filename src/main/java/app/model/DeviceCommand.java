/*
 * Immutable value for one command sent to the device: an id, a type, an optional payload JSON
 * string and an optional execution time string, neither of which is parsed here. Only id and
 * payloadJson have getters; the other fields are read directly.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceCommand {
   public final String id;
   public final String commandType;
   public final String payloadJson;
   public final String executeAtUtc;

   public DeviceCommand(String id, String commandType, String payloadJson, String executeAtUtc) {
      this.id = id;
      this.commandType = commandType;
      this.payloadJson = payloadJson;
      this.executeAtUtc = executeAtUtc;
   }

   public final String getId() {
      return this.id;
   }

   public final String getPayloadJson() {
      return this.payloadJson;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DeviceCommand)) {
         return false;
      } else {
         DeviceCommand that = (DeviceCommand)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.commandType, that.commandType)) {
            return false;
         } else if (!Intrinsics.areEqual(this.payloadJson, that.payloadJson)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.executeAtUtc, that.executeAtUtc);
         }
      }
   }

   @Override
   public int hashCode() {
      // id and commandType are dereferenced and must be non-null; payloadJson and executeAtUtc may
      // be null and hash as 0, matching equals, where areEqual treats two nulls as equal.
      int result = this.id.hashCode();
      result = result * 31 + this.commandType.hashCode();
      int payloadHash;
      if (this.payloadJson == null) {
         payloadHash = 0;
      } else {
         payloadHash = this.payloadJson.hashCode();
      }

      int executeAtHash;
      if (this.executeAtUtc == null) {
         executeAtHash = 0;
      } else {
         executeAtHash = this.executeAtUtc.hashCode();
      }

      return (result * 31 + payloadHash) * 31 + executeAtHash;
   }

   @Override
   public String toString() {
      return "DeviceCommand(id=" + this.id + ", commandType=" + this.commandType + ", payloadJson=" + this.payloadJson + ", executeAtUtc=" + this.executeAtUtc + ')';
   }
}
