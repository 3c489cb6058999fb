package fenrivia.shabestansaze.shabestangolden.Models;

/** One sales-expert chat message: the same shape as an AI chat message. */
public class SalesExpertModel extends MessageModel {
    public SalesExpertModel(String id, String text, String image, String time, String id_sender, String id_getter, String seen) {
        super(id, text, image, time, id_sender, id_getter, seen);
    }
}
