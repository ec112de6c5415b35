/*
 * Plain JUnit test, without Robolectric, of how checkApiResult turns server replies into
 * exceptions. Code 0 passes. Codes 401, 404 and 21106, an unlisted code and a null result each
 * throw a WzException, and the helper checks its code.
 */
package com.qx.wz.net.pop.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qx.wz.utils.JsonUtil;

import org.junit.Test;

public class ResultUtilTest {

    @Test
    public void serverCodesMapToLibraryCodes() throws Exception {
        ResultUtil.checkApiResult(new Result<Object>(0, "success"));
        assertThrows(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getCode(), new Result<Object>(401, "unsigned"));
        assertThrows(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), new Result<Object>(404, "no key"));
        assertThrows(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), new Result<Object>(21106, "expired"));
        // Any code without its own mapping, such as 12345, falls through to the system error code.
        assertThrows(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), new Result<Object>(12345, "unlisted"));
        assertThrows(ServerErrorCode.RESULT_IS_NULL.getCode(), null);
        // a successful reply for an account about to expire still fails as "will expire"
        NtripAccount expiring = JsonUtil.fromJson("{\"toExpire\":true}", NtripAccount.class);
        assertThrows(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(),
                new NtripAccountResult(0, "success", expiring));
    }

    /**
     * Passes only when checkApiResult throws a WzException with exactly the given code. If the
     * call returns normally, the test fails with that code in the message.
     */
    private static void assertThrows(int code, Result<?> result) {
        try {
            ResultUtil.checkApiResult(result);
            fail("no exception for " + code);
        } catch (WzException e) {
            assertEquals(code, e.getCode());
        }
    }
}
