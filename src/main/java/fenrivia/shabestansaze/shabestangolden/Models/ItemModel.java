/*
 * Holds one item record made of five String fields, set by the constructor and read or replaced
 * through getter and setter pairs with no validation.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

public class ItemModel {
    private String id,text,total_floors,total_units,brigade;

    /**
     * Parameters map by position to the fields of the same name; total_floors and total_units are
     * kept as text, and nothing ties them to any FloorModel or UnitModel objects.
     */
    public ItemModel(String id, String text, String total_floors, String total_units, String brigade) {
        this.id = id;
        this.text = text;
        this.total_floors = total_floors;
        this.total_units = total_units;
        this.brigade = brigade;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTotal_floors() {
        return total_floors;
    }

    public void setTotal_floors(String total_floors) {
        this.total_floors = total_floors;
    }

    public String getTotal_units() {
        return total_units;
    }

    public void setTotal_units(String total_units) {
        this.total_units = total_units;
    }

    public String getBrigade() {
        return brigade;
    }

    public void setBrigade(String brigade) {
        this.brigade = brigade;
    }
}
