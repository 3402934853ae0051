package com.garletra.android.framework.api;

/**
 * The CustomUI of a request as the fingerprint screen reads it: size and position of the tap
 * area in percent of the screen, background colour and the messages it shows.
 */
public class AsmCustomUI {

    public static class SizeType {
        public int height;
        public int width;
    }

    public static class PositionType {
        public int top;
        public int left;
    }

    public static class MessageType {
        public String descriptionMessage;
        public String successMessage;
    }

    public SizeType Size;

    public PositionType Position;

    public String Backcolor;

    /**
     * Present even when the CustomUI has no messages.
     */
    public MessageType Message = new MessageType();
}
