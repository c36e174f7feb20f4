package app.util.platform;

import app.util.math.Implementations;

/** The implementations used when no newer platform variant applies. */
public class DefaultImplementations extends Implementations {
}
