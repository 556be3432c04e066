// Stand-in for the Android support library class android.support.v4.view.g (the obfuscated
// MenuItemCompat), handing on to the MenuItemCompat stand-in.
package android.support.v4.view;

public class g extends MenuItemCompat {
}
