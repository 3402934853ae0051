/*
 * Holds integer constants naming string resources: the app name, the ok label, wait and error
 * texts, and the right- and down-pointing triangle labels. The eleven values are distinct.
 */
package com.example.rpclient;

public final class R$string {
    public static final int app_name=0x7f080000;
    public static final int ok=0x7f080002;
    public static final int not_responding=0x7f080006;
    public static final int slide_txt=0x7f080008;
    public static final int triangle_point_right=0x7f080009;
    public static final int warning=0x7f080001;
    public static final int wait=0x7f080007;
    public static final int fatal_error=0x7f080003;
    public static final int close_app=0x7f080004;
    public static final int triangle_point_down=0x7f08000a;
    public static final int please_wait=0x7f080005;
}
