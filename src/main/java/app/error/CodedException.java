/*
 * Checked exception that can carry a numeric error code. Constructors that take no code leave
 * errorCode at 0.
 */
package app.error;

public class CodedException extends Exception {
    private static final long serialVersionUID = -705862112838879623L;
    public int errorCode = 0;
    
    public CodedException(String error, int _errorCode) {
        super(error);
        this.errorCode = _errorCode;
    }

    public CodedException(String error) {
        super(error);
    }

	/**
	 * Throwable sets the message to the cause's toString(), or null when the cause is null.
	 */
	public CodedException(Throwable throwable) {
		super(throwable);
	}

	public CodedException(int errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}
}
