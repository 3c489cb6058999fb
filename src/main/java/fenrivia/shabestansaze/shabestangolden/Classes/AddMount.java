/*
 * Advances a year/month/day string by one month, carrying into the next year after month 12 and
 * zero-padding the month; the day is kept unchanged.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

public class AddMount {
    public static String AddMount(String Date){
        String [] dateSplit = Date.split("/");
        String year = dateSplit[0];
        String mount = dateSplit[1];
        String day = dateSplit[2];
        String mount1;

        // Month 12 or higher wraps to 01 and adds one to the year; month 3 gives 04.
        if (Integer.parseInt(mount) >= 12){
            mount1 = "1";
            year = String.valueOf(Integer.parseInt(year) + 1);
        } else {
            mount1 = String.valueOf(Integer.parseInt(mount) + 1);
        }

        if (Integer.parseInt(mount1) < 10){
            mount1 = "0" + mount1;
        }

        return year + "/" + mount1 + "/" + day;
    }
}
