/*
 * Holds one shared Implementations instance, a DefaultImplementations created at class load.
 */
package app.util.math;

import app.util.platform.DefaultImplementations;

public final class ImplementationRegistry {
    public static final Implementations IMPLEMENTATIONS = new DefaultImplementations();
}
