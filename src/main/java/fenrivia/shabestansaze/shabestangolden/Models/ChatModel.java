package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One row of the chat list. getter_id "Ai" marks the AI assistant row, and seen_Number is the unread
 * count as text ("0" hides the badge).
 */
public class ChatModel {
    private String name,seen_Number,getter_id;

    public ChatModel(String name, String seen_Number, String getter_id) {
        this.name = name;
        this.seen_Number = seen_Number;
        this.getter_id = getter_id;
    }

    public String getName() {
        return name;
    }

    public String getSeen_Number() {
        return seen_Number;
    }

    public String getGetter_id() {
        return getter_id;
    }
}
