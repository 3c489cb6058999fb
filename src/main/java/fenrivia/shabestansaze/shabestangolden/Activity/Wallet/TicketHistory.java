/*
 * Shows a fixed list of seven identical HistoryTicketModel rows in a vertical RecyclerView, with a
 * back button that animates and finishes; no data is loaded from anywhere.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.TicketAdapter;
import fenrivia.shabestansaze.shabestangolden.Models.HistoryTicketModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

public class TicketHistory extends AppCompatActivity {
/**
 * Filled only in rc() with constant rows.
 */
List<HistoryTicketModel> models;
TicketAdapter adapter;
    RecyclerView RC_ticket_history;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_history);
        // The fade is started and finish() follows at once, without waiting for it to end.
        findViewById(R.id.btn_back_ticket_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(TicketHistory.this, R.anim.alpha);

                animation.setFillAfter(true);

                findViewById(R.id.btn_back_ticket_history).startAnimation(animation);
                finish();
            }
        });
        rc();
    }

    /**
     * Builds the rows and attaches the adapter in a single pass, so it must run after
     * setContentView, which makes RC_ticket_history available.
     */
    private void rc() {
        models = new ArrayList<>();
        RC_ticket_history = findViewById(R.id.RC_ticket_history);
        // The seven rows all carry the same literal values, so the list shows identical entries.
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        models.add(new HistoryTicketModel("","12.00","122","8000000"));
        // Set up with a vertical LinearLayoutManager and the default item animator before the
        // adapter is attached.
        adapter = new TicketAdapter(TicketHistory.this, models);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(TicketHistory.this, RecyclerView.VERTICAL, false);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        RC_ticket_history.setLayoutManager(mLayoutManager);
        RC_ticket_history.setItemAnimator(itemAnimator);
        RC_ticket_history.setAdapter(adapter);
    }
}
