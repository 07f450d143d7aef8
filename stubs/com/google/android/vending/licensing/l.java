// Stand-in for the licensing library's server-managed policy; holds the refusal reason.
package com.google.android.vending.licensing;

import android.content.Context;

public class l {
    public static final int NOT_LICENSED = 0x123;

    public l(Context context, a_2 obfuscator) {
    }
}
