/*
 * Holds integer constants that name color resources, so code refers to a color by a field such as
 * white or text_green rather than by a raw number. Each field is a compile-time constant, so code
 * that uses it has the value inlined and must be recompiled when a value here changes. The 22
 * values are distinct, so no two names share a value.
 */
package com.example.rpclient;

public final class R$color {
    public static final int white=0x7f070008;
    public static final int about_text_light_gray=0x7f070012;
    public static final int yellow=0x7f070009;
    public static final int red=0x7f07000d;
    public static final int light_gray=0x7f07000c;
    public static final int text_grey=0x7f070010;
    public static final int mid_gray=0x7f07000b;
    public static final int black=0x7f070006;
    public static final int half_grey=0x7f070004;
    public static final int grey=0x7f070003;
    public static final int text_green=0x7f070013;
    public static final int dark_blue=0x7f070002;
    public static final int light_black=0x7f070007;
    public static final int light_blue=0x7f07000e;
    public static final int brown=0x7f070001;
    public static final int text_highlighted=0x7f07000f;
    public static final int blue=0x7f070000;
    public static final int text_dark_grey=0x7f070011;
    public static final int dark_grey=0x7f070005;
    public static final int orange=0x7f07000a;
    public static final int trans=0x7f070014;
    public static final int text_black=0x7f070015;
}
