package fenrivia.shabestansaze.shabestangolden.Models;

import java.util.List;

/**
 * One contract file: its title and the full image URLs of its pages.
 */
public class ContractModel {
    private String id,name;
    private List<String> images;

    public ContractModel(String id, String name, List<String> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public List<String> getImages() {
        return images;
    }
}
