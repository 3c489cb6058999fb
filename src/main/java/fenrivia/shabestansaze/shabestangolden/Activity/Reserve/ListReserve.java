/*
 * Shows a screen listing reservation rows. onCreate inflates the layout, wires the back button,
 * then calls Rc_list, which builds a fixed list of six ReserveListModel entries and hands it to a
 * ListReseveAdapter shown in a vertical RecyclerView. The list lives only in fields of this
 * activity and is rebuilt each time the activity is created.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Reserve;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.ListReseveAdapter;
import fenrivia.shabestansaze.shabestangolden.Models.ReserveListModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

public class ListReserve extends AppCompatActivity {


    /**
     * Set in Rc_list, which runs after setContentView; before that the layout is not inflated and
     * findViewById would return null.
     */
    RecyclerView rc_list_res;
    List<ReserveListModel> models;
    ListReseveAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_reserve);
        findViewById(R.id.btn_back_list_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(ListReserve.this,R.anim.alpha);
                // Keeps the faded end state on the button after the animation ends; finish then
                // closes this screen and returns to the one below it in the back stack.
                animation.setFillAfter(true);
                findViewById(R.id.btn_back_list_reserve).startAnimation(animation);
                finish();
            }

        });
        Rc_list();

    }

    private void Rc_list() {

        rc_list_res = findViewById(R.id.rc_list_res);

        // All six entries are built with the same four constructor arguments, so every row carries
        // the same data.
        models = new ArrayList<>();

        models.add(new ReserveListModel("","19:00","20:00","0"));
        models.add(new ReserveListModel("","19:00","20:00","0"));
        models.add(new ReserveListModel("","19:00","20:00","0"));
        models.add(new ReserveListModel("","19:00","20:00","0"));
        models.add(new ReserveListModel("","19:00","20:00","0"));
        models.add(new ReserveListModel("","19:00","20:00","0"));

        adapter= new ListReseveAdapter(ListReserve.this ,models);

        // Passing false keeps the order unreversed, so entry 0 is shown first at the top.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        rc_list_res.setLayoutManager(mLayoutManager);
        rc_list_res.setItemAnimator(animator);
        rc_list_res.setAdapter(adapter);


    }

}
