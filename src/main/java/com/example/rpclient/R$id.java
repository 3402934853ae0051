/*
 * Holds integer constants naming view identifiers, such as the header layouts, icons, lock and
 * menu button. The ten values are distinct and form one contiguous block.
 */
package com.example.rpclient;

public final class R$id {
    public static final int client_icon=0x7f0c0068;
    public static final int btn_layout2=0x7f0c0067;
    public static final int expandTriagle=0x7f0c0061;
    public static final int headerLayout1=0x7f0c0060;
    public static final int headerLayout2=0x7f0c0065;
    public static final int domainTxt=0x7f0c0062;
    public static final int lock=0x7f0c0064;
    public static final int menu_button=0x7f0c0069;
    public static final int headerText=0x7f0c0066;
    public static final int fidoIcon=0x7f0c0063;
}
