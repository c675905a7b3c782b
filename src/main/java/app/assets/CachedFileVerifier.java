/*
 * Suspendable check that a cached file is usable: the file must exist and be non-empty, and when
 * an expected hash is given its SHA-256 hex must match. invoke builds a fresh copy through create
 * and runs it at once, yielding a Boolean.
 */
package app.assets;

import java.io.File;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class CachedFileVerifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;

    public final String expectedHash;

    public final AssetCache owner;

    public CachedFileVerifier(File file, String expectedHash, AssetCache owner, Continuation completion) {
        super(2, completion);
        this.file = file;
        this.expectedHash = expectedHash;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope argument is ignored; create copies only file, expectedHash and owner into the
        // new instance.
        return ((CachedFileVerifier) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CachedFileVerifier(this.file, this.expectedHash, this.owner, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the value passed in carries a failure, before any file access.
        ResultKt.throwOnFailure(result);
        File file = this.file;
        if (file.exists()) {
            if (file.length() <= 0L) {
                return Boolean.valueOf(false);
            }
            String expectedHash = this.expectedHash;
            // Without an expected hash, a non-empty file counts as valid.
            if (expectedHash != null && !StringsKt.isBlank(expectedHash)) {
                // equalsIgnoreCase lets an expected digest written in either upper or lower case
                // match.
                return Boolean.valueOf(AssetCache.sha256Hex(file).equalsIgnoreCase(expectedHash));
            }
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }
}
