/*
 * Signals whether deleting all workouts got a server answer; a failure carries an ErrorCode.
 */
package interfaces;

import enums.ErrorCode;

public interface DeleteAllWorkoutsCallback {
    void successful();
    void failed(ErrorCode code);
}
