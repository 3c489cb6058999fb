/*
 * Holds one payment stage of a building purchase, set once in the constructor and read through
 * getters; none of the fields can change after construction.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One payment stage of a building purchase. is_paid is the only non-String field.
 */
public class InstallmentStepsListModel {
    private String id,end_time,title,amount,desc,fee;
    private boolean is_paid;

    /**
     * Six Strings in declared order, then the paid flag; a caller that swaps two Strings still
     * compiles.
     */
    public InstallmentStepsListModel(String id, String end_time, String title, String amount, String desc, String fee, boolean is_paid) {
        this.id = id;
        this.end_time = end_time;
        this.title = title;
        this.amount = amount;
        this.desc = desc;
        this.fee = fee;
        this.is_paid = is_paid;
    }

    public String getId() {
        return id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public String getFee() {
        return fee;
    }

    /**
     * Getter name is the usual "is" prefix followed by the field name is_paid.
     */
    public boolean isIs_paid() {
        return is_paid;
    }
}
