package app.pairing.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;



// Prefixes a log line with a bullet for the log view.
public final class BulletPrefixer extends Lambda implements Function1 {

    /**
     * Stateless, so one shared instance serves every join; "ready" becomes "• ready".
     */
    public static final BulletPrefixer INSTANCE = new BulletPrefixer(1);

    public BulletPrefixer(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object p1) {
        var line = (String) p1;
        return "\u2022 ".concat(line);
    }
}
