/*
 * Argument check that throws WzException with the MISSING_PARAM code when a reference is null. For
 * example, passing "track" gives the message "track can't be null."
 */
package com.qx.wz.cloudlog.util;

import com.qx.wz.net.pop.result.ServerErrorCode;
import com.qx.wz.net.pop.result.WzException;

public final class Preconditions {
    public static void checkNotNull(Object reference, String errorMessage) throws WzException {
        if (reference == null) {
            throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), errorMessage + " can't be null.");
        }
    }
}
