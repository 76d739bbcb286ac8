/*
 * Listener with two callbacks, one for cancelling and one for confirming.
 */
package com.velradex.diary.exitpage_new.t;

public interface ExitPageCallback {

    void onCancel();

    void onConfirm();
}
