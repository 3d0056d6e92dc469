package syrabex.servlet.http;

/**
 * An HTTP request that did not succeed, with the status the server answered.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 0 until set; wrapped I/O failures in AtomProxy keep 0.
     */
    private int status;

    public HttpException(String message) {
        super(message);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
