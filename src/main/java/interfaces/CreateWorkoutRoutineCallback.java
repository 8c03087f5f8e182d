/*
 * Receives a newly built workout routine as workouts keyed by date, or an ErrorCode.
 */
package interfaces;

import domainobjects.Workout;

import enums.ErrorCode;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public interface CreateWorkoutRoutineCallback {
    void successful(ConcurrentHashMap<Date, Workout> workouts);
    void failed(ErrorCode code);
}
