/*
 * Shows one unit's details: onCreate inflates the layout, show() fills three TextViews straight
 * from the launching Intent's extras, and the back card fades and then finishes the activity.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenrivia.shabestansaze.shabestangolden.R;

public class DetailUnit extends AppCompatActivity {
    TextView name,faz_unit,description;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_unit);
        show();
        findViewById(R.id.CRD_detail_unit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation alpha = AnimationUtils.loadAnimation(DetailUnit.this, R.anim.alpha);
                alpha.setFillAfter(true);
                findViewById(R.id.CRD_detail_unit_back).startAnimation(alpha);
                // finish follows startAnimation at once, so the activity does not wait for the
                // fade to complete.
                finish();
            }
        });
    }
    private void show(){
        name = findViewById(R.id.TXT_detail_unit_name);
        faz_unit = findViewById(R.id.TXT_detail_unit_size_unit);
        description = findViewById(R.id.TXT_detail_unit_description);
        Intent intent = getIntent();
        name.setText(intent.getStringExtra("name"));
        // Joins the unit name and floor into one line with a pipe and a floor label, e.g. unit A3
        // on floor 5 gives A3, the pipe, the label and 5; a missing extra is concatenated as the
        // text null.
        faz_unit.setText(intent.getStringExtra("unit_name")+ "|طبقه "+intent.getStringExtra("floor"));
        description.setText(intent.getStringExtra("desc"));
    }
}
