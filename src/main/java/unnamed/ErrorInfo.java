package unnamed;

/**
 * Numeric code and display text of one TmError$Error constant.
 */
public class ErrorInfo {
    public final int code;
    public final String text;

    public ErrorInfo(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
