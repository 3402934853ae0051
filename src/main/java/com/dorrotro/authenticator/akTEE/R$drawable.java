/*
 * Integer resource IDs naming drawable images, such as buttons and a banner icon.
 */
package com.dorrotro.authenticator.akTEE;

public final class R$drawable {
    public static final int btn_lock=0x7f02005f;
    public static final int btn_show_hide=0x7f020061;
    public static final int fido_icon_banner=0x7f020086;
    public static final int token_chg_btn=0x7f0200b2;
}
