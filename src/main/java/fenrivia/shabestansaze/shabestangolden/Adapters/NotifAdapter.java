/*
 * Displays notifications as rows of R.layout.notif_adapter, copying each model's title,
 * description and time into three text views, with no clicks, animations or per-row state.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.NotifModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.holder> {
    Activity activity;
    List<NotifModel> models;
    /**
     * The list is kept by reference, not copied, so after changing it the caller must call the
     * adapter's notify methods for the rows to update.
     */
    public NotifAdapter(Activity activity, List<NotifModel> models){
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(activity).inflate(R.layout.notif_adapter,parent,false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        // All three texts are set on every bind, so a recycled holder never keeps an earlier
        // notification's values.
        NotifModel model =models.get(position);
        holder.desc.setText(model.getDescription());
        holder.date.setText(model.getTime());
        holder.title.setText(model.getTitle());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the row's views once per inflation, so binding only assigns text.
     */
    class holder extends RecyclerView.ViewHolder{
        private CardView notif;
        private TextView title;
        private TextView date;
        private TextView desc;
        public holder(@NonNull View itemView) {
            super(itemView);
            notif=itemView.findViewById(R.id.card_notif);
            date=itemView.findViewById(R.id.TXT_notif_date);
            title=itemView.findViewById(R.id.TXT_notif_title);
            desc=itemView.findViewById(R.id.TXT_notif_desc);
        }
    }
}
