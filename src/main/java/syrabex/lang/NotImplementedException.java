package syrabex.lang;

/**
 * Thrown by an operation that has no implementation.
 */
public class NotImplementedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so methods throwing it need not declare it.
     */
    public NotImplementedException() {
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
