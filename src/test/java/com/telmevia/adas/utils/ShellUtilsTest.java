package com.telmevia.adas.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShellUtilsTest {

    @Test(timeout = 20000)
    public void moreErrorOutputThanThePipeHoldsStillEnds() {
        ShellUtils.CommandResult result = ShellUtils.execCommand("head -c 200000 /dev/zero | tr '\\0' e >&2; echo done", false);
        assertEquals(0, result.result);
        assertEquals("done\n", result.successMsg);
        assertEquals(200001, result.errorMsg.length());
    }
}
