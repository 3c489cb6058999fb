package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One news item. img is a path appended to the host by the adapter, so it keeps its leading slash.
 */
public class NewsModel {
    private String name,dic,img,time;

    public NewsModel(String name, String dic, String img, String time) {
        this.name = name;
        this.dic = dic;
        this.img = img;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getDic() {
        return dic;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }
}
