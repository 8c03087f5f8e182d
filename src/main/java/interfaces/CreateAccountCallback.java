/*
 * Reports the outcome of creating an account: the server's status string, or an ErrorCode that may
 * be null.
 */
package interfaces;

import enums.ErrorCode;

public interface CreateAccountCallback {
    void successful(String status);
    void failed(ErrorCode code);
}
