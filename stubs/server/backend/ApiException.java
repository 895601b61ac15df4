// Stand-in for the app's backend (stubs/server): a refused request.
// Thrown by an endpoint; the server answers {"returnCode":"Failure","message":<message>}.
package backend;

public class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }
}
