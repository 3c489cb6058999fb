/*
 * Holds one floor record as five Strings set through the constructor and exposed through getter
 * and setter pairs, with no conversion or checking.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

public class FloorModel {
    private String id,text,total_units,faz_name,faz_id;

    /**
     * Arguments are stored by position; total_units stays text, so a count has to be parsed by the
     * caller, and faz_id is kept alongside faz_name without any check that the two agree.
     */
    public FloorModel(String id, String text, String total_units, String faz_name, String faz_id) {
        this.id = id;
        this.text = text;
        this.total_units = total_units;
        this.faz_name = faz_name;
        this.faz_id = faz_id;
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

    public String getTotal_units() {
        return total_units;
    }

    public void setTotal_units(String total_units) {
        this.total_units = total_units;
    }

    public String getFaz_name() {
        return faz_name;
    }

    public void setFaz_name(String faz_name) {
        this.faz_name = faz_name;
    }

    public String getFaz_id() {
        return faz_id;
    }

    public void setFaz_id(String faz_id) {
        this.faz_id = faz_id;
    }
}
