package app.util.math;

import kotlin.internal.PlatformImplementations;

/** Platform-specific runtime helpers; Kotlin's PlatformImplementations does the work. */
public class Implementations extends PlatformImplementations {
}
