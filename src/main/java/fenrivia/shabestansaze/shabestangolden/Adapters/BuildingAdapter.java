/*
 * Binds BuildingModel rows into building cards showing the name, unit count, size, first image, a
 * five-star rating and a for-sale label. Each bind also appends the building's details to the
 * static buildingAiDescAll text and passes the whole text so far to Request.OnBuildingDetail. A
 * tap stores just that building's details in the static buildingAiDesc and video_link, then opens
 * DetailBuilding with the model's fields as extras. These statics are shared by every adapter
 * instance and are not reset anywhere in this class. Because views are recycled, every bind sets
 * the star images and the picture explicitly rather than relying on their previous state.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.DetailBuilding;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.BuildingModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BuildingAdapter extends RecyclerView.Adapter<BuildingAdapter.holder> {
    Activity activity;
    List<BuildingModel> models;
    /**
     * Holds the avatar path of the most recently bound item. It is shared across all binds of this
     * adapter, not kept per row.
     */
    String building_image = "";
    /**
     * video_link is written only in the click handler, so it stays null until some building has
     * been tapped.
     */
    public static String buildingAiDesc = "",video_link;
    /**
     * Each bind adds one brace-wrapped block ending in "},\n", and this class only ever appends to
     * the text.
     */
    public static String buildingAiDescAll = "";

    public BuildingAdapter(Activity activity, List<BuildingModel> models) {
        this.activity = activity;
        this.models = models;
    }


    @Override
    public holder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(activity).inflate(R.layout.building_layout, viewGroup, false);
        holder h = new holder(v);
        return h;
    }

    @Override
    public void onBindViewHolder(final holder holder1, final int i) {
        final BuildingModel model = models.get(i);
        holder1.name.setText(model.getName());
        holder1.unit.setText("تعداد واحد " + model.getUnit());
        holder1.size.setText("متراژ " + model.getSize());

        //region for AI Chat
        buildingAiDescAll += "{name: " + model.getName() + "\n\n"
                + "address: " + model.getAddress() + "\n\n"
                + "size: " + model.getSize() + "\n\n"
                + "units: " + model.getUnit() + "\n\n"
                + "description: " + model.getDescription() + "\n\n"
                + "call: " + model.getCall() + "\n\n"
                + "have_coffee_shop: " + model.getHave_coffee_shop() + "\n\n"
                + "have_dry_cleaning: " + model.getHave_dry_cleaning() + "\n\n"
                + "have_kindergarten: " + model.getHave_kindergarten() + "\n\n"
                + "have_Shared_space: " + model.getHave_Shared_space() + "\n\n"
                + "have_conference_hall: " + model.getHave_conference_hall() + "},\n";
        // Called on every bind with the full accumulated text, not just this building's block.
        Request.OnBuildingDetail(activity, buildingAiDescAll);

        try {
            // Only the "avatar" of the first image is used, loaded relative to Request.URL. If
            // images is not a JSON array, or is empty, a JSONException is thrown and logged, and
            // the picture is cleared for this bind.
            building_image = new JSONArray(model.getImages()).getJSONObject(0).getString("avatar");
            Log.d("BuildingImage", model.getImages());
            // The avatar value is treated as a path and appended to Request.URL to form the
            // address Picasso loads.
            Picasso.get().load(Request.URL + building_image).into(holder1.img);
        } catch (JSONException e) {
            e.printStackTrace();
            // Cancelling first stops any earlier Picasso load still pending for this recycled
            // ImageView from landing after the image is cleared.
            Picasso.get().cancelRequest(holder1.img);
            holder1.img.setImageDrawable(null);
        }

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                holder1.itemView.startAnimation(anim);

                // Unlike the accumulated text, this holds only the tapped building, without
                // braces, and is replaced on each tap.
                buildingAiDesc = "name: " + model.getName() + "\n\n"
                        + "address: " + model.getAddress() + "\n\n"
                        + "size: " + model.getSize() + "\n\n"
                        + "units: " + model.getUnit() + "\n\n"
                        + "description: " + model.getDescription() + "\n\n"
                        + "call: " + model.getCall() + "\n\n"
                        + "have_coffee_shop: " + model.getHave_coffee_shop() + "\n\n"
                        + "have_dry_cleaning: " + model.getHave_dry_cleaning() + "\n\n"
                        + "have_kindergarten: " + model.getHave_kindergarten() + "\n\n"
                        + "have_Shared_space: " + model.getHave_Shared_space() + "\n\n"
                        + "have_conference_hall: " + model.getHave_conference_hall() + "\n\n";

                Intent intent = new Intent(activity, DetailBuilding.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("name", model.getName());
                // The unit count and the size are joined with no separator between them.
                intent.putExtra("units_size", "تعداد واحد " + model.getUnit() + "متراژ " + model.getSize());
                intent.putExtra("image", model.getImages());

                intent.putExtra("desc", model.getDescription());
                intent.putExtra("locations", model.getMap());
                intent.putExtra("call_number", model.getCall());
                intent.putExtra("video_link", model.getLinkVideos());
                video_link=model.getLinkVideos();
                intent.putExtra("tavarom", model.getTavarom());
                intent.putExtra("virtual_tor_link", model.getVirtual_tor_link());
                intent.putExtra("address", model.getAddress());
                intent.putExtra("type", model.getType());
                // progress_percent and percent carry the same value under two different keys.
                intent.putExtra("progress_percent", model.getProgress_percent());
                intent.putExtra("process_video", model.getProgress_video());
                intent.putExtra("percent", model.getProgress_percent());
                activity.startActivity(intent);
            }
        });

        // Stars 2 to 5 are reset to gray first, so each branch only needs to turn on its yellow
        // ones. Star 1 is not reset here, but every branch, the else included, sets it. For
        // example, a rating of "3" leaves stars 1 to 3 yellow and 4 and 5 gray. Any value outside
        // "1" to "5", such as "0", leaves all five gray.
        holder1.star2.setImageResource(R.drawable.ic_building_rc_gray_star);
        holder1.star3.setImageResource(R.drawable.ic_building_rc_gray_star);
        holder1.star4.setImageResource(R.drawable.ic_building_rc_gray_star);
        holder1.star5.setImageResource(R.drawable.ic_building_rc_gray_star);
        if (model.getRating().equalsIgnoreCase("1")) {
            holder1.star1.setImageResource(R.drawable.ic_building_rc_yellow_star);
        } else if (model.getRating().equalsIgnoreCase("2")) {
            holder1.star1.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star2.setImageResource(R.drawable.ic_building_rc_yellow_star);
        } else if (model.getRating().equalsIgnoreCase("3")) {
            holder1.star1.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star2.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star3.setImageResource(R.drawable.ic_building_rc_yellow_star);
        } else if (model.getRating().equalsIgnoreCase("4")) {
            holder1.star1.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star2.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star3.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star4.setImageResource(R.drawable.ic_building_rc_yellow_star);
        } else if (model.getRating().equalsIgnoreCase("5")) {
            holder1.star1.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star2.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star3.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star4.setImageResource(R.drawable.ic_building_rc_yellow_star);
            holder1.star5.setImageResource(R.drawable.ic_building_rc_yellow_star);
        } else {
            holder1.star1.setImageResource(R.drawable.ic_building_rc_gray_star);
            holder1.star2.setImageResource(R.drawable.ic_building_rc_gray_star);
            holder1.star3.setImageResource(R.drawable.ic_building_rc_gray_star);
            holder1.star4.setImageResource(R.drawable.ic_building_rc_gray_star);
            holder1.star5.setImageResource(R.drawable.ic_building_rc_gray_star);
        }
        // Only "true" and "false", in any letter case, change the label. Any other value sets
        // neither its text nor its colour in this bind.
        if (model.getBuy().equalsIgnoreCase("false")) {
            holder1.buy.setText("غیر قابل فروش");
            holder1.buy.setBackgroundColor(Color.parseColor("#A30101"));
        } else if (model.getBuy().equalsIgnoreCase("true")) {
            holder1.buy.setText("قابل فروش");
            holder1.buy.setBackgroundColor(Color.parseColor("#378E3B"));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up every view of the card once when the holder is created.
     */
    public class holder extends RecyclerView.ViewHolder {
        private CardView card;
        private ImageView img, star1, star2, star3, star4, star5;
        private TextView name, unit, size, buy;
        private int starnum;

        public holder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.CRD_building);
            img = itemView.findViewById(R.id.IMG_building_rc);
            name = itemView.findViewById(R.id.TXT_building_rc_name);
            unit = itemView.findViewById(R.id.TXT_building_rc_units);
            size = itemView.findViewById(R.id.TXT_building_rc_metraj);
            buy = itemView.findViewById(R.id.TXT_Building_rc_buy);
            star1 = itemView.findViewById(R.id.img_star_1);
            star2 = itemView.findViewById(R.id.img_star_2);
            star3 = itemView.findViewById(R.id.img_star_3);
            star4 = itemView.findViewById(R.id.img_star_4);
            star5 = itemView.findViewById(R.id.img_star_5);

        }
    }
}
