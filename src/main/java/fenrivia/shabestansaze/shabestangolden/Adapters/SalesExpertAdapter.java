/*
 * Shows chat messages in a RecyclerView, with every row inflated from one layout that holds four
 * bubble containers: text or image, each on an own side ("me") or an other side ("it"). Each bind
 * hides all four containers and then shows one of them. An empty image field picks a text bubble
 * and a non-empty one picks an image bubble. The side is "me" when the sender id matches the
 * "code_meli" string stored in the "Account" shared preferences. Only the row at the last position
 * plays the "show" animation.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.SalesExpertModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class SalesExpertAdapter extends RecyclerView.Adapter<SalesExpertAdapter.hollder> {

    /**
     * Context used to inflate rows, load animations and open the shared preferences.
     */
    Activity activity;
    /**
     * The caller's list, held by reference, so item count and positions follow any later change
     * the caller makes to it.
     */
    List<SalesExpertModel> models;

    public SalesExpertAdapter(Activity activity, List<SalesExpertModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public SalesExpertAdapter.hollder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(activity).inflate(R.layout.chat_layout,parent,false);
        SalesExpertAdapter.hollder viewHolder = new SalesExpertAdapter.hollder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SalesExpertAdapter.hollder holder, int position) {
        SalesExpertModel model = models.get(position);

        // A new animation is loaded on each bind, and setFillAfter keeps the bubble at the
        // animation's end state once it finishes.
        Animation anim = AnimationUtils.loadAnimation(activity,R.anim.show);
        anim.setFillAfter(true);

        Log.d("iddd",models.size()+" == "+position);
        SharedPreferences sh = activity.getSharedPreferences("Account",Activity.MODE_PRIVATE);

        // A recycled holder may still show its previous message's container, so all four are
        // hidden before one is chosen; without this a row could show two bubbles.
        holder.con_me.setVisibility(View.GONE);
        holder.con_it.setVisibility(View.GONE);
        holder.con_image_me.setVisibility(View.GONE);
        holder.con_image_it.setVisibility(View.GONE);

        // equalsIgnoreCase("") is true only for an empty image string, so any non-empty value goes
        // to the image branch.
        if (model.getImage().equalsIgnoreCase("")){

            // A case-insensitive match between the stored id and the sender id puts the message on
            // the "me" side.
            if (sh.getString("code_meli","").equalsIgnoreCase(model.getId_sender())){
                holder.con_me.setVisibility(View.VISIBLE);
                holder.txt_me.setText(model.getText());
                holder.txt_chat_time_me.setText(model.getTime());
                // True only for the last item: with 5 messages only position 4 gives 5 == 4 + 1,
                // so just that row animates in.
                if (models.size()==position+1){
                    holder.con_me.startAnimation(anim);
                }else {
                    Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
                }
            }else {
                holder.con_it.setVisibility(View.VISIBLE);
                holder.txt_it.setText(model.getText());
                holder.txt_chat_time_it.setText(model.getTime());
                if (models.size()==position+1){
                    holder.con_it.startAnimation(anim);
                }else {
                    Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
                }
            }

        }else {

            // The same sender test as the text branch, choosing between the two image containers.
            if (sh.getString("code_meli","").equalsIgnoreCase(model.getId_sender())){
                holder.con_image_me.setVisibility(View.VISIBLE);
                // Only the caption text is written for an image bubble.
                holder.txt_image_me.setText(model.getText());
                if (models.size()==position+1){
                    holder.con_image_me.startAnimation(anim);
                }else {
                    Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
                }
            }else {
                holder.con_image_it.setVisibility(View.VISIBLE);
                if (models.size()==position+1){
                    holder.con_image_it.startAnimation(anim);
                }else {
                    Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
                }
                holder.txt_image_it.setText(model.getText());
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list.
        return models.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binds never call findViewById.
     */
    class hollder extends RecyclerView.ViewHolder{


        /**
         * The "me" text and time views belong to con_me and the "it" ones to con_it, and
         * onBindViewHolder writes them in those pairs.
         */
        private TextView txt_it,txt_me,txt_image_me,txt_image_it,txt_chat_time_me,txt_chat_time_it;
        private ImageView img_me,imtg_it;
        private ConstraintLayout con_me,con_it,con_image_it,con_image_me;


        public hollder(@NonNull View itemView) {
            super(itemView);

            txt_it = (TextView) itemView.findViewById(R.id.TXT_chat_it);
            txt_me = (TextView) itemView.findViewById(R.id.TXT_chat_me);
            txt_image_me = (TextView) itemView.findViewById(R.id.TXT_chat_image_me);
            txt_image_it = (TextView) itemView.findViewById(R.id.TXT_chat_image_it);

            con_me = (ConstraintLayout) itemView.findViewById(R.id.CON_chat_me);
            con_it = (ConstraintLayout) itemView.findViewById(R.id.CON_chat_it);
            con_image_it = (ConstraintLayout) itemView.findViewById(R.id.CON_image_it);
            con_image_me = (ConstraintLayout) itemView.findViewById(R.id.CON_image_me);

            txt_chat_time_me = (TextView) itemView.findViewById(R.id.TXT_chat_me_time);
            txt_chat_time_it = (TextView) itemView.findViewById(R.id.TXT_chat_it_time);


        }
    }
}
