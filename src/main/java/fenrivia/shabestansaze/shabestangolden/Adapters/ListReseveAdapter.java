/*
 * Supplies one list_reserve_adapter row per ReserveListModel, with the row count taken from the
 * list's size.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.ReserveListModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class ListReseveAdapter extends RecyclerView.Adapter<ListReseveAdapter.holder> {
    Activity activity;
    List<ReserveListModel> models;

    /**
     * The list is kept by reference, so rows change only after the adapter is notified of edits to
     * it.
     */
    public ListReseveAdapter(Activity activity, List<ReserveListModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.list_reserve_adapter, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        ReserveListModel model = models.get(position);


    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows; a null list would throw here.
        return models.size();
    }

    /**
     * Looks up the card_reservation view once per inflated row, and the holder keeps it while the
     * row is recycled.
     */
    class holder extends RecyclerView.ViewHolder {

        private CardView card_reservation;

        public holder(@NonNull View itemView) {
            super(itemView);

            card_reservation = itemView.findViewById(R.id.card_reservation);
        }
    }
}
