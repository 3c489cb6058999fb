/*
 * Lists the floors of the building chosen in BuyBuilding, and each row can expand into a nested
 * list of that floor's units. Opening a row sends a GET for the unit list and keeps the units
 * whose floor, building id and faz_id match the row. When the response arrives, it attaches a new
 * UnitAdapter with a vertical layout to that row's nested RecyclerView. Behaviour hangs on static
 * fields of BuyBuilding. Its Type "under_construction" hides the arrow and turns a tap into a
 * Toast, and its BuildingName is the building id used for filtering.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Building.BuyBuilding;
import fenrivia.shabestansaze.shabestangolden.Models.FloorModel;
import fenrivia.shabestansaze.shabestangolden.Models.UnitModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorAdapter extends RecyclerView.Adapter<FloorAdapter.holder> {
    Activity activity;
    List<FloorModel> models;

    /**
     * Holds the nested adapter built by the latest response, whichever floor it was for; each
     * row's list keeps its own adapter, so this field only tracks the most recent one.
     */
    UnitAdapter unitAdapter;

    public FloorAdapter(Activity activity, List<FloorModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public FloorAdapter.holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.buy_building_title, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(holder viewHolder, int position) {
        FloorModel model = models.get(position);
        viewHolder.text.setText(model.getText());
        // A recycled row starts closed, without the units of the floor it showed before.
        viewHolder.img_btn.setImageResource(R.drawable.ic_item_building_arrow_bottom);
        viewHolder.rc.setVisibility(View.GONE);
        viewHolder.rc.setAdapter(null);
        // BuyBuilding.Type is read here and again on each tap, so it must be set before the list
        // is shown; the match ignores letter case.
        if (BuyBuilding.Type.equalsIgnoreCase("under_construction")){
            viewHolder.img_btn.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                viewHolder.itemView.startAnimation(anim);

                if (!BuyBuilding.Type.equalsIgnoreCase("under_construction")) {
                    // Each row opens or closes by its own nested list's visibility.
                    if (viewHolder.rc.getVisibility() != View.VISIBLE) {
                        // The floor value is the row title with the prefix word and its space
                        // removed, e.g. that prefix plus "3" matches units whose "floor" is "3".
                        // The arrow and visibility change at once, so the list opens empty and
                        // fills when the response arrives.
                        RQ_get_unit(viewHolder.rc, "", activity, model.getText().replace("طبقه ",""), model.getFaz_name() , model.getFaz_id());
                        viewHolder.img_btn.setImageResource(R.drawable.ic_item_building_arrow_up);
                        viewHolder.rc.setVisibility(View.VISIBLE);

                    } else {
                        // Closing only hides the list; its units stay attached until the row is
                        // rebound, and the next opening requests them again.
                        viewHolder.img_btn.setImageResource(R.drawable.ic_item_building_arrow_bottom);

                        viewHolder.rc.setVisibility(View.GONE);

                    }
                }
                else
                {
                    Toast.makeText(activity , "روی این بخش که زده شد نسبت به تیپ انتخاب شده به بخش پشتیبانی وصل خواهد شد" , Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void RQ_get_unit(RecyclerView rc, String floor, Activity activity, String floorItem , String faz_name , String faz_id) {

        // Each request fills its own unit list and nested adapter, so floors opened at the same
        // time keep their units apart. Units from an earlier tap are not kept.
        List<UnitModel> units = new ArrayList<>();
        // Fetches the unit list with no query values; narrowing it to this floor happens on the
        // device once the response arrives.
        StringRequest request = new StringRequest(Request.Method.GET, "https://builder-app.example/api/building/unit/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Volley's StringRequest decodes a body as ISO-8859-1 when the response names
                    // no charset; re-encoding with that charset restores the raw bytes, which are
                    // then decoded as UTF-8 so non-Latin text comes out intact.
                    byte[] utf8Bytes = response.getBytes("ISO-8859-1");
                    String myJSON = new String(utf8Bytes, "UTF-8");
                    JSONArray list = new JSONArray(myJSON);
                    Log.d("UnitsResponse", myJSON);

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);
                        // A unit is kept only when all three fields match, each ignoring case;
                        // getString throws on a missing key, which jumps to the catch before any
                        // adapter is attached.
                        if (object.getString("floor").equalsIgnoreCase(floorItem) && object.getString("building_id").equalsIgnoreCase(BuyBuilding.BuildingName) && object.getString("faz_id").equalsIgnoreCase(faz_id)) {
                            // faz_id and faz_name come from the tapped floor, not from the unit
                            // object.
                            units.add(new UnitModel(object.getString("id"), object.getString("unit_name"), faz_id, object.getString("floor"), object.getString("meterage"), object.getString("is_for_sale"), object.getString("building_id"), object.getString("description"), object.getString("call"), object.getString("images") , faz_name));
                        }

                    }
                    // Each response installs a fresh layout manager, animator and adapter on the
                    // row's nested list, replacing what an earlier opening put there.
                    unitAdapter = new UnitAdapter(activity, units);
                    RecyclerView.LayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                    rc.setLayoutManager(manager);
                    rc.setItemAnimator(animator);
                    rc.setAdapter(unitAdapter);

                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String message = new String(error.networkResponse.data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }



        };
        // Allows 100 seconds (100000 ms) per attempt, with Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the app-wide request queue.
        fenrivia.shabestansaze.shabestangolden.Classes.Request.queue(activity).add(request);

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Holds one floor row's title, arrow and nested unit list, whose adapter RQ_get_unit sets.
     */
    class holder extends RecyclerView.ViewHolder {
        public TextView text;
        private ImageView img_btn;
        private RecyclerView rc;

        public holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.TXT_BL_title);
            img_btn = itemView.findViewById(R.id.IMG_BL_title);

            rc = itemView.findViewById(R.id.RC_BL_title);

        }
    }
}
