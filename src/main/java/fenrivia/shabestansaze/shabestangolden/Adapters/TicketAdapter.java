/*
 * Gives a RecyclerView one ticket_history_adapter row per HistoryTicketModel in the caller's list.
 * The holder looks up the row's ticket card once when the row is inflated.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.HistoryTicketModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.holder> {

    Activity activity;
    List<HistoryTicketModel> models;

    public TicketAdapter(Activity activity, List<HistoryTicketModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.ticket_history_adapter,parent,false);
        holder viewHolder = new holder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        // Reads the item for this row; position stays below models.size() as reported by
        // getItemCount.
        HistoryTicketModel model = models.get(position);

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class holder extends RecyclerView.ViewHolder{

        private CardView card_ticket;
        public holder(@NonNull View itemView) {
            super(itemView);

            // Looked up once per inflated row and kept in the holder.
            card_ticket = (CardView) itemView.findViewById(R.id.ticket_card);


        }
    }
}
