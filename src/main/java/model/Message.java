package model;

/**
 * A received push message as stored in the inbox. sentTime is the receive time in epoch
 * milliseconds, as text.
 */
public class Message {
    public long id;
    public String title;
    public String body;
    public String sentTime;

    public Message(long id, String title, String body, String sentTime) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.sentTime = sentTime;
    }
}
