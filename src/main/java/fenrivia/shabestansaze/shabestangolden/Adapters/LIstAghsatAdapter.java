/*
 * Lists installments as RecyclerView rows with amount, due date, number and paid status, and opens
 * a detail dialog when one is tapped. The row's status text, derived from the model's status code,
 * decides the dialog's branch. An unpaid installment leads to the InvoiceIntelegence fragment and
 * has its number and amount stored in the "invoice" SharedPreferences file. The static
 * AghsatNumber keeps the id of the last tapped row across all adapter instances.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Classes.SplitMoneyText;
import fenrivia.shabestansaze.shabestangolden.Fragment.InvoiceIntelegence;
import fenrivia.shabestansaze.shabestangolden.Models.ListAghsatModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class LIstAghsatAdapter extends RecyclerView.Adapter<LIstAghsatAdapter.holder> {

    /**
     * Being static, it is shared by every instance and outlives the adapter; it stays empty until
     * a row is tapped and then holds that row's id.
     */
    public static String AghsatNumber="";
    Activity activity;
    List<ListAghsatModel> models;

    public LIstAghsatAdapter(Activity activity, List<ListAghsatModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.list_aghsat_adapter, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final holder holder1, int position) {
        final ListAghsatModel model = models.get(position);

        // The amount is grouped by SplitMoneyText.SplitMoney and given the rial suffix; the number
        // label joins "قسط" and the id with no space, unlike the dialog title.
        holder1.amount.setText(SplitMoneyText.SplitMoney(model.getAmount())+" ریال");
        holder1.TXT_end_date.setText(model.getPrice_date());
        holder1.TXT_list_aghsat_adapter_numbet.setText("قسط"+model.getId());

        // Only the exact status "1" counts as paid, and any other value shows as unpaid; a null
        // status would throw here.
        if (model.getStatus().equalsIgnoreCase("1")) {
            holder1.TXT_list_aghsat_adapter_status.setText("پرداخت شده");
            holder1.TXT_list_aghsat_adapter_status.setTextColor(Color.GREEN);
        }
        else {
            holder1.TXT_list_aghsat_adapter_status.setText("پرداخت نشده");
            holder1.TXT_list_aghsat_adapter_status.setTextColor(Color.RED);
        }


        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // It is set before the dialog opens, so AghsatNumber holds this id even if the
                // dialog is just closed.
                AghsatNumber = model.getId();
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                holder1.itemView.startAnimation(anim);

                // The dialog receives the shown status text, not the raw code, so its string
                // comparison lines up with what this bind set.
                Dialog(activity,model.getId(),holder1.TXT_list_aghsat_adapter_status.getText().toString(),model.getAmount(),
                        model.getPrice_date());


            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class holder extends RecyclerView.ViewHolder {

        private CardView card_list;
        private TextView TXT_end_date;
        public TextView TXT_list_aghsat_adapter_status;
        private TextView TXT_list_aghsat_adapter_numbet,amount;

        public holder(@NonNull View itemView) {
            super(itemView);

            card_list = itemView.findViewById(R.id.card_list);
            TXT_end_date = itemView.findViewById(R.id.TXT_list_aghsat_adapter_end);
            TXT_list_aghsat_adapter_status = itemView.findViewById(R.id.TXT_list_aghsat_adapter_status);
            TXT_list_aghsat_adapter_numbet = itemView.findViewById(R.id.TXT_list_aghsat_adapter_numbet);
            amount = itemView.findViewById(R.id.TXT_list_aghsat_amount);
        }
    }

    /**
     * Follows the same steps as the stage dialog in InstallmentStepsListAdapter but carries no fee
     * or stage id. The activity must be an AppCompatActivity for the unpaid branch's cast to
     * succeed.
     */
    private void Dialog(final Activity activity, final String aghsat_numberD, final String statusD, String amountD, final String payDateD) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_aghsat, null, false);
        final AlertDialog alertDialog1 = alertDialog.create();

        Button show_list = v.findViewById(R.id.BTN_dialog_aghsat_show_list);
        Button dismiss_list = v.findViewById(R.id.BTN_dialog_aghsat_dismiss);

        TextView TXT_dialog_aghsat_status = v.findViewById(R.id.TXT_dialog_aghsat_status);
        TextView TXT_dialog_aghsat_amount = v.findViewById(R.id.TXT_dialog_aghsat_amount);
        TextView TXT_dialog_aghsat_end_date = v.findViewById(R.id.TXT_dialog_aghsat_end_date);
        TextView TXT_dialog_aghsat_name = v.findViewById(R.id.TXT_dialog_aghsat_name);

        TXT_dialog_aghsat_name.setText("قسط "+ aghsat_numberD);

        TXT_dialog_aghsat_amount.setText(SplitMoneyText.SplitMoney(amountD)+" ریال");
        TXT_dialog_aghsat_end_date.setText(payDateD);

        // Status text other than the two exact strings sets no button visibility and no listener.
        if (statusD.equalsIgnoreCase("پرداخت شده"))
        {
            TXT_dialog_aghsat_status.setText("پرداخت شده");
            TXT_dialog_aghsat_status.setTextColor(Color.GREEN);
            show_list.setVisibility(View.GONE);
            dismiss_list.setVisibility(View.VISIBLE);

            dismiss_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                    anim.setFillAfter(true);
                    dismiss_list.startAnimation(anim);
                    alertDialog1.dismiss();
                }
            });

        }
        else if (statusD.equalsIgnoreCase("پرداخت نشده"))
        {
            TXT_dialog_aghsat_status.setText("پرداخت نشده");
            TXT_dialog_aghsat_status.setTextColor(Color.RED);

            // For an unpaid installment, the button closes this dialog, shows InvoiceIntelegence
            // and then stores the installment details.
            show_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                    anim.setFillAfter(true);
                    show_list.startAnimation(anim);
                    alertDialog1.dismiss();


                    InvoiceIntelegence invoiceIntelegence = new InvoiceIntelegence();
                    invoiceIntelegence.show(((AppCompatActivity) activity).getSupportFragmentManager(), invoiceIntelegence.getTag());

                    // Only "id" and "amount" are written here; other keys in the shared "invoice"
                    // file, such as "fee" or "stage_id" written by InstallmentStepsListAdapter,
                    // keep the values they had.
                    SharedPreferences sh = activity.getSharedPreferences("invoice", Context.MODE_PRIVATE);
                    sh.edit().putString("id", aghsat_numberD).apply();
                    sh.edit().putString("amount", amountD).apply();



                }
            });
        }

        alertDialog1.setView(v);
        alertDialog1.show();
    }
}
