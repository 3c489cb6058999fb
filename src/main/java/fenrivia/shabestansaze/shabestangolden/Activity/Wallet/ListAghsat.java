/*
 * Builds an installment schedule on the device from intent extras, with no network call. onCreate
 * parses the count, the paid count, the amount, the payment day and the start date, sets the start
 * date's day part to the payment day, then makes one row per installment. Each row's date is the
 * previous date passed through AddMount.AddMount. Rows numbered up to Pays get status "1" and the
 * rest "0". Two filter tabs rebuild the same models list, either in full or as only the first
 * unpaid row, and hand it to SetRC.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.LIstAghsatAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.AddMount;
import fenrivia.shabestansaze.shabestangolden.Models.ListAghsatModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

public class ListAghsat extends AppCompatActivity {
    /**
     * Tab views; the selected tab gets back_button1 with black text and the other filter_border
     * with white text.
     */
    TextView nextIntelF, listIntelF;
    LIstAghsatAdapter adapter;
    RecyclerView rc;
    List<ListAghsatModel> models;
    /**
     * Parsed from string extras. Pays is the number of leading rows marked "1".
     */
    int Number_of_instalment = 0,Pays=0;
    /**
     * startDate is overwritten while rows are generated and ends up holding the last generated
     * date.
     */
    String amount="",paymentDate="",startDate="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_aghsat);
        // Only sets up the tabs and their listeners; the fields those listeners read are filled
        // further down in onCreate, before any click can happen.
        Filter();
        findViewById(R.id.CRD_list_aghsat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(ListAghsat.this, R.anim.alpha);

                animation.setFillAfter(true);

                findViewById(R.id.CRD_list_aghsat).startAnimation(animation);
                finish();
            }
        });

        Intent intent=getIntent();
        models = new ArrayList<>();
        // Both extras must be decimal integer strings; Integer.parseInt throws
        // NumberFormatException otherwise, including when the extra is absent.
        Number_of_instalment = Integer.parseInt(intent.getStringExtra("Number_of_instalment"));
        Pays = Integer.parseInt(intent.getStringExtra("Pays"));
        amount = intent.getStringExtra("amount");
        paymentDate = intent.getStringExtra("paymentDate");
        startDate = intent.getStringExtra("startDate");
        // startDate must have at least two slash-separated parts; only the first two are kept.
        String[] splitStartDate =startDate.split("/");
        // Pads a single-digit day, so "5" becomes "05" while "12" stays as it is.
        if (Integer.parseInt(paymentDate)<10)
        {
            paymentDate="0"+paymentDate;
        }
        // The day part is replaced by the payment day, so "a/b/20" with paymentDate "5" becomes
        // "a/b/05".
        startDate=splitStartDate[0]+"/"+splitStartDate[1]+"/"+paymentDate;
        // The date is advanced before row 1 is added, so the first row is already one step past
        // the rebuilt start. With 3 installments and Pays 1 the statuses come out "1", "0", "0".
        for (int i=1;i<=Number_of_instalment;i++)
        {
            startDate= AddMount.AddMount(startDate);
            if (i<=Pays)
            {
                models.add(new ListAghsatModel(i+"",amount,"1", startDate));
            }
            else
            {
                models.add(new ListAghsatModel(i+"",amount,"0", startDate));
            }
        }
        SetRC();
    }

    private void Filter() {
        nextIntelF = findViewById(R.id.TXT_list_aghsat_nex_intel);
        listIntelF = findViewById(R.id.TXT_list_aghsat_list);
        listIntelF.setBackgroundResource(R.drawable.back_button1);
        listIntelF.setTextColor(Color.BLACK);
        listIntelF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntelF.setBackgroundResource(R.drawable.filter_border);
                nextIntelF.setTextColor(Color.WHITE);
                listIntelF.setBackgroundResource(R.drawable.back_button1);
                listIntelF.setTextColor(Color.BLACK);
                Intent intent=getIntent();

                // Rebuilt from the original extra rather than the changed field, so repeated taps
                // produce the same dates; paymentDate is already padded.
                startDate = intent.getStringExtra("startDate").split("/")[0] + "/" + intent.getStringExtra("startDate").split("/")[1] + "/" + paymentDate;
                // Empties the same list object in place before it is refilled.
                models.removeAll(models);
                for (int i=1;i<=Number_of_instalment;i++)
                {
                    startDate = AddMount.AddMount(startDate);
                    if (i<=Pays)
                    {
                        models.add(new ListAghsatModel(i+"",amount,"1", startDate));
                    }
                    else
                    {
                        models.add(new ListAghsatModel(i+"",amount,"0", startDate));
                    }

                }
                SetRC();
            }
        });
        nextIntelF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listIntelF.setBackgroundResource(R.drawable.filter_border);
                listIntelF.setTextColor(Color.WHITE);
                nextIntelF.setBackgroundResource(R.drawable.back_button1);
                nextIntelF.setTextColor(Color.BLACK);
                Intent intent=getIntent();
                startDate = intent.getStringExtra("startDate").split("/")[0] + "/" + intent.getStringExtra("startDate").split("/")[1] + "/" + paymentDate;
                // Dates still advance through the skipped paid rows, so the one row shown carries
                // the same date it has in the full list.
                models.removeAll(models);
                // show only the first unpaid instalment
                for (int i=1;i<=Number_of_instalment;i++)
                {
                    startDate = AddMount.AddMount(startDate);
                    // When Pays is at least Number_of_instalment, nothing matches and the list
                    // stays empty.
                    if (i>Pays)
                    {
                        models.add(new ListAghsatModel(i+"",amount,"0", startDate));
                        break;
                    }
                }
                SetRC();
            }
        });
    }


    /**
     * Creates a new adapter and layout manager on every call and looks up the RecyclerView again
     * each time.
     */
    private void SetRC() {
        adapter = new LIstAghsatAdapter(ListAghsat.this, models);
        rc = findViewById(R.id.RC_list_aghsat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ListAghsat.this, RecyclerView.VERTICAL, false);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        rc.setLayoutManager(mLayoutManager);
        rc.setItemAnimator(itemAnimator);
        rc.setAdapter(adapter);
    }
}
