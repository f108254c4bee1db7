/*
 * Stand-in for the support library's action-bar activity, which the app names under its shrunk
 * name android.support.v7.a.f. No registry serves that class; the platform Activity, with the
 * action bar of the default theme, does the work the screens need.
 */
package android.support.v7.a;

public class f extends android.app.Activity {
}
