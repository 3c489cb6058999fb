/*
 * Groups a digit string in threes from the right with commas.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

public class SplitMoneyText {
    public static String SplitMoney(String Money) {
        char[] money = Money.toCharArray();
        StringBuilder resMoney = new StringBuilder();
        int count = 0;
        for (int i = money.length - 1; i >= 0; i--) {
            resMoney.insert(0, money[i]);
            count++;
            // The i != 0 check stops a leading comma: 1234567 gives 1,234,567 and 123456 gives
            // 123,456.
            if (count == 3 && i != 0) {
                resMoney.insert(0, ",");
                count = 0;
            }
        }
        String finalMoney = resMoney.toString();
        return finalMoney;
    }
}
