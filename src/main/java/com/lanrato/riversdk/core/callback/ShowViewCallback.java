/*
 * Tells the caller when an SDK page is shown and when it is dismissed.
 */
package com.lanrato.riversdk.core.callback;

public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
