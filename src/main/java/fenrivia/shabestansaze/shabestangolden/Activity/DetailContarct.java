/*
 * Shows a contract's name and a vertical list of its images. The launching intent supplies the
 * name under "Name" and the image paths under "Images". The path list and the fixed base URL go to
 * DetailContractAdapter, which fills the RecyclerView. Tapping the card view plays the alpha
 * animation and closes the screen.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.DetailContractAdapter;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;

public class DetailContarct extends AppCompatActivity {
    RecyclerView rc;
    CardView CRD_list_cotract;
    TextView txtContractName;
    /**
     * Host prefix handed to the adapter together with the image paths; this class never reads it
     * itself.
     */
    String baseUrl="https://app-host.example";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView; stays null if the launching intent has no "Images" extra,
        // and is passed to the adapter as it is.
        ArrayList<String> Paths = getIntent().getStringArrayListExtra("Images");

        setContentView(R.layout.activity_detail_contarct);
        Intent intent=getIntent();
        //SetAllId
        rc=(RecyclerView) findViewById(R.id.RC_contract_detail);
        CRD_list_cotract=(CardView) findViewById(R.id.CRD_list_cotract);
        txtContractName=(TextView) findViewById(R.id.TXT_detail_unit_name);

        //setText
        txtContractName.setText(intent.getStringExtra("Name"));

        //clickEvents
        CRD_list_cotract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(DetailContarct.this, R.anim.alpha);
                anim.setFillAfter(true);
                CRD_list_cotract.startAnimation(anim);
                // finish() is called right after startAnimation, so the activity closes without
                // waiting for the animation to end.
                finish();
            }
        });

        //setAdapter
        rc.setLayoutManager(new LinearLayoutManager(this));
        DetailContractAdapter contractAdapter=  new DetailContractAdapter(this,Paths,baseUrl);
        rc.setAdapter(contractAdapter);

    }
}
