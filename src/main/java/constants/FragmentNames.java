/*
 * Names the app's fragment screens and lets a constant travel in a Parcel as its ordinal int.
 */
package constants;

import android.os.Parcel;
import android.os.Parcelable;

public enum FragmentNames implements Parcelable {
    FIT_TEST, RESULTS, ACCOUNTABILITY, SETTINGS, LOG_IN,
    PREVIOUS_MONTH, NEXT_MONTH, LEFT_DRAWER, WORKOUT_DETAILS,
    TOP_MOST, NEW_FIT_TEST, WEB_VIEW, CALENDAR_VIEW_PAGER, MEASUREMENTS;

    public static final Parcelable.Creator<FragmentNames> CREATOR = new Parcelable.Creator<FragmentNames>() {
        public FragmentNames createFromParcel(Parcel in) {
            return FragmentNames.values()[in.readInt()];
        }

        public FragmentNames[] newArray(int size) {
            return new FragmentNames[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel indexes values() by this ordinal, so reordering or inserting constants
        // changes what an already written parcel decodes to.
        dest.writeInt(ordinal());
    }
}
