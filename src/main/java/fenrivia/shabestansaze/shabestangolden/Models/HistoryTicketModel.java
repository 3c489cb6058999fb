package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One ticket history row. The list screen fills it with fixed sample values and the adapter reads
 * nothing from it yet.
 */
public class HistoryTicketModel {
    private String id,time,number,price;

    public HistoryTicketModel(String id, String time, String number, String price) {
        this.id = id;
        this.time = time;
        this.number = number;
        this.price = price;
    }
}
