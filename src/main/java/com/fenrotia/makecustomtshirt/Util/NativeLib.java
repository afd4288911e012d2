/*
 * Exposes string getters implemented in the native-lib shared library, loaded once when the class
 * initializes.
 */
package com.fenrotia.makecustomtshirt.Util;

public class NativeLib {
    static {
        System.loadLibrary("native-lib");
    }

    public native String getaccesskey();
    public native String getendpoint();
    public native String getfoldername();
    public native String getspacename();
    public native String getsecretkey();
    public native String getspaceViewURL();

}
