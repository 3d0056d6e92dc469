package syrabex.servlet.http;

/**
 * The requested object does not exist (HTTP 404).
 */
public class NotFoundException extends HttpException {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        this(null);
    }

    public NotFoundException(String message) {
        super(message);
        // Set here too, so every NotFoundException reports 404.
        setStatus(404);
    }
}
