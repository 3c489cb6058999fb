package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One installment of a plan. status "1" means paid; price_date is the due date as text.
 */
public class ListAghsatModel {
    private String id,amount,status,price_date;

    public ListAghsatModel(String id, String amount, String status, String price_date) {
        this.id = id;
        this.amount = amount;
        this.status = status;
        this.price_date = price_date;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice_date() {
        return price_date;
    }
}
