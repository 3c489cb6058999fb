/*
 * Lists installment plans from a list of AghsatModel. Each row shows the description, start and
 * end times, and the facility amount formatted by SplitMoneyText.SplitMoney with a Rial suffix.
 * Tapping a row hands that plan to the next screen in three ways at once: static fields on Aghsat,
 * the unique code in the "invoice" preferences, and Intent extras for ListAghsat. The list is held
 * by reference, so its size at each call decides getItemCount.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.Aghsat;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.ListAghsat;
import fenrivia.shabestansaze.shabestangolden.Classes.SplitMoneyText;
import fenrivia.shabestansaze.shabestangolden.Models.AghsatModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class AghsatAdapter extends RecyclerView.Adapter<AghsatAdapter.holder> {
    Activity activity;
    List<AghsatModel> models;

    public AghsatAdapter(Activity activity, List<AghsatModel> models) {
        this.activity = activity;
        this.models = models;
    }



    @Override
    public holder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(activity).inflate(R.layout.aghsat_adapter, viewGroup, false);
        holder h = new holder(v);
        return h;
    }

    @Override
    public void onBindViewHolder(final holder holder1, final int i) {
        // The model is captured as final so the click listener created below refers to this bind's
        // row. That listener replaces any listener left on a recycled view.
        final AghsatModel model = models.get(i);
        holder1.TXT_aghsat_dis.setText(model.getDescription());
        holder1.TXT_aghsat_adapter_start.setText(model.getStart_time());
        holder1.TXT_aghsat_adapter_end.setText(model.getEnd_time());
        holder1.TXT_aghsat_adapter_price.setText(SplitMoneyText.SplitMoney(model.getFacility_amount()) + " ریال");
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields on Aghsat are overwritten on each tap here, so after a tap
                // they hold the plan that was tapped last.
                Aghsat.inAmount = model.getAmount();
                Aghsat.inState = model.getFacility();
                Aghsat.inUniCode = model.getUnique_code();
                Aghsat.inFeePercent = model.getFee();
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                holder1.itemView.startAnimation(anim);

                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once. The activity started just below therefore already reads the new
                // uniqueCode.
                final SharedPreferences sh = activity.getSharedPreferences("invoice", Activity.MODE_PRIVATE);
                sh.edit().putString("uniqueCode",model.getUnique_code()).apply();

                // amount reaches ListAghsat both as this extra and through Aghsat.inAmount. The
                // extra keys are the names ListAghsat has to read them by.
                Intent intent = new Intent(activity, ListAghsat.class);
                intent.putExtra("Number_of_instalment",model.getNumber_of_instalment());
                intent.putExtra("Pays",model.getPays());
                intent.putExtra("paymentDate",model.getPayment_date());
                intent.putExtra("amount",model.getAmount());
                intent.putExtra("startDate",model.getStart_time());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Inner holder that caches the row's views once, so binding does not search the layout again.
     */
    class holder extends RecyclerView.ViewHolder {
        private CardView crd_aghsat;
        private TextView TXT_aghsat_adapter_start, TXT_aghsat_adapter_end, TXT_aghsat_dis, TXT_aghsat_adapter_price;

        public holder(View itemView) {
            super(itemView);
            crd_aghsat = itemView.findViewById(R.id.crd_aghsat);
            TXT_aghsat_adapter_start = itemView.findViewById(R.id.TXT_aghsat_adapter_start);
            TXT_aghsat_adapter_end = itemView.findViewById(R.id.TXT_aghsat_adapter_end);
            TXT_aghsat_dis = itemView.findViewById(R.id.TXT_aghsat_dis);
            TXT_aghsat_adapter_price = itemView.findViewById(R.id.TXT_aghsat_adapter_price);
        }
    }
}
