package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One image and/or video URL of a construction stage. Either may be an empty string.
 */
public class ProccessMediaModel {
    private String img_url,video_url;

    public ProccessMediaModel(String img_url, String video_url) {
        this.img_url = img_url;
        this.video_url = video_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getVideo_url() {
        return video_url;
    }
}
