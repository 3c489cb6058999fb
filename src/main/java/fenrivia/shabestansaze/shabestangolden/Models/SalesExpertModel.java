package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One sales-expert chat message. An empty image means a text message; id_sender is compared with the
 * user's code to pick the bubble side.
 */
public class SalesExpertModel {
    private String id,text,image,time,id_sender,id_getter,seen;

    public SalesExpertModel(String id, String text, String image, String time, String id_sender, String id_getter, String seen) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.time = time;
        this.id_sender = id_sender;
        this.id_getter = id_getter;
        this.seen = seen;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getTime() {
        return time;
    }

    public String getId_sender() {
        return id_sender;
    }
}
