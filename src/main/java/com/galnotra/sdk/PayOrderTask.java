/*
 * Sends the order request, code 303, with no bundle, on its own thread instead of the caller's.
 */
package com.galnotra.sdk;

import java.util.Map;

final class PayOrderTask extends Thread {
    final PayHandler owner;
    final Map params;

    PayOrderTask(PayHandler owner, Map params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        this.owner.sendRequest(303, this.params, null);
    }
}
