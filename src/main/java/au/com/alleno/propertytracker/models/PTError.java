package au.com.alleno.propertytracker.models;

public class PTError {

    /** The HTTP status, 0 when no reply came back. */
    public int code;
    public String message;

    public PTError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
