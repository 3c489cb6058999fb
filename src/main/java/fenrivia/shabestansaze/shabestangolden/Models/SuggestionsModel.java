package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One suggested facility for reservation. off_num is the discount text and rate the star count, both
 * as text.
 */
public class SuggestionsModel {
    private String id,name,image,off_num,rate;

    public SuggestionsModel(String id, String name, String image, String off_num, String rate) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.off_num = off_num;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getOff_num() {
        return off_num;
    }
}
