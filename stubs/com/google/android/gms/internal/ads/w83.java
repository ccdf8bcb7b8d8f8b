package com.google.android.gms.internal.ads;

import java.util.concurrent.Future;

/**
 * Stand-in for a Google Mobile Ads SDK internal (obfuscated in the SDK itself): the future its
 * background executor hands back for a submitted task.
 */
public interface w83<V> extends Future<V> {
}
