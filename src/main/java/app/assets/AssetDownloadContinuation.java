/*
 * Carries the suspended state of AssetCache.ensureAsset: invokeSuspend stores the resumed value,
 * sets the top bit of resultState and calls back into ensureAsset with this continuation.
 */
package app.assets;

import java.io.File;
import java.io.Serializable;

import app.model.AssetDef;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AssetDownloadContinuation extends ContinuationImpl {
    public Object capturedValue;

    public final AssetCache owner;

    public File file;

    public AssetDef asset;

    public Serializable key;

    public Object result;

    public int resultState;

    public AssetDownloadContinuation(AssetCache owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit and leaves the lower bits unchanged.
        this.resultState |= Integer.MIN_VALUE;
        return this.owner.ensureAsset(null, null, this);
    }
}
