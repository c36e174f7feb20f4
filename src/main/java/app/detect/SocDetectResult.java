/*
 * The outcome of one detection: a success flag, a code and the detected info.
 */
package app.detect;

public class SocDetectResult {
    public boolean success;
    public int code;
    public SocDetectInfo info;
}
