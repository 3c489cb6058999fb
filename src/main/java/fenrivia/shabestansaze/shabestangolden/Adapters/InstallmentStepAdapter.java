/*
 * Shows one row per installment entry with its title, address and join date. Tapping a row plays a
 * fade animation and opens InstallmentStepsList, passing the entry's building id under the key
 * "id".
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.InstallmentStepsList;
import fenrivia.shabestansaze.shabestangolden.Models.InstallmentStepModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class InstallmentStepAdapter extends RecyclerView.Adapter<InstallmentStepAdapter.holder> {
    Activity activity;
    /**
     * Read by position on each bind and sized by getItemCount; it is the caller's own list, not a
     * copy.
     */
    List<InstallmentStepModel> models;

    public InstallmentStepAdapter(Activity activity, List<InstallmentStepModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public InstallmentStepAdapter.holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.installment_steps_adapter, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(holder viewHolder, int position) {
        InstallmentStepModel model = models.get(position);
        viewHolder.title.setText(model.getTitle());
        viewHolder.address.setText(model.getAddress());
        viewHolder.join_date.setText(model.getJoin_date());
        // A new listener is set on every bind, replacing the one a recycled row had, and it
        // captures this position's model, so a tap sends the building id of the entry the row
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                // With setFillAfter the row stays at the animation's final frame after it ends;
                // the activity starts at once rather than after the animation.
                viewHolder.itemView.startAnimation(anim);

                Intent intent = new Intent(activity, InstallmentStepsList.class);
                intent.putExtra("id", model.getBuilding_id());

                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the three text views once per inflated row.
     */
    class holder extends RecyclerView.ViewHolder {
        TextView title, address, join_date;

        public holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.TXT_IS_adapter_title);
            address = itemView.findViewById(R.id.TXT_IS_adapter_address);
            join_date = itemView.findViewById(R.id.TXT_IS_adapter_join_date);

        }
    }
}
