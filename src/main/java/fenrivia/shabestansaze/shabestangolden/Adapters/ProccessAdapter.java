/*
 * Lists process steps from R.layout.rc_proccess, numbering them from 1 and marking one selected
 * step with a different circle drawable. selectedPosition starts at 0 and changes on tap. After a
 * tap every row is rebound, so only the new selection keeps the selected drawable. The optional
 * listener hears about each tap, and once per adapter about the first row ever bound, which gives
 * the caller a starting item.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.ProccessModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

public class ProccessAdapter extends RecyclerView.Adapter<ProccessAdapter.Holder> {

    private final Activity activity;
    private final List<ProccessModel> models;
    boolean initialReported= false;
    private final OnItemClickListener listener;
    private int selectedPosition = 0;

    public interface OnItemClickListener {
        void onItemClick(ProccessModel model);
    }

    public ProccessAdapter(Activity activity, List<ProccessModel> models, OnItemClickListener listener) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.models = models != null ? models : new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(activity).inflate(R.layout.rc_proccess, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProccessModel model = models.get(position);
        holder.title.setText(model.getTitle());
        holder.date.setText(model.getDate());
        // Shows a 1-based step number, so position 2 shows "3".
        holder.num.setText((position +1) + "");
        // Both drawables are set explicitly because a recycled holder may still carry the selected
        // circle from another position.
        if (position == selectedPosition) {
            holder.selected.setBackgroundResource(R.drawable.selected_circle);
        } else {
            holder.selected.setBackgroundResource(R.drawable.circle);
        }
        int pos=position;
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = pos;
            // Rebinding every row is what clears the old selection circle. The listener runs after
            // that, with the tapped model.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(model);
            }

        });
        // Report the first bound item once so the caller has an initial selection
        if (initialReported==false){
            // The flag is never reset, so later binds, including those after data changes, never
            // repeat this report.
            initialReported=true;
            if (listener != null) {
                listener.onItemClick(model);
            }
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView num;
        View selected;

        Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.PROCCESS_title);
            date = itemView.findViewById(R.id.PROCCESS_date);
            num = itemView.findViewById(R.id.PROCCESS_number);
            selected = itemView.findViewById(R.id.selected);
        }
    }
}
