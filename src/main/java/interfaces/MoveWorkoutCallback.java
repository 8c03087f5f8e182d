/*
 * Signals the end of moving a workout, with no result or error detail.
 */
package interfaces;

public interface MoveWorkoutCallback {
    void successful();
    void failed();
}
