/*
 * Shows a fixed, multi-section terms-and-rules text and a back button that closes the screen. When
 * the activity is created, it inflates its layout, fills the text view with one long string built
 * in code, and wires the card-styled back button. Clicking it starts a fade animation on the
 * button and finishes the activity in the same step, so control returns to whatever screen
 * launched it.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import fenrivia.shabestansaze.shabestangolden.R;

public class rules extends AppCompatActivity
{
    /**
     * Runs all setup in one pass. The views are looked up only after the layout is set, and the
     * click handler captures the button reference obtained here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The superclass call comes first so the compat activity is initialised before any layout
        // or views are touched.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the lookups below. Called earlier, findViewById would
        // find no views and return null.
        setContentView(R.layout.activity_rules);
        // The casts assume the layout declares these ids with these widget types. A missing id
        // gives null and a crash on first use, and a wrong widget type fails at the cast.
        CardView btn_back_rule = (CardView) findViewById(R.id.btn_back_rule);
        TextView txt_rules = (TextView) findViewById(R.id.txt_rules);
        // The whole text is one literal joined with plus signs, not a string resource, so it is
        // fixed for every locale and any edit means changing this code. Each numbered section ends
        // with an extra newline, which leaves a blank line between sections. The text is set on
        // every creation, including after a configuration change, because nothing is restored from
        // the saved state.
        txt_rules.setText("ماده 1: تعاریف\n"+
                "- اپلیکیشن: به نرم‌افزار موبایل شبستان گلدن که به عنوان یک پلتفرم دیجیتالی برای ساکنین ساختمان‌ها ارائه شده است، اطلاق می‌شود.\n"+
                "- کاربر: هر شخصی که از طریق حساب کاربری خود به اپلیکیشن شبستان گلدن دسترسی دارد.\n"+
                "- ساختمان: ساختمان یا مجموعه ساختمان‌هایی که از سیستم شبستان گلدن استفاده می‌کنند.\n"+
                "- شبستان سازه: شبستان سازه، مالک و ارائه دهنده اپلیکیشن شبستان گلدن.\n"+
                "- حقوق مالکیت معنوی: تمام حقوق معنوی اپلیکیشن شبستان گلدن، از جمله اما نه محدود به کد منبع، طراحی، محتوا، اطلاعات، علامت تجاری، اختراع، و حق کپی رایت، متعلق به شبستان سازه است.\n"+"\n"+
                "ماده 2: شرایط استفاده\n"+
                "- استفاده مجاز: استفاده از اپلیکیشن شبستان گلدن فقط برای ساکنین ساختمان‌هایی که از این سیستم استفاده می‌کنند، مجاز است.\n"+
                "- حساب کاربری: برای استفاده از اپلیکیشن، کاربران باید یک حساب کاربری ایجاد کنند. هر کاربر مسئول حفاظت از حساب کاربری و رمز عبور خود است.\n"+
                "- قوانین و مقررات: کاربران موظف هستند قوانین و مقررات این توافقنامه را رعایت کنند.\n"+
                "- فعالیت‌های غیر مجاز: هر گونه فعالیت غیرقانونی، خلاف اخلاق، یا مغایر با این قوانین و مقررات توسط کاربران، ممکن است منجر به تعلیق یا حذف حساب کاربری شود.\n"+
                "- محدودیت‌ها: شبستان سازه حق دارد در هر زمانی و بدون اطلاع قبلی به هر دلیلی، به طور کامل یا جزئی، دسترسی به اپلیکیشن را محدود یا مسدود کند.\n"+"\n"+
                "ماده 3: حریم خصوصی و اطلاعات شخصی\n"+
                "- حفاظت از اطلاعات: شبستان سازه متعهد به حفظ حریم خصوصی کاربران و اطلاعات شخصی آنها است.\n"+
                "- استفاده از اطلاعات: شبستان سازه از اطلاعات شخصی کاربران فقط برای ارائه خدمات بهتر و شخصی سازی تجربه کاربری استفاده می‌کند.\n"+
                "- انتشار اطلاعات: اطلاعات شخصی کاربران به هیچ عنوان به اشخاص ثالث فروخته یا اجاره داده نخواهد شد.\n"+
                "- سیاست حریم خصوصی: برای جزئیات بیشتر در مورد نحوه استفاده از اطلاعات شخصی، لطفا \"سیاست حریم خصوصی\" ما را مطالعه کنید.\n"+"\n"+

                "ماده 4: مسئولیت‌ها\n"+
                "- مسئولیت کاربران: کاربران مسئول تمام فعالیت‌های خود در اپلیکیشن و پیامدهای آن هستند.\n"+
                "- مسئولیت شبستان سازه: شبستان سازه تمام تلاش خود را برای ارائه خدمات با کیفیت بالا و بدون مشکل به کاربران انجام می‌دهد. با این حال، شبستان سازه هیچ گونه مسئولیتی در قبال هر گونه ضرر یا زیان که در نتیجه استفاده از اپلیکیشن ایجاد شود، به عهده ندارد.\n"+"\n"+
                "ماده 5: پرداخت‌ها\n"+
                "- پرداخت آنلاین: پرداخت اجاره، شارژ ساختمان و هزینه‌های دیگری که از طریق اپلیکیشن انجام می‌شود، با امنیت کامل و با استفاده از سیستم پرداخت‌های مطمئن صورت می‌گیرد.\n"+
                "- قوانین مالی: برای اطلاعات بیشتر در مورد نحوه پرداخت‌ها، لطفا \"قوانین و مقررات مالی\" را مطالعه کنید.\n"+"\n"+

                "ماده 6: خدمات ساختمان\n"+
                "- دسترسی به خدمات: برای استفاده از خدمات ساختمان (مثل خدمات نظافت، تعمیر و ...) از طریق اپلیکیشن، قوانین و مقررات مربوط به هر خدمت را با دقت مطالعه کنید.\n"+"\n"+

                "ماده 7: امنیت و حفاظت از اطلاعات\n"+
                "- حفاظت از اطلاعات: شبستان سازه از امنیت اطلاعات شما به صورت جدی محافظت می‌کند و تمامی اقدامات ضروری را برای حفظ آن انجام می‌دهد.\n"+
                "- قوانین امنیتی: برای اطلاعات بیشتر در مورد نحوه حفاظت از اطلاعات، لطفا \"قوانین و مقررات امنیت\" را مطالعه کنید.\n"+"\n"+

                "ماده 8: حل و فصل اختلافات\n"+
                "- مذاکره: در صورت ایجاد اختلاف یا منازعه، ابتدا تلاش می‌کنیم که اختلاف را با مذاکره حل و فصل کنیم.\n"+
                "- قوانین مربوطه: در صورت عدم رسیدن به توافق، قوانین و مقررات مربوط به قوانین داخلی کشور یا منطقه استفاده شما، ملاک عمل قرار می‌گیرد.\n"+"\n"+

                "ماده 9: به‌روزرسانی\n"+
                "- تغییر قوانین: شبستان سازه حق تغییر یا به‌روزرسانی قوانین و مقررات را در هر زمانی و بدون اطلاع قبلی دارد.\n"+
                "- مطالعه قوانین: لطفاً به صورت منظم قوانین و مقررات را مطالعه کنید تا از آخرین تغییرات اطلاع داشته باشید.\n"+"\n"+

                "ماده 10: حق مالکیت معنوی\n"+
                "- مالکیت معنوی: تمام حقوق معنوی اپلیکیشن شبستان گلدن، از جمله اما نه محدود به کد منبع، طراحی، محتوا، اطلاعات، علامت تجاری، اختراع، و حق کپی رایت، متعلق به شبستان سازه است.\n"+
                "- استفاده غیر مجاز: هیچ شخص یا سازمانی بدون اجازه کتبی شبستان سازه حق استفاده، کپی، توزیع، تغییر یا انتشار اطلاعات مربوط به اپلیکیشن شبستان گلدن را ندارد.\n"+
                "- پیگرد قانونی: هرگونه نقض این حق، موضوع پیگرد قانونی و حقوقی است.\n"+"\n"+

                "ماده 11: توافق‌نامه الکترونیکی\n"+
                "- پذیرش قوانین: با استفاده از اپلیکیشن شبستان گلدن، شما با تمامی قوانین و مقررات این توافق‌نامه موافقت می‌کنید.\n"+
                "- پذیرش شرایط: استفاده شما از اپلیکیشن، نشانه پذیرش تمامی قوانین و مقررات آن است.\n"+"\n"+

                "ماده 12: تماس با ما\n"+
                "- تیم پشتیبانی: در صورت داشتن هر گونه سوال یا مشکل، لطفاً با تیم پشتیبانی ما تماس بگیرید.\n" + "\n"+

                "با سپاس،\n"+
                "تیم شبستان گلدن\n");


        // The anonymous listener can use the local btn_back_rule because that variable is never
        // reassigned after the lookup, which makes it effectively final.
        btn_back_rule.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fade animation is loaded again from resources on each click, so repeated
                // taps each get a new Animation object.
                Animation myAnim = AnimationUtils.loadAnimation(rules.this, R.anim.alpha);
                // setFillAfter keeps the button in the animation's end state instead of letting it
                // snap back when the animation ends.
                myAnim.setFillAfter(true);
                btn_back_rule.startAnimation(myAnim);
                // finish is called right after startAnimation rather than from an animation
                // listener, so closing is not delayed. The fade may be cut short as the activity
                // goes away.
                finish();
            }
        });

    }
    }
