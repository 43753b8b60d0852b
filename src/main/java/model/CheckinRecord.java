package model;

/**
 * The last check the server recorded: its type (0 masuk, 1 pulang), date, time and event.
 */
public class CheckinRecord {
    public int checkType;
    public String checkDate;
    public String checkTime;
    public String event;
    public int id;

    public CheckinRecord(int checkType, String checkDate, String checkTime, String event, int id) {
        this.checkType = checkType;
        this.checkDate = checkDate;
        this.checkTime = checkTime;
        this.event = event;
        this.id = id;
    }
}
