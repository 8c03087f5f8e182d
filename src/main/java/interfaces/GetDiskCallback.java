/*
 * Receives disks keyed by their integer key, or an ErrorCode on failure.
 */
package interfaces;

import domainobjects.Disk;

import enums.ErrorCode;

import java.util.HashMap;

public interface GetDiskCallback {
    void successful(HashMap<Integer, Disk> disks);
    void failed(ErrorCode code);
}
