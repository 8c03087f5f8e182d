/*
 * Receives fit test results per date, each a map from title to value, or an ErrorCode that may be
 * null.
 */
package interfaces;

import enums.ErrorCode;

import java.util.Date;
import java.util.HashMap;

public interface GetFitTestResults {
    void successful(HashMap<Date, HashMap<String, String>> results);
    void failed(ErrorCode code);
}
