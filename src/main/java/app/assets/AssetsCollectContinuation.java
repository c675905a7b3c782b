/*
 * Continuation used by AssetCache.ensureAssets: on resume it records the result, sets the sign bit
 * of resultState and re-enters ensureAssets with itself.
 */
package app.assets;

import java.util.Iterator;
import java.util.List;

import app.model.AssetDef;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref;

public final class AssetsCollectContinuation extends ContinuationImpl {
    /**
     * Apart from cache, result and resultState, every field starts at null or zero and is assigned
     * outside this class.
     */
    public AssetCache owner;

    public List<AssetDef> assets;

    public List pending;

    public Function1 listener;

    public Ref.LongRef source;

    public Iterator iterator;

    public AssetDef asset;

    public int assetIndex;

    public int assetCount;

    public long totalBytes;

    public long startBytes;

    public Object result;

    public int resultState;

    public final AssetCache cache;

    public AssetsCollectContinuation(AssetCache cache, ContinuationImpl completion) {
        super(completion);
        this.cache = cache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.cache.ensureAssets(null, null, this);
    }
}
