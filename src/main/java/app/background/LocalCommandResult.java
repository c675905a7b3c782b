/*
 * Value holder for a command's outcome: a status plus optional result JSON and error text. equals,
 * hashCode and toString all use the three fields, so two results are equal exactly when all three
 * fields match, null included.
 */
package app.background;

import app.common.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class LocalCommandResult {
    public final String status;
    public final String resultJson;
    public final String error;

    public LocalCommandResult(String status, String resultJson, String error) {
        this.status = status;
        this.resultJson = resultJson;
        this.error = error;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalCommandResult)) {
            return false;
        }
        LocalCommandResult localCommandResult = (LocalCommandResult) other;
        if (!Intrinsics.areEqual(this.status, localCommandResult.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.resultJson, localCommandResult.resultJson)) {
            return false;
        }
        return Intrinsics.areEqual(this.error, localCommandResult.error);
    }

    @Override
    public final int hashCode() {
        // status is dereferenced here and so must be non-null, while resultJson and error may be
        // null and count as 0. Example: status hash s, with both others null, gives (s*31 + 0)*31
        // + 0.
        int hashCode = this.status.hashCode() * 31;
        String str = this.resultJson;
        int i = 0;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.error;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public final String toString() {
        // Builds the text up to "error=" and hands the error value and closing parenthesis to
        // Hashing.finish.
        StringBuilder sb = new StringBuilder("LocalCommandResult(status=");
        sb.append(this.status);
        sb.append(", resultJson=");
        sb.append(this.resultJson);
        sb.append(", error=");
        return Hashing.finish(sb, this.error, ")");
    }
}
