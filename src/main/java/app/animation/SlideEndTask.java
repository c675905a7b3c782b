/*
 * run ignores $id and always casts target to DelayedRefreshAction, so whoever posts it must pass
 * one.
 */
package app.animation;

/** Posted end action chosen by id; 8, the only one used, ends a slide transition by scheduling the advance. */
public final class SlideEndTask implements Runnable {
    public final int $id;
    public final Object target;

    public SlideEndTask(int id, Object target) {
        this.$id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        ((DelayedRefreshAction) this.target).invoke();
    }
}
