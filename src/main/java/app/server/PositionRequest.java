/*
 * Sends one position report as a form POST on behalf of a DataRequest. The coordinates, check type
 * and event id are fixed at construction. Device id and device info are read from AppSettings only
 * when Volley asks for the body. Headers use the DataRequest's current context and key, and the
 * reply goes to the listeners passed in.
 */
package app.server;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.jalnomex.simpegbatam.GPSTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * Position post: form fields from getParams(), Basic auth header from getHeaders().
 */
public class PositionRequest extends StringRequest {
    /**
     * These values are final, so a location change after construction does not alter a request
     * that is already built.
     */
    public final double latitude;
    public final double longitude;
    public final int checkType;
    public final int eventId;
    public final DataRequest request;

    public PositionRequest(DataRequest dataRequest, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, double latitude, double longitude, int checkType, int eventId) {
        super(method, url, listener, errorListener);
        this.request = dataRequest;
        this.latitude = latitude;
        this.longitude = longitude;
        this.checkType = checkType;
        this.eventId = eventId;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap();
        params.put("Authorization", "Basic " + AuthHelper.encodeAuth(this.request.context, this.request.authKey));
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        // An empty device id is sent as "n/a".
        String deviceId = AppSettings.getDeviceId(this.request.context);
        if (deviceId.equals("")) {
            deviceId = "n/a";
        }
        // Device info is joined with "|", and the flags are appended in the same form. For
        // example, an emulator with mock locations on sends "...|EMULATOR:YES|MOCK:ON".
        String deviceInfo = AppSettings.getDeviceInfo(this.request.context, "|");
        if (AppSettings.isEmulator()) {
            deviceInfo = deviceInfo + "|EMULATOR:YES";
        }
        if (GPSTrack.isMockSettingsOn(this.request.context)) {
            deviceInfo = deviceInfo + "|MOCK:ON";
        }
        HashMap<String, String> params = new HashMap();
        // The location goes out as one "lat,lng" field built with Double's string form, e.g.
        // "1.13,104.05". Check type and event id are written as plain integers. The bracketed
        // names group all five fields under position in form-array notation.
        params.put("position[location]", String.format("%s,%s", new Object[]{Double.valueOf(this.latitude), Double.valueOf(this.longitude)}));
        params.put("position[checktype]", String.format("%d", new Object[]{Integer.valueOf(this.checkType)}));
        params.put("position[event_id]", String.format("%d", new Object[]{Integer.valueOf(this.eventId)}));
        params.put("position[device_id]", deviceId);
        params.put("position[device_info]", deviceInfo);
        return params;
    }
}
