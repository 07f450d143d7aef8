// Stand-in for the crash reporting starter: logs that the kits are started, nothing is sent.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    public static void a(Context context, com.a.a.a_2... kits) {
        Log.i("Analytics", "crash reporting started for " + context.getPackageName() + " with " + kits.length + " kit(s)");
    }
}
