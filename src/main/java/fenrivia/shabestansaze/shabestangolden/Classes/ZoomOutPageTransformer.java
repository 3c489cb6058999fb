/*
 * A ViewPager2 page transformer whose transformPage sets nothing, so every page keeps its normal
 * layout while scrolling.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
    }
}
