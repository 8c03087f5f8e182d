/*
 * Receives the server's reset-password message, or an ErrorCode that may be null.
 */
package interfaces;

import enums.ErrorCode;

public interface ResetPassword {
    void successful(String message);
    void failed(ErrorCode code);
}
