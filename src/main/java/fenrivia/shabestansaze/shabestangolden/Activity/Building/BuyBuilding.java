/*
 * Lists the phases of one building. onCreate reads the building name and type from the launching
 * Intent, stores them in static fields, and calls RQ_GetFaz. RQ_GetFaz checks connectivity, then
 * sends one GET that returns the phases of every building. The response listener keeps only phases
 * whose building_id matches the name, then swaps the shimmer placeholder for a vertical
 * RecyclerView backed by an ItemAdapter. Offline, failed or unparsable responses pass the retry
 * layout and button to Request.OnErrorConnect, and the shimmer stays in place.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.ItemAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.ItemModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyBuilding extends AppCompatActivity {
    RecyclerView rc;
    List<ItemModel> models;
    ItemAdapter adapter;
    CardView back;
    ShimmerFrameLayout sh;
    /**
     * Public and static, so they hold the last opened building's name and type and can be read
     * without a reference to this activity; each onCreate overwrites them, with null if an extra
     * is absent.
     */
    public  static String Type, BuildingName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_building);
        rc = (RecyclerView) findViewById(R.id.RC_Bbuilding_buildings);
        back = (CardView) findViewById(R.id.btn_back_BB);
        sh = (ShimmerFrameLayout) findViewById(R.id.SHIM_building_news);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation alpha = AnimationUtils.loadAnimation(BuyBuilding.this, R.anim.alpha);
                alpha.setFillAfter(true);
                back.startAnimation(alpha);
                // finish runs right after startAnimation, so the activity closes without waiting
                // for the fade to end.
                finish();
            }
        });
        // Created before the request so the response listener can append matches to it; nothing
        // here ever clears it.
        models = new ArrayList<>();
        Intent intent = getIntent();
        BuildingName = intent.getStringExtra("buildingName");
        Type = intent.getStringExtra("type");
        // Passes the same two extras just stored in the static fields; inside RQ_GetFaz the
        // parameters shadow those fields.
        RQ_GetFaz(intent.getStringExtra("buildingName"),intent.getStringExtra("type"));

    }
    private void RQ_GetFaz(String BuildingName,String Type){
        // Offline, no request is queued: only the retry layout is handed over, and the shimmer
        // stays visible.
        if (!Request.isInternetAvailable(this)){
            ConstraintLayout con = (ConstraintLayout) this.findViewById(R.id.CON_BB_connect);
            Button btn = (Button) this.findViewById(R.id.BTN_BB_retry);
            Request.OnErrorConnect(this,con,btn);
            return;
        }


        // The endpoint is not filtered by building, so the loop below picks this building's phases
        // on the client.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, "https://backend.example/api/building/faz/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        try {
                            // re-decode the response text as UTF-8
                            byte[] bytes = Response.getBytes("ISO-8859-1");
                            // ISO-8859-1 maps each char back to exactly one byte, which recovers
                            // the raw body bytes when Volley decoded them with its Latin-1
                            // default; decoding those bytes as UTF-8 then restores multi-byte
                            // text.
                            String myJSON = new String(bytes, "UTF-8");
                            JSONArray jsonArray = new JSONArray(myJSON);
                            for (int position = 0; position < jsonArray.length(); position++) {
                                // getJSONObject and getString throw JSONException on a missing
                                // key. That aborts the whole list, so nothing is bound and the
                                // retry layout is shown.
                                JSONObject jsonObject = jsonArray.getJSONObject(position);
                                String building_id = jsonObject.getString("building_id");
                                // Case-insensitive match of building_id against the building name,
                                // e.g. "tower-a" matches "Tower-A"; if nothing matches, an empty
                                // list is still bound and shown.
                                if (building_id.equalsIgnoreCase(BuildingName)){
                                    models.add(new ItemModel(
                                            jsonObject.getString("id"),
                                            jsonObject.getString("faz_name"),
                                            jsonObject.getString("total_floors"),
                                            jsonObject.getString("total_units"),
                                            jsonObject.getString("brigade")
                                    ));
                                }
                            }
                            // The views switch only after the whole array parsed, so a partial
                            // list is never displayed.
                            sh.setVisibility(View.GONE);
                            rc.setVisibility(View.VISIBLE);

                            adapter = new ItemAdapter(BuyBuilding.this,models);
                            RecyclerView.LayoutManager layout = new LinearLayoutManager(BuyBuilding.this, RecyclerView.VERTICAL, false);
                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

                            rc.setLayoutManager(layout);
                            rc.setItemAnimator(itemAnimator);
                            rc.setAdapter(adapter);


                        } catch (UnsupportedEncodingException | JSONException e) {
                            // A parse failure shows the retry layout, as a failed request does.
                            e.printStackTrace();
                            Request.OnErrorConnect(BuyBuilding.this, (ConstraintLayout) findViewById(R.id.CON_BB_connect), (Button) findViewById(R.id.BTN_BB_retry));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConstraintLayout con = (ConstraintLayout) BuyBuilding.this.findViewById(R.id.CON_BB_connect);
                Button btn = (Button) BuyBuilding.this.findViewById(R.id.BTN_BB_retry);
                Request.OnErrorConnect(BuyBuilding.this,con,btn);
                String body = "";
                if (error.networkResponse != null){
                    try {
                        body = new String(error.networkResponse.data);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Without a networkResponse, as on a timeout or dropped connection, the body stays
                // empty and the status passed is 0; otherwise the body bytes are read with the
                // platform default charset.
                Request.OnError(BuyBuilding.this,error,body,error.networkResponse != null ? error.networkResponse.statusCode : 0);
                con = (ConstraintLayout) BuyBuilding.this.findViewById(R.id.CON_BB_connect);
                btn = (Button) BuyBuilding.this.findViewById(R.id.BTN_BB_retry);
                Request.OnErrorConnect(BuyBuilding.this,con,btn);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // Every attempt of this GET carries a JSON Content-Type header even though it
                // sends no body.
                map.put("Content-Type","application/json; charset=utf-8");return map;
            }
        };
        // With Volley's defaults of one retry and backoff multiplier 1, the first attempt waits
        // 100000 ms and the retry 100000 + 100000 × 1 = 200000 ms before the error listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the app-wide request queue.
        Request.queue(this).add(request);
    }

}
