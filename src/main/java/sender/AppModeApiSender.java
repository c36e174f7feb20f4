package sender;

/**
 * HiSilicon command table of the pasens app mode.
 */
public class AppModeApiSender extends ApiSender {
}
