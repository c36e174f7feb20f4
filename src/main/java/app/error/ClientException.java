/*
 * Checked exception that carries an error message and, optionally, the cause that led to it.
 */
package app.error;

public class ClientException extends Exception {
    private static final long serialVersionUID = 6138716978242459227L;
    
    public ClientException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public ClientException(String error) {
        super(error);
    }
}
