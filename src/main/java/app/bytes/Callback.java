package app.bytes;

/**
 * A result handed back to whoever asked: what param holds depends on the caller (a choice code, a
 * version, a device ...).
 */
@FunctionalInterface
public interface Callback {
    Object call(Object param);
}
