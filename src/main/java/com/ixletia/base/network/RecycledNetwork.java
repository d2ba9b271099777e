/*
 * Wraps a private Network whose request queue is separate from the shared Network instance. Its
 * connect methods forward unchanged.
 */
package com.ixletia.base.network;

import android.content.Context;

public class RecycledNetwork {

    Network network;

    public RecycledNetwork(Context context) {
        network = new Network(context);
    }

    /**
     * Stops only this wrapper's queue and leaves the shared Network untouched.
     */
    public void finalizeInstance() {
        network.stop();
    }

    public NetworkFuture connect(UrlDeclaredEntity entity) {
        return network.connect(entity);
    }

    public Network.Cancelable connect(UrlDeclaredEntity entity, NetworkListener listener) {
        return network.connect(entity, listener);
    }
}
