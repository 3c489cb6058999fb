/*
 * Holds one building record as plain strings, filled once through the constructor and then read or
 * changed field by field with the getter and setter pairs. No method converts, checks or derives
 * anything, so whatever text is passed in comes back unchanged, null included. The class shares no
 * state with the other model classes and needs no particular call order.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

public class BuildingModel {
    /**
     * Every field is a String, even ones whose names suggest counts, ratings or percentages, such
     * as rating, size and progress_percent, so turning them into numbers is up to the code that
     * reads them.
     */
    private String id,address,name,unit,rating,size,buy,map,description,images,linkVideos,tavarom,call,type,virtual_tor_link,progress_percent,progress_video,have_coffee_shop;
    /**
     * These four, like have_coffee_shop above, are String rather than boolean, so a caller
     * deciding whether a feature is present must compare the text itself.
     */
    private String have_dry_cleaning,have_kindergarten,have_Shared_space,have_conference_hall;

    /**
     * Takes all 22 values by position, in the same order as the field declarations, and assigns
     * each to its same-named field. Because every parameter is a String, swapping two arguments
     * still compiles and simply stores the values in the wrong fields.
     */
    public BuildingModel(String id, String address, String name, String unit, String rating, String size, String buy, String map, String description, String images, String linkVideos, String tavarom, String call, String type, String virtual_tor_link, String progress_percent, String progress_video, String have_coffee_shop, String have_dry_cleaning, String have_kindergarten, String have_Shared_space, String have_conference_hall) {
        this.id = id;
        this.address = address;
        this.name = name;
        this.unit = unit;
        this.rating = rating;
        this.size = size;
        this.buy = buy;
        this.map = map;
        this.description = description;
        this.images = images;
        this.linkVideos = linkVideos;
        this.tavarom = tavarom;
        this.call = call;
        this.type = type;
        this.virtual_tor_link = virtual_tor_link;
        this.progress_percent = progress_percent;
        this.progress_video = progress_video;
        this.have_coffee_shop = have_coffee_shop;
        this.have_dry_cleaning = have_dry_cleaning;
        this.have_kindergarten = have_kindergarten;
        this.have_Shared_space = have_Shared_space;
        this.have_conference_hall = have_conference_hall;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters replace the field with no validation, and since the object is mutable, a change made
     * through any reference is seen by every holder of that same object.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getLinkVideos() {
        return linkVideos;
    }

    public void setLinkVideos(String linkVideos) {
        this.linkVideos = linkVideos;
    }

    public String getTavarom() {
        return tavarom;
    }

    public void setTavarom(String tavarom) {
        this.tavarom = tavarom;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVirtual_tor_link() {
        return virtual_tor_link;
    }

    public void setVirtual_tor_link(String virtual_tor_link) {
        this.virtual_tor_link = virtual_tor_link;
    }

    /**
     * Returns the stored text as is, with no parsing or range check, so any text, including a
     * non-number, passes through unchanged.
     */
    public String getProgress_percent() {
        return progress_percent;
    }

    public void setProgress_percent(String progress_percent) {
        this.progress_percent = progress_percent;
    }

    public String getProgress_video() {
        return progress_video;
    }

    public void setProgress_video(String progress_video) {
        this.progress_video = progress_video;
    }

    /**
     * Returns the text given for this flag; a null passed to the constructor or setter comes back
     * as null, so callers comparing it should guard against that.
     */
    public String getHave_coffee_shop() {
        return have_coffee_shop;
    }

    public void setHave_coffee_shop(String have_coffee_shop) {
        this.have_coffee_shop = have_coffee_shop;
    }

    public String getHave_dry_cleaning() {
        return have_dry_cleaning;
    }

    public void setHave_dry_cleaning(String have_dry_cleaning) {
        this.have_dry_cleaning = have_dry_cleaning;
    }

    public String getHave_kindergarten() {
        return have_kindergarten;
    }

    public void setHave_kindergarten(String have_kindergarten) {
        this.have_kindergarten = have_kindergarten;
    }

    public String getHave_Shared_space() {
        return have_Shared_space;
    }

    public void setHave_Shared_space(String have_Shared_space) {
        this.have_Shared_space = have_Shared_space;
    }

    public String getHave_conference_hall() {
        return have_conference_hall;
    }

    public void setHave_conference_hall(String have_conference_hall) {
        this.have_conference_hall = have_conference_hall;
    }
}
