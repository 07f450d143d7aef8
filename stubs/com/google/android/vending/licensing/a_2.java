// Stand-in for the licensing library's obfuscator: nothing is stored, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class a_2 {
    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
