/*
 * Reports to a caller, through one boolean, whether an inbox sync worked.
 */
package velverix.context.ui.appInbox;

public interface InboxSyncCallback {
    void onSyncResult(boolean success);
}
