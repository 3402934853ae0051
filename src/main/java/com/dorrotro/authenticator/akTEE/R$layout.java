/*
 * Integer resource ID for the single expand_slider layout.
 */
package com.dorrotro.authenticator.akTEE;

public final class R$layout {
    public static final int expand_slider=0x7f03001c;
}
