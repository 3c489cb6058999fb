/*
 * Lists buildings fetched from the server. onCreateView binds a recycler, a shimmer placeholder
 * and the profile image. Rc_building then creates an empty model list and adapter, and
 * RQ_Get_Building fills the list from a GET of the building array, keeping only elements whose
 * state is "1" or "2". On success the shimmer is hidden and the recycler gets its layout manager
 * and adapter. When offline, on a Volley error, or on a parse failure, Request.OnErrorConnect
 * receives the connect layout and retry button instead. The static rq_response is set to true on
 * success and false on a Volley error.
 */
package fenrivia.shabestansaze.shabestangolden.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Adapters.BuildingAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.HowAccount;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Classes.ShowImages;
import fenrivia.shabestansaze.shabestangolden.Models.BuildingModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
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

public class BuildingFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance for storing and onCreate for reading the two arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bound in onCreateView before the request is sent. The response listener writes to
     * RC_show_building and sh, so the binding must come first.
     */
    RecyclerView RC_show_building;
    ImageView profile;
    /**
     * Shimmer placeholder. Only the success path hides it.
     */
    ShimmerFrameLayout sh;
    /**
     * Rc_building replaces both on every view creation. The listener reads the field, so it
     * appends to whichever list is current when the response arrives.
     */
    List<BuildingModel> model;
    BuildingAdapter adapter;
    /**
     * Static, so every instance shares it. It becomes true after a fully parsed response and false
     * after a Volley error. The offline branch and parse failures leave the previous value.
     */
    public static boolean rq_response = false;

    /**
     * Copied from the arguments in onCreate; they stay null without arguments.
     */
    private String mParam1;
    private String mParam2;

    public BuildingFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, so they are kept across framework re-creation.
     */
    public static BuildingFragment newInstance(String param1, String param2) {
        BuildingFragment fragment = new BuildingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment built with the plain constructor, and both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_building, container, false);
        RC_show_building = v.findViewById(R.id.RC_show_building);
        profile = v.findViewById(R.id.IMG_building_profile);
        // This local field named sh is the shimmer view. It is distinct from the SharedPreferences
        // locals of the same name elsewhere.
        sh = v.findViewById(R.id.SHIM_building);
        // Set on each view creation, so Main.setMenu reflects the fragment that most recently
        // built its view.
        Main.setMenu = "Building";
        // The profile image is drawn only here. There is no onResume override, so a changed image
        // appears only when the view is rebuilt.
        ShowImages.ShowProfile(getActivity(),profile);

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HowAccount.How_Account(getActivity(), profile);

            }
        });

        // The request starts before the view is even returned, so the shimmer shows while it runs.
        Rc_building(v);
        return v;
    }
    /**
     * Builds an empty list and an adapter over it, then starts the request. The recycler has no
     * adapter until a response parses, so it stays empty until then.
     */
    private void Rc_building(View v) {
        model = new ArrayList<>();
        adapter = new BuildingAdapter(getActivity(),model);

        RQ_Get_Building(v);


    }

    private void RQ_Get_Building(View v){
          // When offline, no request is sent and rq_response keeps its old value.
          if(!Request.isInternetAvailable(getActivity())){
              Request.OnErrorConnect(getActivity(),v.findViewById(R.id.CON_building_connect),v.findViewById(R.id.BTN_building_retry));
          }else {
              // A GET for the full building array. All filtering by state happens in the listener.
              StringRequest rq = new StringRequest(com.android.volley.Request.Method.GET, Request.URL+"/api/building/",
                      new com.android.volley.Response.Listener<String>() {
                          @Override
                          public void onResponse(String ss) {
                              try {
                                  // Rebuilds UTF-8 text from a body Volley decoded as ISO-8859-1
                                  // by re-encoding the characters to those bytes and decoding them
                                  // again as UTF-8.
                                  String myJSON = new String(ss.getBytes("ISO-8859-1"), "UTF-8");
                                  JSONArray jsonArray = new JSONArray(myJSON);

                                  // For example, elements with states "1", "2" and "0" yield two
                                  // models, and the "0" element is skipped.
                                  for(int x = 0;x < jsonArray.length(); x++){
                                      JSONObject obj = jsonArray.getJSONObject(x);

                                      // State "1" becomes the literal "under_construction", passed
                                      // as the fourteenth constructor argument right after call.
                                      if(obj.getString("state").equalsIgnoreCase("1")){
                                          // getString throws when any listed key is missing. That
                                          // aborts the whole loop, so the retry layout shows and
                                          // the adapter is never attached. inflation_avatar is
                                          // prefixed with Request.URL, so the server must send a
                                          // path relative to that base.
                                          model.add(new BuildingModel(obj.getString("id")
                                                  , obj.getString("address")
                                                  , obj.getString("name")
                                                  , obj.getString("units")
                                                  , obj.getString("rating")
                                                  , obj.getString("size")
                                                  , obj.getString("is_for_sell")
                                                  , obj.getString("location")
                                                  , obj.getString("description")
                                                  , obj.getString("images")
                                                  , obj.getString("video_link")
                                                  , Request.URL + obj.getString("inflation_avatar")
                                                  , obj.getString("call") , "under_construction"
                                                  , obj.getString("virtual_tour_link")
                                                  , obj.getString("progress_percent")
                                                  , obj.getString("progress_video_link")
                                                  , obj.getString("have_coffee_shop")
                                                  , obj.getString("have_dry_cleaning")
                                                  , obj.getString("have_kindergarten")
                                                  , obj.getString("have_Shared_space")
                                                  , obj.getString("have_conference_hall")));
                                      }else if(obj.getString("state").equalsIgnoreCase("2")){
                                          // State "2" reads the same fields and passes "built" in
                                          // that position. Any other state, such as "0" or "3",
                                          // adds nothing. getString turns a numeric 2 into "2", so
                                          // that matches too.
                                          model.add(new BuildingModel(obj.getString("id")
                                                  , obj.getString("address")
                                                  , obj.getString("name")
                                                  , obj.getString("units")
                                                  , obj.getString("rating")
                                                  , obj.getString("size")
                                                  , obj.getString("is_for_sell")
                                                  , obj.getString("location")
                                                  , obj.getString("description")
                                                  , obj.getString("images")
                                                  , obj.getString("video_link")
                                                  , Request.URL + obj.getString("inflation_avatar")
                                                  , obj.getString("call") , "built"
                                                  , obj.getString("virtual_tour_link")
                                                  , obj.getString("progress_percent")
                                                  , obj.getString("progress_video_link")
                                                  , obj.getString("have_coffee_shop")
                                                  , obj.getString("have_dry_cleaning")
                                                  , obj.getString("have_kindergarten")
                                                  , obj.getString("have_Shared_space")
                                                  , obj.getString("have_conference_hall")));
                                      }
                                  }

                                  // Reached only if every element parsed. The placeholder is
                                  // swapped for the list.
                                  sh.setVisibility(View.GONE);
                                  RC_show_building.setVisibility(View.VISIBLE);
                                  // A new vertical LinearLayoutManager and DefaultItemAnimator are
                                  // installed on each successful response.
                                  RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                  RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                                  RC_show_building.setLayoutManager(mLayoutManager);
                                  RC_show_building.setItemAnimator(animator);
                                  // The adapter is attached only after model is filled, so its
                                  // first binding already sees every item.
                                  RC_show_building.setAdapter(adapter);
                                  // Set last, after the recycler is fully configured.
                                  rq_response = true;
                              } catch (UnsupportedEncodingException | JSONException e) {
                                  // A parse failure shows the connect layout and retry button, the
                                  // same as the error listener, but does not touch rq_response.
                                  e.printStackTrace();
                                  Request.OnErrorConnect(getActivity(),v.findViewById(R.id.CON_building_connect),v.findViewById(R.id.BTN_building_retry));
                              }
                          }
                      }
                      , new com.android.volley.Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                      // Every Volley error shows the connect layout first, including server
                      // replies that carry a body.
                      Request.OnErrorConnect(getActivity(),v.findViewById(R.id.CON_building_connect),v.findViewById(R.id.BTN_building_retry));
                      rq_response = false;
                      int statusCode = 0;
                      String data = "";
                      // With no networkResponse, as with a timeout or no connection, only the
                      // connect layout is shown.
                      if (error.networkResponse != null) {
                          try {
                              statusCode = error.networkResponse.statusCode;
                              // Decoded with the platform default charset, and the whole raw body
                              // is toasted before Request.OnError gets the status and body.
                              data = new String(error.networkResponse.data);
                              Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                          Request.OnError(getActivity(), error, data, statusCode);
                      }
                  }
              })
              {
                  @Override
                  public Map<String, String> getHeaders() throws AuthFailureError {
                      // Each request gets a fresh map holding only Content-Type.
                      Map<String, String> params = new HashMap<>();
                      params.put("Content-Type", "application/json; charset=utf-8");
                      return params;
                  }


              };
              // 100000 ms for the first attempt, then one retry at 200000 ms because the 1.0
              // multiplier doubles the timeout, so up to 300 s before the error listener runs.
              rq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
              RequestQueue requestQueue = Request.queue(getActivity());
              // Sent through the queue from Request.queue. Either listener then drives the UI
              // state.
              requestQueue.add(rq);

          }

    }
}
