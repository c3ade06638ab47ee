/*
 * Holds the station's web status. update parses it from JSON, and it travels between components as
 * a Parcelable.
 */
package radio.stream.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The station's web status: the newest app version and the stream URLs. The status JSON uses the
 * field names as keys; a missing stream URL stays null. updateAvailable is worked out by
 * MainActivity.saveUpdateInfo.
 */
public class WebInfo implements Parcelable {

    public String appVersionNewest;
    public int appVersionNewestMajor, appVersionNewestMinor, appVersionNewestPatch;
    public boolean updateAvailable;
    public String streamMp3High, streamMp3Low, stream2Mp3High, stream2Mp3Low;
    public boolean stream2Enabled;

    /**
     * Throws JSONException when a required key is missing or has the wrong type, so callers must
     * handle a bad status.
     */
    public WebInfo(JSONObject json) throws JSONException {
        update(json);
    }

    /**
     * The version fields and stream2Enabled are required, because getString, getInt and getBoolean
     * throw when the key is absent. The stream URLs use optString with a null fallback; the SAME
     * body in WebStatusTest has no stream keys, for example, so all four become null. A throw
     * partway through leaves the fields set before it already changed, and updateAvailable is
     * never touched here.
     */
    public void update(JSONObject json) throws JSONException {
        appVersionNewest = json.getString("appVersionNewest");
        appVersionNewestMajor = json.getInt("appVersionNewestMajor");
        appVersionNewestMinor = json.getInt("appVersionNewestMinor");
        appVersionNewestPatch = json.getInt("appVersionNewestPatch");
        streamMp3High = json.optString("streamMp3High", null);
        streamMp3Low = json.optString("streamMp3Low", null);
        stream2Mp3High = json.optString("stream2Mp3High", null);
        stream2Mp3Low = json.optString("stream2Mp3Low", null);
        stream2Enabled = json.getBoolean("stream2Enabled");
    }

    /**
     * Reads in exactly writeToParcel's order. Booleans travel as ints, with 1 for true, and
     * readString gives back the null of a missing stream URL.
     */
    private WebInfo(Parcel in) {
        appVersionNewest = in.readString();
        appVersionNewestMajor = in.readInt();
        appVersionNewestMinor = in.readInt();
        appVersionNewestPatch = in.readInt();
        updateAvailable = in.readInt() != 0;
        streamMp3High = in.readString();
        streamMp3Low = in.readString();
        stream2Mp3High = in.readString();
        stream2Mp3Low = in.readString();
        stream2Enabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appVersionNewest);
        out.writeInt(appVersionNewestMajor);
        out.writeInt(appVersionNewestMinor);
        out.writeInt(appVersionNewestPatch);
        out.writeInt(updateAvailable ? 1 : 0);
        out.writeString(streamMp3High);
        out.writeString(streamMp3Low);
        out.writeString(stream2Mp3High);
        out.writeString(stream2Mp3Low);
        out.writeInt(stream2Enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<WebInfo> CREATOR = new Parcelable.Creator<WebInfo>() {
        @Override
        public WebInfo createFromParcel(Parcel in) {
            return new WebInfo(in);
        }

        @Override
        public WebInfo[] newArray(int size) {
            return new WebInfo[size];
        }
    };
}
