/*
 * Lists suggestion entries, one row per model, with each row inflated from the suggestions_adapter
 * layout. Binding writes the model's name and off number into two text views. The holder looks up
 * the card, a vector image and five star image views once for each inflated row. The adapter keeps
 * the caller's list by reference, so the count and positions follow any later change the caller
 * makes to it.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.SuggestionsModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.holder> {

    /**
     * Context used only to get the LayoutInflater.
     */
    Activity activity;
    List<SuggestionsModel> models;

    public SuggestionAdapter(Activity activity, List<SuggestionsModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.suggestions_adapter,parent,false);

        holder viewHolder = new holder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        // position must be below models.size(); getItemCount reports that size, so RecyclerView
        // keeps to it.
        SuggestionsModel model = models.get(position);

        // Both text views are overwritten on every bind, so a recycled row never keeps an earlier
        // item's text.
        holder.TXT_suggestion_name.setText(model.getName());
        holder.TXT_suggestion_offer.setText(model.getOff_num());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Caches view lookups once per inflated row so that binding does not search the view tree
     * again.
     */
    class  holder extends RecyclerView.ViewHolder{

        /**
         * The five star views are found here, one for each star id in the layout.
         */
        private ImageView img_suggestion_star_1,img_suggestion_star_2,img_suggestion_star_3,img_suggestion_star_4,img_suggestion_star_5;
        private CardView sug_card;
        private TextView TXT_suggestion_offer,TXT_suggestion_name;
        private ImageView IMG_suggestion_vector;


        public holder(@NonNull View itemView) {
            super(itemView);
            sug_card = (CardView) itemView.findViewById(R.id.sug_card);
            IMG_suggestion_vector = (ImageView) itemView.findViewById(R.id.IMG_suggestion_vector);
            TXT_suggestion_name = (TextView) itemView.findViewById(R.id.TXT_suggestion_name);
            TXT_suggestion_offer = (TextView) itemView.findViewById(R.id.TXT_suggestion_offer);

            img_suggestion_star_1 = (ImageView) itemView.findViewById(R.id.img_suggestion_star_1);
            img_suggestion_star_2 = (ImageView) itemView.findViewById(R.id.img_suggestion_star_2);
            img_suggestion_star_3 = (ImageView) itemView.findViewById(R.id.img_suggestion_star_3);
            img_suggestion_star_4 = (ImageView) itemView.findViewById(R.id.img_suggestion_star_4);
            img_suggestion_star_5 = (ImageView) itemView.findViewById(R.id.img_suggestion_star_5);

        }
    }
}
