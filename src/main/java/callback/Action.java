package callback;

/**
 * A step to run later, taking nothing and giving nothing back.
 */
@FunctionalInterface
public interface Action {
    void invoke();
}
