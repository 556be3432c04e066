// Stand-in for the Android support library class android.support.v4.content.a_2 (an obfuscated
// ContextCompat), handing on to the framework Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
