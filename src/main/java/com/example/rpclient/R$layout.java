/*
 * Holds the integer constant naming the expand_slider layout resource.
 */
package com.example.rpclient;

public final class R$layout {
    public static final int expand_slider=0x7f03001c;
}
