/*
 * Lists building units as expandable rows, each inflated from buy_building_title. Binding sets the
 * unit name and resets the row to closed. A tap on the row fades it and toggles the unit image
 * together with the arrow icon. A tap on the unit image opens DetailUnit with the unit's fields
 * passed as intent extras. Both listeners are set again on each bind, so they always capture the
 * model currently shown in that holder.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Building.DetailUnit;
import fenrivia.shabestansaze.shabestangolden.Models.UnitModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.holder> {

    /**
     * Context for inflating rows, loading animations and starting DetailUnit.
     */
    Activity activity;
    List<UnitModel> models;

    public UnitAdapter(Activity activity, List<UnitModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.buy_building_title,parent,false);
        holder  viewHolder = new holder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final holder holder1, int position) {
        // Declared final so the anonymous click listeners below can capture it.
        final UnitModel model = models.get(position);

        holder1.text.setText(model.getUnit_name());
        // A recycled row starts closed.
        holder1.img_btn.setImageResource(R.drawable.ic_item_building_arrow_bottom);
        holder1.img_unit.setVisibility(View.GONE);



        // Setting a new listener on each bind replaces the one from the holder's previous item.
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loaded on each tap; setFillAfter keeps the row at the animation's end state
                // afterwards.
                Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
                anim.setFillAfter(true);
                holder1.itemView.startAnimation(anim);

                // Toggles the arrow icon and the unit image together so the two always agree. Each
                // row opens or closes by its own unit image's visibility.
                if (holder1.img_unit.getVisibility() != View.VISIBLE){
                    holder1.img_btn.setImageResource(R.drawable.ic_item_building_arrow_up);
                    holder1.img_unit.setVisibility(View.VISIBLE);
                }else {
                    holder1.img_btn.setImageResource(R.drawable.ic_item_building_arrow_bottom);
                    holder1.img_unit.setVisibility(View.GONE);
                }

            }
        });

        // The image listener is also replaced on each bind, so the extras always come from the
        // item this holder now shows.
        holder1.img_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
                anim.setFillAfter(true);
                holder1.img_unit.startAnimation(anim);
                // The extras are keyed by plain strings, so renaming a key here changes the name
                // under which that value is delivered.
                Intent intent = new Intent(activity, DetailUnit.class);
                intent.putExtra("id",model.getId());
                intent.putExtra("name",model.getFaz_name());
                intent.putExtra("floor",model.getFloor());
                intent.putExtra("faz_id",model.getFaz_id());
                intent.putExtra("unit_name",model.getUnit_name());
                intent.putExtra("desc",model.getDescription());
                intent.putExtra("image",model.getImages());
                intent.putExtra("metrag",model.getMeterage());
                intent.putExtra("call",model.getCall());
                // Started from an Activity context, so the new screen joins the current task
                // without extra intent flags.
                activity.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // The count is read live from the caller's list.
        return models.size();
    }

    /**
     * Holds the row's title, arrow, nested list and unit image views, found once per inflated row.
     */
    class holder extends RecyclerView.ViewHolder{

        public TextView text;
        /**
         * img_btn shows the open or closed arrow and img_unit is the tappable unit image;
         * onBindViewHolder keeps the two in step.
         */
        private ImageView img_btn,img_unit;
        private RecyclerView rc;

        public holder(@NonNull View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.TXT_BL_title);
            img_btn = (ImageView) itemView.findViewById(R.id.IMG_BL_title);
            rc = (RecyclerView) itemView.findViewById(R.id.RC_BL_title);
            img_unit = (ImageView) itemView.findViewById(R.id.IMG_BL_title_unit);

        }
    }
}
