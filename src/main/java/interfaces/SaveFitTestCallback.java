/*
 * Receives the server status after a fit test is saved, or an ErrorCode that may be null.
 */
package interfaces;

import enums.ErrorCode;

public interface SaveFitTestCallback {
    void successful(String status);
    void failed(ErrorCode code);
}
