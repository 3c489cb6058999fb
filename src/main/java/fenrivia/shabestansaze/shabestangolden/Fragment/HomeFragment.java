/*
 * Builds the home tab: onCreateView wires the header icons and the reservation card, then requests
 * the news list, while onResume requests the private notifications to refresh the unseen badge.
 * Both requests use Volley queues from Request.queue and read the reply as a UTF-8 JSON array. The
 * notification and wallet icons share openLoggedIn, which checks the is_login flag in the
 * "Account" preferences; the same flag decides whether the badge request is sent at all. Server
 * errors from either request go through showError, and a failed news request also brings up the
 * retry layout.
 */
package fenrivia.shabestansaze.shabestangolden.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Activity.Notifications;
import fenrivia.shabestansaze.shabestangolden.Activity.Reserve.MainReserve;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.WalletMain;
import fenrivia.shabestansaze.shabestangolden.Adapters.NewsAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.HowAccount;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Classes.ShowImages;
import fenrivia.shabestansaze.shabestangolden.Models.NewsModel;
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

/**
 * Home tab. It lists the news with a shimmer placeholder until the list is ready, shows how many
 * private notifications are unseen, and opens notifications, the wallet and reservations.
 */
public class HomeFragment extends Fragment {

    /**
     * Becomes visible only after the news reply parses, when the adapter is attached.
     */
    RecyclerView RC_news;
    ImageView profile;
    ImageView notif;
    ImageView wallet;
    /**
     * Badge for the unseen count; RQ_Get_Notif_Number sets both its text and its visibility on
     * each resume.
     */
    TextView notif_number;
    /**
     * Placeholder shown during loading; only a successful parse hides it, so a failed or malformed
     * reply leaves it in place.
     */
    ShimmerFrameLayout sh;
    /**
     * Filled by the news response; NewsAdapter holds this same list, so items added in onResponse
     * are the ones it shows.
     */
    List<NewsModel> model;
    NewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        RC_news = v.findViewById(R.id.RC_news);
        profile = v.findViewById(R.id.IMG_home_profile);
        notif = v.findViewById(R.id.IMG_home_notif);
        wallet = v.findViewById(R.id.IMG_home_wallet);
        notif_number = v.findViewById(R.id.TXT_home_notifnumber);
        sh = v.findViewById(R.id.SHIM_home_news);
        // Static field shared with Main; setting it here records the tab as Home whenever this
        // view is built.
        Main.setMenu = "Home";
        ShowImages.ShowProfile(getActivity(),profile);

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile picture always goes to How_Account, whatever the login state, unlike
                // the two icons below, which check is_login first.
                HowAccount.How_Account(getActivity(), profile);

            }
        });

        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoggedIn(notif, Notifications.class);
            }
        });

        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoggedIn(wallet, WalletMain.class);
            }
        });

        v.findViewById(R.id.CRD_service_hoteling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                v.findViewById(R.id.CRD_service_hoteling).startAnimation(startAnimation);
                // The reservation card opens MainReserve with no login check.
                startActivity(new Intent(getActivity(), MainReserve.class));

            }
        });

        // Passes the root view so the request callbacks can find the retry layout and button in
        // it.
        Rc_news(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first display too, and again on return from Notifications, which marks the
        // private notifications as seen.
        RQ_Get_Notif_Number();
    }

    /**
     * Creates a fresh list each time the view is built, so returning to the tab does not duplicate
     * entries.
     */
    private void Rc_news(View v) {
        model = new ArrayList<>();
        adapter = new NewsAdapter(getActivity(),model);

        // The adapter is created before the request, so the list and adapter exist even if the
        // reply never arrives.
        RQ_Get_News(v);


    }

    private void RQ_Get_News(View v){
          // When offline, the retry layout is shown and no request is sent.
          if(!Request.isInternetAvailable(getActivity())){
              Request.OnErrorConnect(getActivity(),v.findViewById(R.id.CON_home_connect),v.findViewById(R.id.BTN_home_retry));
          }else {
              StringRequest rq = new StringRequest(com.android.volley.Request.Method.GET, Request.URL+"/api/news/",
                      new com.android.volley.Response.Listener<String>() {
                          @Override
                          public void onResponse(String ss) {
                              try {
                                  // Volley decodes the body as ISO-8859-1 when the reply names no
                                  // charset; re-encoding as ISO-8859-1 gets the original bytes
                                  // back, and decoding them as UTF-8 keeps Persian text intact.
                                  String myJSON = new String(ss.getBytes("ISO-8859-1"), "UTF-8");
                                  JSONArray jsonArray = new JSONArray(myJSON);

                                  // Any item missing title, text, image or date throws
                                  // JSONException, and nothing from the reply is shown, not even
                                  // the items already added.
                                  for(int x = 0;x < jsonArray.length(); x++){
                                      JSONObject obj = jsonArray.getJSONObject(x);
                                      // image is a path; NewsAdapter prefixes the host.
                                      model.add(new NewsModel(obj.getString("title")
                                              , obj.getString("text")
                                              , obj.getString("image")
                                              , Request.convertToShamsi(obj.getString("date"))));
                                  }

                                  // Shimmer off, list on, and the adapter attached only after the
                                  // loop, so all items show at once without notify calls.
                                  sh.setVisibility(View.GONE);
                                  RC_news.setVisibility(View.VISIBLE);
                                  RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                  RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                                  RC_news.setLayoutManager(mLayoutManager);
                                  RC_news.setItemAnimator(animator);
                                  RC_news.setAdapter(adapter);
                              } catch (UnsupportedEncodingException | JSONException e) {
                                  e.printStackTrace();
                              }
                          }
                      }
                      , new com.android.volley.Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                      // The retry layout appears for any Volley error, including timeouts that
                      // carry no HTTP response.
                      Request.OnErrorConnect(getActivity(),v.findViewById(R.id.CON_home_connect),v.findViewById(R.id.BTN_home_retry));
                      showError(error);
                  }
              })
              {
                  @Override
                  public Map<String, String> getHeaders() throws AuthFailureError {
                      Map<String, String> params = new HashMap<>();
                      // Only a content-type header is sent; this news request carries no
                      // Authorization token.
                      params.put("Content-Type", "application/json; charset=utf-8");
                      return params;
                  }


              };
              // 100 s timeout and one retry; with a backoff multiplier of 1.0 Volley doubles the
              // timeout, so the retry may wait 200 s.
              rq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
              RequestQueue requestQueue = Request.queue(getActivity());
              requestQueue.add(rq);

          }

    }

    /**
     * Counts the private notifications whose seen is false. The badge is hidden at 0 and, with no
     * request, when logged out.
     */
    private void RQ_Get_Notif_Number(){
        // Same "Account" preferences that openLoggedIn and the login flow use; is_login defaults
        // to false when absent.
        SharedPreferences sp = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        if(!sp.getBoolean("is_login", false)){
            notif_number.setVisibility(View.GONE);
        }else {

            // The user's code_meli becomes the last path segment, so each account gets only its
            // own notifications.
            StringRequest rq = new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/users/privatenotification/user/" + sp.getString("code_meli", "") + "/",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String ss) {
                            try {
                                String myJSON = new String(ss.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jsonArray = new JSONArray(myJSON);
                                // Counted fresh on every response, so the badge never adds to an
                                // earlier total; for seen values false, true, false the badge
                                // reads "2".
                                int number = 0;
                                for(int x = 0;x < jsonArray.length(); x++){
                                    JSONObject obj = jsonArray.getJSONObject(x);
                                    // getString turns a JSON boolean false into "false", and
                                    // equalsIgnoreCase also matches "False" sent as a string.
                                    if(obj.getString("seen").equalsIgnoreCase("false")){
                                        number++;
                                    }
                                }
                                // A count of 0 hides the badge instead of showing "0".
                                if(number == 0){
                                    notif_number.setVisibility(View.GONE);
                                }else {
                                    notif_number.setText(String.valueOf(number));
                                    notif_number.setVisibility(View.VISIBLE);
                                }

                            } catch (UnsupportedEncodingException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    , new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the badge keeps whatever state it had before; only showError runs.
                    showError(error);
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Bearer token from preferences; an expired token yields an error reply that
                    // showError passes to Request.OnError.
                    params.put("Authorization", "Bearer " + sp.getString("token", ""));
                    params.put("content-type", "application/json");
                    return params;
                }


            };
            rq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
            RequestQueue requestQueue = Request.queue(getActivity());
            requestQueue.add(rq);

        }

    }

    /** Shows a server's error reply and hands it to Request.OnError, which refreshes an expired token. */
    private void showError(VolleyError error) {
        // Stay 0 and "" if reading the response throws, and OnError still gets these values.
        int statusCode = 0;
        String data = "";
        // Errors with no HTTP response, such as timeouts or no connection, show no toast and never
        // reach Request.OnError.
        if (error.networkResponse != null) {
            try {
                statusCode = error.networkResponse.statusCode;
                // Uses the platform default charset, so the toast shows the raw error body as the
                // server sent it.
                data = new String(error.networkResponse.data);
                Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request.OnError(getActivity(), error, data, statusCode);
        }
    }

    /** Opens the screen for a logged-in user; logged out, How_Account shows the create-account dialog. */
    private void openLoggedIn(ImageView icon, Class<?> screen) {
        // Re-read on each click, so logging in or out elsewhere takes effect without rebuilding
        // the fragment.
        SharedPreferences sp = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        if(sp.getBoolean("is_login", false)){
            Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
            startAnimation.setFillAfter(true);
            // The alpha fade plays on the tapped icon itself, and the next screen starts without
            // waiting for it.
            icon.startAnimation(startAnimation);
            startActivity(new Intent(getActivity(), screen));
        }else {
            HowAccount.How_Account(getActivity(), icon);
        }
    }
}
