/*
 * Holds one unit record as eleven String fields, filled by the constructor and then read or
 * replaced through getter and setter pairs. No conversion or validation happens, so values come
 * back exactly as stored, null included.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

public class UnitModel {
    /**
     * building_id, faz_id and faz_name are plain text values; this class keeps no reference to a
     * BuildingModel or FloorModel object and does not check that the ids match anything.
     */
    private String id,unit_name,faz_id,floor,meterage,is_for_sale,building_id,description,call,images,faz_name;

    /**
     * All eleven parameters are Strings taken by position, so passing two of them in swapped order
     * still compiles and stores each under the wrong field.
     */
    public UnitModel(String id, String unit_name, String faz_id, String floor, String meterage, String is_for_sale, String building_id, String description, String call, String images, String faz_name) {
        this.id = id;
        this.unit_name = unit_name;
        this.faz_id = faz_id;
        this.floor = floor;
        this.meterage = meterage;
        this.is_for_sale = is_for_sale;
        this.building_id = building_id;
        this.description = description;
        this.call = call;
        this.images = images;
        this.faz_name = faz_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getFaz_id() {
        return faz_id;
    }

    public void setFaz_id(String faz_id) {
        this.faz_id = faz_id;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getMeterage() {
        return meterage;
    }

    public void setMeterage(String meterage) {
        this.meterage = meterage;
    }

    /**
     * Returns text, not a boolean, so deciding whether the unit is for sale requires the caller to
     * interpret the string itself.
     */
    public String getIs_for_sale() {
        return is_for_sale;
    }

    public void setIs_for_sale(String is_for_sale) {
        this.is_for_sale = is_for_sale;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getFaz_name() {
        return faz_name;
    }

    public void setFaz_name(String faz_name) {
        this.faz_name = faz_name;
    }
}
