package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One cell of the all-media strip: either a stage title (onText) or an image or video path, the
 * other fields then being empty strings.
 */
public class ProccessMediaAllModel {
    private String id,imageLink,videoLink,onText;

    public ProccessMediaAllModel(String id, String imageLink, String videoLink, String onText) {
        this.id = id;
        this.imageLink = imageLink;
        this.videoLink = videoLink;
        this.onText = onText;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public String getOnText() {
        return onText;
    }
}
