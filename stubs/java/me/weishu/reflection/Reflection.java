// Stand-in for FreeReflection (me.weishu.reflection.Reflection), which no registry here serves.
// Plain: there are no hidden-API limits to lift under Robolectric, so unseal answers success (0).
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    public static int unseal(Context context) {
        return 0;
    }
}
