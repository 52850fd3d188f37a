/*
 * Holds one shared, mutable flag with no locking; any code may read or set it.
 */
package velverix.ruleengine.pushmanager;

public class PlayServicesHelper {
    //true while the app should prompt for a Play services update
    public static boolean showUpdatePrompt = false;
}
