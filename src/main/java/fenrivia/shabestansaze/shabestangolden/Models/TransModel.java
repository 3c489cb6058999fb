package fenrivia.shabestansaze.shabestangolden.Models;

/**
 * One wallet transaction. for_work is the purpose code ("1", "2" or "4") and price the amount as
 * text.
 */
public class TransModel {
    private String id,desc,date,price,for_work,status;

    public TransModel(String id, String desc, String date, String price, String for_work, String status) {
        this.id = id;
        this.desc = desc;
        this.date = date;
        this.price = price;
        this.for_work = for_work;
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getFor_work() {
        return for_work;
    }
}
