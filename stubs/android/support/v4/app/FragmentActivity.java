// A replacement for the Android support library's FragmentActivity (not served on Maven Central), written from its caller Glide 3: Glide.with tests a context against it; the app's activities are androidx ones, so none is one and Glide takes its android.app.Activity path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
