package fenrivia.shabestansaze.shabestangolden.Models;

import java.util.List;

/**
 * One construction stage with its media list. The list is kept as given, not copied.
 */
public class ProccessModel {
    private String id,title,date;
    private List<ProccessMediaModel> proccessMediaModels;

    public ProccessModel(String id, String title, String date, List<ProccessMediaModel> proccessMediaModels) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.proccessMediaModels = proccessMediaModels;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public List<ProccessMediaModel> getProccessMediaModels() {
        return proccessMediaModels;
    }
}
