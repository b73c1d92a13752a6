/* Stand-in for a shrunk library helper that reports a caught throwable. */
package com.google.a.a.a.a.a;

public class a_2 {
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
