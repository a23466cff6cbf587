// Stand-in for the outside checkout SDK's version holder (com.oppwa.mobile.connect.provider.c_2): a() gives the
// version of the SDK, as its build writes it in.
package com.oppwa.mobile.connect.provider;

public class c_2 {

    private static final String VERSION = "1.0.0-SNAPSHOT";

    public static String a() {
        return VERSION;
    }
}
