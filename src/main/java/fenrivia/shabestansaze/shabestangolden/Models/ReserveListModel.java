package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One reservation time slot. The list screen fills it with fixed sample values and the adapter reads
 * nothing from it yet.
 */
public class ReserveListModel {
    private String id,start_time,end_time,status;

    public ReserveListModel(String id, String start_time, String end_time, String status) {
        this.id = id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.status = status;
    }
}
