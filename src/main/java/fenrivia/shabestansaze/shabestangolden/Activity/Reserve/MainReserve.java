/*
 * Builds the reservation home screen. onCreate inflates the layout and wires a back button that
 * closes the screen and a card that opens ListReserve. RcReserve then fills a horizontal
 * RecyclerView with seven SuggestionsModel entries through a SuggestionAdapter. Both click
 * handlers play the same alpha animation on the tapped view before acting, and the list is rebuilt
 * on every onCreate.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.SuggestionAdapter;
import fenrivia.shabestansaze.shabestangolden.Models.SuggestionsModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

public class MainReserve extends AppCompatActivity {

    RecyclerView main_reserve_rc;
    List<SuggestionsModel> models;
    SuggestionAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_reserve);

        findViewById(R.id.btn_back_main_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(MainReserve.this,R.anim.alpha);
                animation.setFillAfter(true);
                findViewById(R.id.btn_back_main_reserve).startAnimation(animation);
                finish();

            }
        });

        // Unlike the back button, this handler does not call finish, so leaving ListReserve brings
        // the user back to this screen.
        findViewById(R.id.CRD_reserve_mahd_koodak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animation = AnimationUtils.loadAnimation(MainReserve.this,R.anim.alpha);
                animation.setFillAfter(true);
                findViewById(R.id.CRD_reserve_mahd_koodak).startAnimation(animation);
                startActivity(new Intent(MainReserve.this, ListReserve.class));
            }
        });


        // Runs after setContentView so that findViewById inside RcReserve can find the
        // RecyclerView.
        RcReserve();
    }

    private void RcReserve() {

        main_reserve_rc = findViewById(R.id.main_reserve_rc);


        // The entries differ only in their first and last constructor arguments; two of them pass
        // an empty first argument.
        models = new ArrayList<>();

        models.add(new SuggestionsModel("22","استخر vip","","00%","5"));
        models.add(new SuggestionsModel("2","استخر vip","","00%","4"));
        models.add(new SuggestionsModel("252","استخر vip","","00%","1"));
        models.add(new SuggestionsModel("227","استخر vip","","00%","3"));
        models.add(new SuggestionsModel("","استخر vip","","00%","3"));
        models.add(new SuggestionsModel("27","استخر vip","","00%","3"));
        models.add(new SuggestionsModel("","استخر vip","","00%","3"));
        adapter= new SuggestionAdapter(MainReserve.this ,models);

        // Horizontal orientation makes the items scroll sideways, and false keeps entry 0 first.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        main_reserve_rc.setLayoutManager(mLayoutManager);
        main_reserve_rc.setAdapter(adapter);
    }
}
