/*
 * Shows transaction history rows. Binding maps the model's purpose code to a fixed label and
 * writes the description and date. It strips dots from the price, formats the result through
 * SplitMoneyText, and appends the rial unit. The list is held by reference from the caller, so the
 * count and positions follow any change the caller makes to it.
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

import fenrivia.shabestansaze.shabestangolden.Classes.SplitMoneyText;
import fenrivia.shabestansaze.shabestangolden.Models.TransModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class TransAdapter extends RecyclerView.Adapter<TransAdapter.holder> {

    /**
     * Context used only to get the LayoutInflater.
     */
    Activity activity;
    List<TransModel> models;

    public TransAdapter(Activity activity, List<TransModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.trans_adapter,parent,false);
        holder viewHolder = new holder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        // Fetched once and used by every step below.
        TransModel model = models.get(position);

        // Purpose codes "4", "2" and "1" each select a fixed label. Any other code leaves for_work
        // empty.
        if (model.getFor_work().equalsIgnoreCase("4")){
            holder.for_work.setText("بابت انتقال پول");
        }else if (model.getFor_work().equalsIgnoreCase("2")){
            holder.for_work.setText("بابت پرداخت قسط");
        }else if (model.getFor_work().equalsIgnoreCase("1")){
            holder.for_work.setText("بابت افزایش موجودی");
        }else {
            holder.for_work.setText("");
        }

        // The date string goes into the view held as time.
        holder.desc.setText(model.getDesc());
        holder.time.setText(model.getDate());



        // Every "." in the price is removed before formatting, so "12.000" reaches SplitMoney as
        // "12000"; the unit text is added after formatting.
        holder.amount.setText(SplitMoneyText.SplitMoney(model.getPrice().replace(".",""))+" ریال");
        holder.desc.setText(model.getDesc());

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    class holder extends RecyclerView.ViewHolder{

        private CardView card_trans;
        private TextView for_work,desc;
        private TextView time;
        private TextView amount;

        public holder(@NonNull View itemView) {
            super(itemView);
            // Each field is bound to one id in the trans_adapter layout.
            card_trans = (CardView) itemView.findViewById(R.id.card_trans);
            desc = (TextView) itemView.findViewById(R.id.TXT_trans_adapter_desc);
            time = (TextView) itemView.findViewById(R.id.TXT_trans_adapter_time);
            amount = (TextView) itemView.findViewById(R.id.TXT_trans_adapter_price);
            for_work = (TextView) itemView.findViewById(R.id.TXT_trans_adapter_work);
        }
    }
}
