package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One notification. time is already converted to a Shamsi string by the caller.
 */
public class NotifModel {
    private String id,time,title,description,seen;

    public NotifModel(String id, String time, String title, String description, String seen) {
        this.id = id;
        this.time = time;
        this.title = title;
        this.description = description;
        this.seen = seen;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
