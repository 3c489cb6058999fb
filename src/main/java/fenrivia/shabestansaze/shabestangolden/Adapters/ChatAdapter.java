/*
 * Binds chat entries to RecyclerView rows, showing each entry's name and unread count and hiding
 * the count when it is exactly "0". Rows whose getter id matches "Ai" get the assistant icon.
 * Tapping one of those rows plays a fade animation and then calls openSalesExpert. That method
 * stores a building description in a static field of BuildingAdapter and starts
 * SalesExpertActivity. Because openSalesExpert is static, other screens can open the same
 * assistant without creating an adapter.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.AiChat.SalesExpertActivity;
import fenrivia.shabestansaze.shabestangolden.Models.ChatModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

/**
 * Chat list adapter. Only rows whose getter id is "Ai" (any letter case) get an icon and a click
 * action here; other rows just show their name and unread count, with no icon or action.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.holder> {

    Activity activity;
    /**
     * Read by position on every bind; the adapter keeps the caller's list itself, not a copy, so
     * the caller's later changes show once it notifies the adapter.
     */
    List<ChatModel> models;

    public ChatAdapter(Activity activity, List<ChatModel> models) {
        this.activity = activity;
        this.models = models;
    }

    /** Opens SalesExpertActivity as the all-buildings expert. */
    public static void openSalesExpert(Activity activity) {
        // Reads the saved "details" text from the "Building" preferences; when nothing is saved,
        // the empty default leaves only the fixed instruction text in the description.
        SharedPreferences sh = activity.getSharedPreferences("Building", Context.MODE_PRIVATE);
        BuildingAdapter.buildingAiDesc = "این لیست کل ساختمون هامون هست،برای کاربر درمورد هر ساختمونی که خواست توضیح بده"+sh.getString("details","");

        // The description goes into a static field before the activity is launched, and it stays
        // set until something overwrites it.
        Intent intent = new Intent(activity, SalesExpertActivity.class);
        activity.startActivity(intent);
    }

    @NonNull
    @Override
    public ChatAdapter.holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.chat_list_layout, parent, false);
        return new holder(v);
    }

    @Override
        public void onBindViewHolder(holder viewHolder, int position) {
            ChatModel model = models.get(position);

            viewHolder.name.setText(model.getName());
            viewHolder.seen_number.setText(model.getSeen_Number());
            if (model.getGetter_id().equalsIgnoreCase("Ai")) {
                viewHolder.profile.setImageResource(R.drawable.ic_sales_ai);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setFillAfter keeps the row at the animation's last frame after it ends;
                        // the activity is started at once rather than after the animation.
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                        anim.setFillAfter(true);
                        viewHolder.itemView.startAnimation(anim);
                        openSalesExpert(activity);

                    }
                });
            }
            else
            {
                // Holders are reused, so a row that earlier showed an "Ai" entry would keep its
                // icon and click listener; both are cleared for every other entry.
                viewHolder.profile.setImageDrawable(null);
                viewHolder.itemView.setOnClickListener(null);
                if (model.getSeen_Number().equalsIgnoreCase("0")) {
                    viewHolder.seen_number.setVisibility(View.GONE);
                } else {
                    viewHolder.seen_number.setVisibility(View.VISIBLE);
                }
            }
            // For every row, a count of exactly "0" hides the badge and any other string,
            // including an empty one, shows it; VISIBLE is set again because a recycled row may
            // have been hidden.
            if (model.getSeen_Number().equalsIgnoreCase("0")) {
                viewHolder.seen_number.setVisibility(View.GONE);
            } else {
                viewHolder.seen_number.setVisibility(View.VISIBLE);
            }
            }


    @Override
    public int getItemCount() {
        return models.size();
    }


    /**
     * Looks up the row's icon, name and count views once per inflated row, so each bind only sets
     * their content.
     */
    public class holder extends RecyclerView.ViewHolder {
        private ImageView profile;
        private TextView name ,seen_number;
        private ConstraintLayout Coon;

        public holder(View itemView) {
            super(itemView);
            profile = itemView.findViewById(R.id.IMG_profile_doctor_chatlsit);
            name = itemView.findViewById(R.id.TXT_name_chatlist);
            seen_number = itemView.findViewById(R.id.TXT_number_seen_cahtlist);

        }
    }
}
