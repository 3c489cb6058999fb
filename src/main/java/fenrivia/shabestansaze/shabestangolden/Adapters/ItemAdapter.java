/*
 * Lists building phases as expandable rows, each holding a nested RecyclerView of floors or types.
 * Binding resets a row to collapsed, and a tap flips it open or shut. Opening calls rc_item, which
 * builds a fresh FloorModel list chosen by the static BuyBuilding.Type and attaches a new
 * FloorAdapter to that row's nested list.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Building.BuyBuilding;
import fenrivia.shabestansaze.shabestangolden.Models.FloorModel;
import fenrivia.shabestansaze.shabestangolden.Models.ItemModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.holder> {
    List<ItemModel> models;
    Activity activity;
    ItemAdapter adapter;
    FloorAdapter floorAdapter;
    List<FloorModel>floors;

    public ItemAdapter(Activity activity, List<ItemModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.buy_building_title, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final holder holder1, int position) {
        final ItemModel model = models.get(position);

        holder1.text.setText(model.getText());
        // A recycled row starts closed.
        holder1.img_btn.setImageResource(R.drawable.ic_item_building_arrow_bottom);
        holder1.rc.setVisibility(View.GONE);



        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                holder1.itemView.startAnimation(anim);

                // Each row opens or closes by its own nested list's visibility.
                if (holder1.rc.getVisibility() != View.VISIBLE)
                {
                    holder1.img_btn.setImageResource(R.drawable.ic_item_building_arrow_up);
                    holder1.rc.setVisibility(View.VISIBLE);


                    // Both total_floors and brigade are parsed with Integer.valueOf before rc_item
                    // picks one, so a non-numeric value in either throws NumberFormatException on
                    // expand, even when that value goes unused.
                    rc_item(holder1.rc,Integer.valueOf(model.getTotal_floors()),
                            model.getTotal_units(),model.getText(),model.getId(),
                            Integer.valueOf(model.getBrigade()));


                }
                else
                {
                    // Collapsing only hides the nested list; its adapter stays attached until the
                    // next expand replaces it.
                    holder1.img_btn.setImageResource(R.drawable.ic_item_building_arrow_bottom);
                    holder1.rc.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    static class holder extends RecyclerView.ViewHolder {
        public TextView text;
        private ImageView img_btn;
        private RecyclerView rc;

        public holder(@NonNull View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.TXT_BL_title);
            img_btn = itemView.findViewById(R.id.IMG_BL_title);
            rc = itemView.findViewById(R.id.RC_BL_title);
        }

    }

    /**
     * Builds one FloorModel per floor or per type. BuyBuilding.Type must not be null, since
     * equalsIgnoreCase is called on it, and any value other than under_construction, in any letter
     * case, takes the floor branch.
     */
    private void rc_item(RecyclerView rc,int total_floors,String total_unit,String faz_name,String faz_id,int brigade) {

        if (!BuyBuilding.Type.equalsIgnoreCase("under_construction"))
        {

            floors = new ArrayList<>();
            for (int i = 0; i < total_floors; i++) {
                // Ids are 0-based and labels 1-based: total_floors 3 gives ids "0", "1", "2"
                // labelled طبقه 1 to طبقه 3. A count of zero or less leaves the list empty.
                floors.add(new FloorModel(i + "", "طبقه " + (i + 1), total_unit, faz_name, faz_id));
            }

        }
        else {
            floors = new ArrayList<>();
            for (int i = 0; i < brigade; i++)
            {
                // This branch uses the same scheme keyed on brigade, so brigade 2 gives تیپ 1 and
                // تیپ 2; every entry carries the phase's unit count, name and id.
                floors.add(new FloorModel(i +"", "تیپ "+(i+1),total_unit,faz_name,faz_id));
            }
        }

        // floors and floorAdapter are replaced on each call, so they refer only to the most recently
        // expanded row.
        floorAdapter = new FloorAdapter(activity, floors);
        // A new layout manager and item animator are set on each expand.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        rc.setLayoutManager(manager);
        rc.setItemAnimator(animator);
        rc.setAdapter(floorAdapter);
    }
}
