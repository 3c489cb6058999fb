/*
 * Displays one news item passed in through the launching intent: the "title" and "desc" extras go
 * into two text views, and the "image" extra is loaded as a URL by Picasso into the image view. A
 * back button plays the alpha animation and finishes the activity.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenrivia.shabestansaze.shabestangolden.R;

import com.squareup.picasso.Picasso;

public class DetialNews extends AppCompatActivity {
    TextView dec,title;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial_news);

        image=(ImageView) findViewById(R.id.IMG_DN_image);
        title=(TextView) findViewById(R.id.TXT_DN_title);
        dec=(TextView) findViewById(R.id.TXT_DN_desc);


        Intent i = getIntent();
        title.setText(i.getStringExtra("title"));
        dec.setText(i.getStringExtra("desc"));
        // Picasso fetches and decodes the image off the main thread and sets it when ready, so the
        // text can appear before the picture.
        Picasso.get()
                .load(i.getStringExtra("image"))
                .into(image);
        findViewById(R.id.btn_DN_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(DetialNews.this, R.anim.alpha);
                anim.setFillAfter( true );
                findViewById( R.id.btn_DN_back ).startAnimation( anim );
                finish();
            }
        });
    }
}
