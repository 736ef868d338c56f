/*
 * Request body for the delete call; Gson writes userId as its one JSON field.
 */
package request;

public class UserRequest {
    private final String userId;

    public UserRequest(String userId) {
        this.userId = userId;
    }
}
