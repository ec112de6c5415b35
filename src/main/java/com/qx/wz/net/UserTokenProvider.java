/*
 * Supplies a user token string for a given Android Context.
 */
package com.qx.wz.net;

import android.content.Context;

public interface UserTokenProvider {
    String getUserToken(Context context);
}
