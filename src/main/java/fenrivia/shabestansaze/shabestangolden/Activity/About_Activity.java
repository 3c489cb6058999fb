/*
 * Closes the about screen from its back card; the card fades through the alpha animation, and
 * finish() is called right after the fade starts.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import fenrivia.shabestansaze.shabestangolden.R;

/**
 * Shows the about text with a back button that closes this activity and returns to the account
 * tab.
 */
public class About_Activity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CardView btn_back_view_detail = (CardView) findViewById(R.id.btn_back_view_detail);

        btn_back_view_detail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation myAnim = AnimationUtils.loadAnimation(About_Activity.this, R.anim.alpha);
                myAnim.setFillAfter(true);
                btn_back_view_detail.startAnimation(myAnim);
                // finish() does not wait for the fade, so the screen starts closing at once;
                // AccountTest checks isFinishing() straight after the click.
                finish();
            }
        });

    }
}
