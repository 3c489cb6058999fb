/*
 * Shows installment stages as RecyclerView rows and opens a detail dialog for the tapped stage.
 * onBindViewHolder fills each row from its InstallmentStepsListModel and a 1-based stage number.
 * The row's click handler passes that number, the row's shown paid text and the model's amount,
 * end time, fee and id to Dialog. For an unpaid stage, Dialog leads to the ISinvoce fragment and
 * stores the stage details in the "invoice" SharedPreferences file.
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
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Classes.SplitMoneyText;
import fenrivia.shabestansaze.shabestangolden.Fragment.ISinvoce;
import fenrivia.shabestansaze.shabestangolden.Models.InstallmentStepsListModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.List;

public class InstallmentStepsListAdapter extends RecyclerView.Adapter<InstallmentStepsListAdapter.holder> {
    Activity activity;
    /**
     * The list is held by reference, not copied, and binding and getItemCount read it directly, so
     * edits to it show only after the adapter is notified.
     */
    List<InstallmentStepsListModel> modelList;
    public InstallmentStepsListAdapter(Activity activity, List<InstallmentStepsListModel> modelList) {
        this.activity = activity;
        this.modelList = modelList;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.installment_steps_list_adapter, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        InstallmentStepsListModel model = modelList.get(position);
        // stage numbers are 1-based
        final int step = position + 1;


        holder.end_time.setText(model.getEnd_time());
        holder.amount.setText(model.getAmount());

        holder.desc.setText(model.getDesc());
        // With position 2, step is 3 and the row reads "مرحله 3"; the same number later becomes
        // the dialog title and the stored step value.
        holder.step.setText("مرحله " + step);
        holder.title.setText(model.getTitle());

        // The paid or unpaid text set here is read back by the click handler, so Dialog's branch
        // depends on these exact strings.
        if (model.isIs_paid())
        {
            holder.is_paid.setText("پرداخت شده");
            holder.is_paid.setTextColor(Color.GREEN);
        }
        else {
            holder.is_paid.setText("پرداخت نشده");
            holder.is_paid.setTextColor(Color.RED);
        }


        // The listener captures model and step for this binding; when the holder is recycled, its
        // next bind sets a new listener that replaces this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                holder.itemView.startAnimation(anim);

                // Status is passed as the TextView's text rather than from isIs_paid, so it always
                // matches the text this bind set.
                Dialog(activity,String.valueOf(step),holder.is_paid.getText().toString(),model.getAmount(),
                        model.getEnd_time(),model.getFee(),model.getId());
            }
        });



    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    class holder extends RecyclerView.ViewHolder {
        TextView end_time,amount,desc,step,title,is_paid;
        public holder(@NonNull View itemView) {
            super(itemView);

            end_time = itemView.findViewById(R.id.TXT_ISL_adapter_end);
            amount = itemView.findViewById(R.id.TXT_ISL_adapter_price);
            desc = itemView.findViewById(R.id.TXT_ISL_adapter_desc);
            step = itemView.findViewById(R.id.TXT_ISL_adapter_steps);
            title = itemView.findViewById(R.id.TXT_ISL_adapter_title);
            is_paid = itemView.findViewById(R.id.TXT_ISL_adapter_is_paid);
        }
    }

    /**
     * Builds a dialog for one stage from the given strings. The activity must be an
     * AppCompatActivity, or the unpaid branch's cast throws ClassCastException when its button is
     * pressed.
     */
    private void Dialog(final Activity activity, final String aghsat_numberD, final String statusD, String amountD, final String payDateD,String feeD,String IdD) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_aghsat, null, false);
        final AlertDialog alertDialog1 = alertDialog.create();

        Button show_list = v.findViewById(R.id.BTN_dialog_aghsat_show_list);
        Button dismiss_list = v.findViewById(R.id.BTN_dialog_aghsat_dismiss);

        TextView TXT_dialog_aghsat_status = v.findViewById(R.id.TXT_dialog_aghsat_status);
        TextView TXT_dialog_aghsat_amount = v.findViewById(R.id.TXT_dialog_aghsat_amount);
        TextView TXT_dialog_aghsat_end_date = v.findViewById(R.id.TXT_dialog_aghsat_end_date);
        TextView TXT_dialog_aghsat_name = v.findViewById(R.id.TXT_dialog_aghsat_name);

        TXT_dialog_aghsat_name.setText("مرحله "+ aghsat_numberD);

        // Only the shown amount is formatted through SplitMoneyText.SplitMoney with the rial
        // suffix; the raw amountD string is what gets stored later.
        TXT_dialog_aghsat_amount.setText(SplitMoneyText.SplitMoney(amountD)+" ریال");
        TXT_dialog_aghsat_end_date.setText(payDateD);

        // Only the two exact status strings are handled; any other text leaves both buttons with
        // their layout visibility and no listeners.
        if (statusD.equalsIgnoreCase("پرداخت شده"))
        {
            TXT_dialog_aghsat_status.setText("پرداخت شده");
            TXT_dialog_aghsat_status.setTextColor(Color.GREEN);
            // A paid stage offers only the close button.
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

            // For an unpaid stage, the button closes this dialog, shows ISinvoce and then writes
            // the stage details.
            show_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                    anim.setFillAfter(true);
                    show_list.startAnimation(anim);
                    alertDialog1.dismiss();


                    ISinvoce ISinvoce = new ISinvoce();
                    ISinvoce.show(((AppCompatActivity) activity).getSupportFragmentManager(), ISinvoce.getTag());

                    // Each key goes through its own edit and apply. Both "id" and "step" receive
                    // the stage number from aghsat_numberD, while "stage_id" receives the model
                    // id, so the third row stores "3" under both id and step.
                    SharedPreferences sh = activity.getSharedPreferences("invoice", Context.MODE_PRIVATE);
                    sh.edit().putString("id", aghsat_numberD).apply();
                    sh.edit().putString("amount", amountD).apply();
                    sh.edit().putString("fee", feeD).apply();
                    sh.edit().putString("step", aghsat_numberD).apply();
                    sh.edit().putString("stage_id", IdD).apply();



                }
            });
        }

        // The view is set on the created dialog before show, because the builder was never given
        // it.
        alertDialog1.setView(v);
        alertDialog1.show();
    }
}
