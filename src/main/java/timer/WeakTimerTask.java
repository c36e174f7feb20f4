package timer;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * A timer task that holds its target weakly, so a scheduled timer does not keep a closed screen
 * alive. Once the target is gone the task cancels itself instead of ticking.
 */
public abstract class WeakTimerTask<T> extends TimerTask {
    private final WeakReference<T> targetRef;

    public WeakTimerTask(T target) {
        targetRef = new WeakReference<>(target);
    }

    public abstract void onTick(T target);

    @Override
    public void run() {
        T target = targetRef.get();
        if (target == null) {
            cancel();
            return;
        }
        onTick(target);
    }
}
