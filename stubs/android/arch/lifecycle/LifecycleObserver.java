package android.arch.lifecycle;

/**
 * Stand-in for {@code android.arch.lifecycle.LifecycleObserver}: marks a class whose {@link OnLifecycleEvent}
 * methods follow a {@link Lifecycle}.
 */
public interface LifecycleObserver {
}
