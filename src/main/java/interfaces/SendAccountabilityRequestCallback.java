/*
 * Reports whether an accountability request was sent; a failure carries an ErrorCode.
 */
package interfaces;

import enums.ErrorCode;

public interface SendAccountabilityRequestCallback {
    void successful(String status);
    void failed(ErrorCode code);
}
