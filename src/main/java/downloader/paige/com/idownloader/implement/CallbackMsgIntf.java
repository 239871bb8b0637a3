/*
 * Services a host activity offers its fragments: numeric messages, address and URL updates, and
 * registering broadcast receivers.
 */
package downloader.paige.com.idownloader.implement;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public interface CallbackMsgIntf {
    void sendContentMessage(int what);
    void setAddressText(String url);
    void setCurrentUrl(String url);
    void registerReceiverForRun(BroadcastReceiver receiver, IntentFilter filter);
    void unRegisterReceiverForRun(BroadcastReceiver receiver);
}
