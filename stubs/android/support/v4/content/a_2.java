// Stand-in for the Android support library class android.support.v4.content.a_2 (an obfuscated
// ContextCompat), handing on to the ContextCompat stand-in.
package android.support.v4.content;

public class a_2 extends ContextCompat {
}
