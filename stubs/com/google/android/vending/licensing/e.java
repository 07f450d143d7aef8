// Stand-in for the licensing library's checker callback.
package com.google.android.vending.licensing;

public interface e {
    void a(int reason);

    void b(int reason);

    void c(int reason);
}
