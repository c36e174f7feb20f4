// A replacement for the Android support library's Fragment (not served on Maven Central), written from its caller Glide 3: it names the type in overloads and in SupportRequestManagerFragment; no app screen is one.
package android.support.v4.app;

public class Fragment {
}
