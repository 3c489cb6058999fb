/*
 * Holds the fields of one installment plan as Strings, set once through the constructor and never
 * changed. The getters return those values to callers; id, total_amount, completion and first_pay
 * have no getter.
 */
package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * Record of one installment plan, all String. Dates keep the "/" form the caller gives, and
 * amounts stay text for SplitMoneyText to format.
 */
public class AghsatModel {
    /**
     * Declared in the same order as the constructor parameters, which is the order callers must
     * pass them in.
     */
    private String id,fee,start_time,end_time,number_of_instalment,pays,facility,payment_date,facility_amount,total_amount,amount,unique_code,completion,description,first_pay;

    /**
     * Fifteen String parameters in a fixed order; swapping two of them still compiles, so callers
     * must match the declared order exactly.
     */
    public AghsatModel(String id, String fee, String start_time, String end_time, String number_of_instalment, String pays, String facility, String payment_date, String facility_amount, String total_amount, String amount, String unique_code, String completion, String description, String first_pay) {
        this.id = id;
        this.fee = fee;
        this.start_time = start_time;
        this.end_time = end_time;
        this.number_of_instalment = number_of_instalment;
        // pays stays text like the other fields; nothing here parses or checks it.
        this.pays = pays;
        this.facility = facility;
        this.payment_date = payment_date;
        this.facility_amount = facility_amount;
        this.total_amount = total_amount;
        this.amount = amount;
        this.unique_code = unique_code;
        this.completion = completion;
        this.description = description;
        this.first_pay = first_pay;
    }

    /**
     * Each getter returns the stored String unchanged, including null if the caller passed null.
     */
    public String getFee() {
        return fee;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getNumber_of_instalment() {
        return number_of_instalment;
    }

    public String getPays() {
        return pays;
    }

    public String getFacility() {
        return facility;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public String getFacility_amount() {
        return facility_amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public String getDescription() {
        return description;
    }
}
