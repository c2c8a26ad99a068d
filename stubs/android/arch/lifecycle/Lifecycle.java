package android.arch.lifecycle;

/**
 * Stand-in for the Android Architecture Components' {@code android.arch.lifecycle.Lifecycle} (not served on Maven
 * Central): the lifecycle events and states and the current state, which is what the project uses.
 */
public abstract class Lifecycle {

    public abstract State getCurrentState();

    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
    }

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
