package com.google.android.gms.common.internal;

import android.os.IInterface;

/**
 * The callbacks (IGmsCallbacks) a service broker answers a getService request on; the broker
 * proxy sends their binder with the request.
 */
public interface d_2 extends IInterface {
}
