/*
 * Shows a swipeable about screen. Three parallel arrays of four images, titles and descriptions
 * are handed to an AboutSliderAdapter that backs a ViewPager2. The pager gets a
 * ZoomOutPageTransformer and a DotsIndicator that marks the current page. A back image closes the
 * activity, and on API 21 and above the status bar is tinted with the app background colour.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Slider;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import fenrivia.shabestansaze.shabestangolden.Adapters.AboutSliderAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.ZoomOutPageTransformer;
import fenrivia.shabestansaze.shabestangolden.R;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class AboutSlider extends AppCompatActivity {

    /**
     * All four pages use the same drawable. images, name and desc each hold four entries and are
     * passed together to the adapter in the same order.
     */
    int []images = {R.drawable.ic_slider_1,R.drawable.ic_slider_1,R.drawable.ic_slider_1,R.drawable.ic_slider_1};
    String []name  = {"هدف","ارزش ها","ماموریت","چشم انداز"};
    /**
     * The second and third descriptions begin with a newline and, like the fourth, use embedded
     * newlines to break their text into lines; the first is a single line.
     */
    String []desc  = {"شبستان گلدن  را  به  یک  بخش  جدایی  ناپذیر  از  زندگی  در  ساختمان  های  مدرن  تبدیل  کنیم  و  تجربه  زندگی  در  ساختمان  را  برای  ساکنین  و  مدیران  به  طور  قابل  توجهی  بهبود  بخشیم.",
            "\nنوآوری : ما  همیشه  به دنبال  راه  های  جدید  برای  بهبود  تجربه  زندگی  در  ساختمان  ها  هستیم  و  با  استفاده  از  فناوری  های  پیشرفته،  زندگی  را  برای  ساکنین  آسان  تر  و  راحت  تر  میکنیم.\n" +
        "کاربر  محور : ما  تمام  تلاش  خود  را  برای  ساخت  یک  اپلیکیشن  ساده،  کاربر  پسند  و  قابل  درک  برای  تمام  افراد  صرف  میکنیم. \n"+
        "شفافیت : ما  اطلاعات  را  با  صداقت  و  وضوح  با  ساکنین  و  مدیران  ساختمان  به  اشتراک  مگذاریم.\n"+
        " مسئولیت  پذیری:ما  به  تعهدات  خود  به  ساکنین  و  مدیران  ساختمان  عمل  میکنیم  و  با  مسئولیت  تمام  وظایف  خود  را  انجام  میدهیم.\n",
        "\nایجاد  یک  سیستم  مدیریت  ساختمان  هوشمند،  ساده  و  کارآمد  که  به  ساکنین  اجازه  میدهد  تا  به  راحتی  و  با  اطمینان  از  زندگی  در  خانه  خود  لذت  ببرند .\n" +
        "ارائه  راهکار  های  نوآورانه  برای  بهبود  ارتباط  بین  ساکنین  و  مدیران  ساختمان  و  نیز  ارتباط  بین  ساکنین  با  هم. \n"+
        "کاهش  مصرف  انرژی  و  افزایش  بازده  ساختمان  ها  با  استفاده  از  سیستم  های  هوشمند  مدیریت  انرژی.\n",
        "شبستان  گلدن را  به  عنوان  پیشرو  ترین  اپلیکیشن  مدیریت  ساختمان  در  ایران  و  جهان  معرفی  کنیم  و  با  ارائه  راهکار  های  خلاقانه  و  نوآورانه،  زندگی  را  برای  ساکنین  ساختمان  ها  به  طور  قابل  توجهی  بهتر  کنیم.\n" +
        "شبستان  گلدن را  به  عنوان  یک  برند  معتبر  و  قابل  اعتماد  در  حوزه  مدیریت  ساختمان  معرفی  کنیم  و  با  ایجاد  یک  اکوسیستم  فعال  و  پويا  ،  تمام  نیاز  های  ساکنین  و  مدیران  ساختمان  را  به  طور  یکپارچه  برطرف  کنید.\n"
    };

    AboutSliderAdapter sliderTest;
    ViewPager2 viewPager;
    DotsIndicator indicator;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_slider);

        viewPager=findViewById(R.id.PAGER_office);
        indicator=findViewById(R.id.DOT_office);
        back = findViewById(R.id.IMG_back_slider_home);

        sliderTest = new AboutSliderAdapter(this, images,name,desc);
        viewPager.setAdapter(sliderTest);


        // ViewPager2 calls the transformer for each visible page while the user scrolls, which
        // changes how the swipe between pages is drawn.
        viewPager.setPageTransformer(new ZoomOutPageTransformer());
        // The indicator is linked after setAdapter, so the pager already holds its pages when the
        // indicator attaches to it.
        indicator.setViewPager2(viewPager);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(AboutSlider.this,R.anim.alpha);
                // Keeps the faded end state on the back image once the animation ends; finish then
                // closes the screen right away.
                animation.setFillAfter(true);
                back.startAnimation(animation);
                finish();
            }
        });

        // Window.setStatusBarColor exists only from API 21, so older devices skip this block and
        // keep the default status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.back_app));
        }
    }
}
