/*
 * Carries the playback state between MusicService and its listeners as a Parcelable, so it can
 * travel in an Intent extra.
 */
package radio.stream.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Playback state that MusicService reports and MainActivity shows. state is one of "Uninitialized",
 * "Stopped", "Preparing", "Playing" or "Paused"; an empty statusMessage hides the status field.
 */
public class StreamInfo implements Parcelable {

    public String state;
    public String statusMessage;
    public int skipsRemaining;

    /**
     * skipsRemaining starts at zero, so skip does nothing until startStream sets a budget.
     */
    public StreamInfo(Context context) {
        state = "Uninitialized";
        statusMessage = "";
    }

    /**
     * Fields are read in the order writeToParcel writes them: state, statusMessage,
     * skipsRemaining. Changing one order without the other mixes up the fields.
     */
    private StreamInfo(Parcel in) {
        state = in.readString();
        statusMessage = in.readString();
        skipsRemaining = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(state);
        out.writeString(statusMessage);
        out.writeInt(skipsRemaining);
    }

    public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator<StreamInfo>() {
        @Override
        public StreamInfo createFromParcel(Parcel in) {
            return new StreamInfo(in);
        }

        @Override
        public StreamInfo[] newArray(int size) {
            return new StreamInfo[size];
        }
    };
}
