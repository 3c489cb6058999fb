package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One purchased building in the installment-steps list. id is the purchase record, building_id the
 * building it belongs to.
 */
public class InstallmentStepModel {
    private String id,title,address,join_date,building_id;

    public InstallmentStepModel(String id, String title, String address, String join_date, String building_id) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.join_date = join_date;
        this.building_id = building_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getJoin_date() {
        return join_date;
    }

    public String getBuilding_id() {
        return building_id;
    }
}
