/*
 * Binds chat messages into rows of R.layout.chat_layout, where each row holds four containers and
 * one is shown per message. onBindViewHolder picks the container with two tests. The first is
 * whether the model's image string is empty, which chooses the text layout or the image layout.
 * The second is whether the sender id matches, ignoring case, the "code_meli" value stored in the
 * "Account" shared preferences, which chooses the me layout or the it layout.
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

import fenrivia.shabestansaze.shabestangolden.Models.MessageModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.hollder> {
    /**
     * Used on every bind to inflate rows, load the show animation and open the "Account"
     * preferences.
     */
    Activity activity;
    List<MessageModel> models;

    public MessageAdapter(Activity activity, List<MessageModel> models){
        this.activity = activity;
        this.models = models;
    }
    @NonNull
    @Override
    public hollder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(activity).inflate(R.layout.chat_layout,parent,false);
        return new hollder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final hollder holder, int position) {
       final MessageModel model=models.get(position);
       // The animation is loaded again on each bind. setFillAfter keeps the view at the
       // animation's end state after it finishes.
       Animation anim= AnimationUtils.loadAnimation(activity,R.anim.show);
       anim.setFillAfter(true);
        Log.d("iddd",models.size()+" == "+position);
        final SharedPreferences sh=activity.getSharedPreferences("Account",Activity.MODE_PRIVATE);
        // All four containers are hidden first because a recycled holder may still show the one
        // chosen for an earlier message. Only the branch below makes one visible again.
        holder.con_me.setVisibility(View.GONE);
        holder.con_it.setVisibility(View.GONE);
        holder.con_image_me.setVisibility(View.GONE);
        holder.con_image_it.setVisibility(View.GONE);
        // getImage must not return null, because equalsIgnoreCase is called on it. An empty string
        // selects the text containers.
        if (model.getImage().equalsIgnoreCase("")){
            // With no stored value, the default "" matches only an empty sender id. A null sender
            // id never matches, because equalsIgnoreCase(null) returns false, so it falls to the
            // it container.
            if (sh.getString("code_meli","").equalsIgnoreCase(model.getId_sender())){
                holder.con_me.setVisibility(View.VISIBLE);
                holder.txt_me.setText(model.getText());
                holder.txt_chat_time_me.setText(model.getTime());
                // Only the last row animates. With 5 messages, position 4 gives 5 == 4 + 1, while
                // positions 0 to 3 skip the animation.
                if (models.size()==position+1){
                    holder.con_me.startAnimation(anim);
                }else Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
            }else {
                holder.con_it.setVisibility(View.VISIBLE);
                holder.txt_it.setText(model.getText());
                holder.txt_chat_time_it.setText(model.getTime());
                if (models.size()==position+1){
                    holder.con_it.startAnimation(anim);
                }else Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
            }
        }else {
            // Same sender test as the text branch. Image rows set only the caption text, with no
            // time.
            if (sh.getString("code_meli","").equalsIgnoreCase(model.getId_sender())){
                holder.con_image_me.setVisibility(View.VISIBLE);
                holder.txt_image_me.setText(model.getText());
                if (models.size()==position+1){
                    holder.con_image_me.startAnimation(anim);
                }else Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
            }else {
                holder.con_image_it.setVisibility(View.VISIBLE);
                if (models.size()==position+1){
                    holder.con_image_it.startAnimation(anim);
                }else Toast.makeText(activity, "d", Toast.LENGTH_SHORT);
                holder.txt_image_it.setText(model.getText());
            }
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the row's views once per inflation, so each bind only assigns visibility, text and
     * animation.
     */
    class hollder extends RecyclerView.ViewHolder{
        private TextView txt_it;
        private TextView txt_me;
        private TextView txt_image_me;
        private TextView txt_image_it;
        private TextView txt_chat_time_me;
        private TextView txt_chat_time_it;
        private ImageView img_me;
        private ConstraintLayout con_me;
        private ConstraintLayout con_it;
        private ImageView imtg_it;
        private ConstraintLayout con_image_me;
        private ConstraintLayout con_image_it;
        public hollder(@NonNull View itemView) {
            super(itemView);
            txt_it=itemView.findViewById(R.id.TXT_chat_it);
            txt_me=itemView.findViewById(R.id.TXT_chat_me);
            txt_image_me=itemView.findViewById(R.id.TXT_chat_image_me);
            txt_image_it=itemView.findViewById(R.id.TXT_chat_image_it);
            con_me=itemView.findViewById(R.id.CON_chat_me);
            con_it=itemView.findViewById(R.id.CON_chat_it);
            con_image_me=itemView.findViewById(R.id.CON_image_me);
            con_image_it=itemView.findViewById(R.id.CON_image_it);
            txt_chat_time_me=itemView.findViewById(R.id.TXT_chat_me_time);
            txt_chat_time_it=itemView.findViewById(R.id.TXT_chat_it_time);
        }
    }
}
