/*
 * Loads the inbox from shared preferences when the single instance is created and writes all three
 * keys back in save(). Callers change messages, count and lastId directly and must call save() to
 * keep those changes.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import model.Message;

/**
 * The message inbox, kept in the preference file "com.jalnomex.simpeg.messages" under count,
 * last_id and messages (the list as Gson JSON). One instance per application context, loaded when
 * it is created.
 */
public class EventStore {
    private static final String PREFS_NAME = "com.jalnomex.simpeg.messages";
    private static EventStore instance;

    public Context context;
    public ArrayList<Message> messages;
    public int count;
    public long lastId;

    public static synchronized EventStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance, and the new one reloads from
        // preferences, so changes the old instance had not saved are lost.
        if (instance == null || instance.context != appContext) {
            instance = new EventStore(appContext);
        }
        return instance;
    }

    private EventStore(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        messages = new ArrayList<>();
        count = prefs.getInt("count", 0);
        lastId = prefs.getLong("last_id", 0L);
        // When count is 0 the stored list is not read at all, so the inbox starts empty even if
        // text remains under messages.
        if (count > 0) {
            String savedMessages = prefs.getString("messages", "");
            if (savedMessages.length() > 0) {
                Type listType = new TypeToken<ArrayList<Message>>() {}.getType();
                messages = new Gson().fromJson(savedMessages, listType);
            }
        }
    }

    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt("count", count);
        editor.putLong("last_id", lastId);
        editor.putString("messages", new Gson().toJson(messages));
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }
}
