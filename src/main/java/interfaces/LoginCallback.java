/*
 * Receives the server's status string after a login, or an ErrorCode that may be null.
 */
package interfaces;

import enums.ErrorCode;

public interface LoginCallback {
    void successful(String status);
    void failed(ErrorCode code);
}
