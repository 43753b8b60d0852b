/*
 * Tracks one server exchange through an integer state and reports it to the subclass through
 * onStateChanged. State -1 means no auth key, 0 a request in flight, 1 success, 2 a rejected or
 * unparseable reply, and 3 a network or Volley error. For the failure states, setState fills in
 * default error and message texts. fetchLocations posts to the location endpoint and parses the
 * reply into locations and locationTypes. The listener classes in this package drive the same
 * states for login and position posts, and saveCheckin persists the latest check-in.
 */
package app.server;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnomex.simpegbatam.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.CheckinRecord;
import model.LocationItem;
import model.LocationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public abstract class DataRequest {

    /**
     * Short error title; an empty value from the server means success. For failure states,
     * setState replaces a null or empty value with a default.
     */
    public String error;
    /**
     * Detail text shown alongside error; it gets the same default filling per state in setState.
     */
    public String message;
    /**
     * The record last stored by saveCheckin, kept in memory next to its persisted copy.
     */
    public CheckinRecord checkin;
    public ArrayList<LocationItem> locations;
    public ArrayList<LocationType> locationTypes;
    /**
     * Opened once in the constructor under the app's preference name in private mode; saveCheckin
     * writes through it.
     */
    public SharedPreferences prefs;
    public Context context;
    /**
     * Reloaded at every fetchLocations and read by each header builder when Volley sends a
     * request.
     */
    public String authKey;
    /**
     * Changed only through setState in this class; fetchLocations checks it to refuse a second
     * fetch while one is running.
     */
    public int state;

    /**
     * Returns true only when a request was queued. False means either a fetch is already running,
     * or the fetch ended at once in state -1 or 3, in which case onStateChanged has already run.
     */
    public boolean fetchLocations() {
        Log.v("DataRequest", "--fetchLocations()");
        // A fetch already in flight is refused without changing state and without calling
        // onStateChanged.
        if(state==0) {
            return false;
        }
        // The state is set to 0 before the checks, so each early return must move it away from 0
        // or later fetches stay blocked. The texts of an earlier fetch are cleared, so a failure
        // here gets its own default text.
        setState(0);
        error = "";
        message = "";
        authKey = AppSettings.getAuthKey(this.context);
        // An empty stored key ends in state -1, whose default message is the auth-key error text.
        if(authKey.length()==0) {
            setState(-1);
            return false;
        }

        // With no network, nothing is queued and the request ends in state 3 with the bad-network
        // message.
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            setState(3);
            return false;
        }

        // The configured server base and the location path resource are joined directly, with no
        // separator added between them.
        String url = AppSettings.getServerUrl(this.context) + this.context.getString(R.string.server_location);
        Log.v("DataRequest", "url=" + url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String resp = (String) response;
                Log.d("DataRequest", "response=" + resp);
                String error = "";
                String msg = "";
                JSONObject jObject = null;
                // If parsing fails, or a key is missing, msg stays empty and the reply is handled
                // as a failure below.
                try {
                    jObject = new JSONObject(resp);
                    error = jObject.getString("error");
                    msg = jObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply counts only if it carries a non-empty message. Otherwise control falls
                // to state 2, and because both texts were cleared at the start of the fetch,
                // defaults are filled in.
                if(msg.length()>0) {
                    DataRequest.this.error = error;
                    DataRequest.this.message = msg;
                    // An empty error string means success. A non-empty one keeps the server's own
                    // error and message and ends in state 2 without defaults.
                    if(error.length()==0) {
                        ArrayList<LocationItem> locations=new ArrayList<LocationItem>();
                        ArrayList<LocationType> locationTypes=new ArrayList<LocationType>();
                        int count=0;
                        try {
                            count = jObject.getInt("count");
                            // count only decides whether the array is read; the loop then walks
                            // the whole data array whatever count says. A missing count key throws
                            // and leads to state 2.
                            if(count>0) {
                                JSONArray jData = jObject.getJSONArray("data");
                                for (int i = 0; i < jData.length(); i++) {
                                    // Each item is an array [lat, lng, name, typeId?]; items with
                                    // fewer than three elements are skipped. For example, [1.1,
                                    // 104.0, "Office", 4] adds a LocationItem at (1.1, 104.0)
                                    // named Office and a LocationType(4, "Office"). A typeId of 0
                                    // or less adds only the location.
                                    JSONArray jItem = jData.getJSONArray(i);
                                    if(jItem.length()>2) {
                                        String locName = jItem.getString(2);
                                        locations.add(new LocationItem(new LatLng(jItem.getDouble(0), jItem.getDouble(1)), jItem.getString(2)));
                                        if(jItem.length()>3) {
                                            int typeId = jItem.getInt(3);
                                            if(typeId>0) {
                                                locationTypes.add(new LocationType(typeId, locName));
                                            }
                                        }
                                    }
                                }
                            }
                            // The new lists replace the old ones only after the whole array is
                            // parsed. A JSON error partway through keeps the previous lists and
                            // ends in state 2.
                            DataRequest.this.locations=locations;
                            DataRequest.this.locationTypes=locationTypes;
                            // The return skips the fallback setState(2) below.
                            DataRequest.this.setState(1);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached when the message is empty, when the server reports an error, or after
                // any JSON failure in the data.
                DataRequest.this.setState(2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DataRequest.this.onRequestError(error);
            }
        }) {
            // Reads the authKey field at send time, which is the value refreshed at the start of
            // this fetch.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + AuthHelper.encodeAuth(DataRequest.this.context, DataRequest.this.authKey));
                return params;
            }
        };

        // Each fetch creates its own request queue from the context.
        Volley.newRequestQueue(this.context).add(postRequest);

        // True only means the request is queued; the outcome arrives later through setState.
        return true;
    }

    /**
     * Keeps the record in memory and writes its check type, event, date and time under posisi.*
     * keys. commit() writes synchronously before returning.
     */
    public void saveCheckin(CheckinRecord cr) {
        checkin=cr;

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("posisi.checktype", cr.checkType);
        prefEditor.putString("posisi.checkevent", cr.event);
        prefEditor.putString("posisi.checkdate", cr.checkDate);
        prefEditor.putString("posisi.checktime", cr.checkTime);
        prefEditor.commit();
    }

    /**
     * For a ServerError that has a body, the body is decoded with the charset from the response
     * headers (UTF-8 if none is given) and logged. The JSONObject built from it is not kept. Every
     * error, of any kind, ends in state 3.
     */
    public void onRequestError(VolleyError error) {
        error.printStackTrace();
        NetworkResponse response = error.networkResponse;
        if (error instanceof ServerError) {
            if (response != null) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    Log.d("DataRequest", json);
                    new JSONObject(json);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setState(3);
    }

    /**
     * Called by setState for every state except 0, after the default texts are filled in; the
     * subclass reacts to the outcome here.
     */
    abstract public void onStateChanged(int state);

    /**
     * The initial state -1 keeps the first fetch from being refused as in flight.
     */
    public DataRequest(Context context) {
        this.context = context;
        // Loading the key here lets header builders see a key even before fetchLocations first
        // refreshes it.
        authKey=AppSettings.getAuthKey(this.context);
        // prefs must exist before saveCheckin is called; it is opened only here.
        prefs = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE);
        state = -1;
        locations=new ArrayList<LocationItem>();
        locationTypes=new ArrayList<LocationType>();
        error = "";
        message = "";
    }

    /**
     * States 0 and 1 leave the texts alone. For any other state, an empty error becomes the
     * generic send-data error, and an empty message is chosen by state: 3 gives the bad-network
     * text, -1 the auth-key text, and any other value, such as 2, the unknown-error text. For
     * example, setState(3) after a Volley timeout with both texts empty gives the send-data error
     * and the bad-network message.
     */
    public void setState(int state) {
        this.state=state;

        if(state!=0&&state!=1) {
            if(error==null||error.equals("")) {
                error = this.context.getString(R.string.send_data_error);
            }
            if(message==null||message.equals("")) {
                if(state==3) {
                    message=this.context.getString(R.string.request_bad_network);
                }
                else if(state==-1) {
                    message=this.context.getString(R.string.authkey_error);
                }
                else {
                    message=this.context.getString(R.string.unknown_error);
                }
            }
        }

        // State 0 marks a request in flight and is never reported to the subclass.
        if(state!=0) {
            this.onStateChanged(state);
        }
    }
}
