/*
 * Shows the signed-in user's account screen. onCreateView binds the layout's views and wires click
 * handlers that fade the tapped view with R.anim.alpha and then open account editing, the about
 * screen, the contract screen, a support page in the browser, or clear the stored account and
 * leave. It then fills in the profile image and the name. Both onCreateView and onResume call
 * SetValue, which reads the "Account" preferences and, through RQ_Get_Building, fetches the
 * building list to show which building matches the stored user_building id. Those preferences are
 * shared state: the exit handler wipes them, and a successful lookup writes the matched name back
 * under "BL".
 */
package fenrivia.shabestansaze.shabestangolden.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import fenrivia.shabestansaze.shabestangolden.Activity.About_Activity;
import fenrivia.shabestansaze.shabestangolden.Activity.Contract_Writing_Activity;
import fenrivia.shabestansaze.shabestangolden.Activity.EditAccount;
import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Activity.Slider.AboutSlider;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Classes.ShowImages;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate, so they stay null when the fragment was built without
     * arguments or a key is absent.
     */
    private String mParam1;
    private String mParam2;
    /**
     * View references are assigned in onCreateView, so SetValue and the building response
     * callback, which write to full_name and apartmne, depend on that having run first.
     */
    ImageView edit_account;
    ConstraintLayout exit;
    ConstraintLayout view_detial;
    ImageView profile;
    TextView full_name;
    TextView apartmne;
    ConstraintLayout support;

    /**
     * The framework can re-create the fragment through this no-argument constructor, so any input
     * has to travel in the arguments Bundle rather than through constructor parameters.
     */
    public AccountFragment() {
    }

    /**
     * Puts both strings into a Bundle attached with setArguments, so they are kept when the
     * framework re-creates the fragment and are read back in onCreate.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the plain constructor, and in
        // that case both fields keep their null default.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        // Each lookup expects its id in R.layout.fragment_account. A missing id leaves the field
        // null, and the setOnClickListener calls below would throw NullPointerException.
        edit_account = v.findViewById(R.id.IMG_edit_account);
        exit = v.findViewById(R.id.CON_account_exit);
        view_detial = v.findViewById(R.id.CON_account_about);
        profile = v.findViewById(R.id.IMG_account_profile);
        full_name = v.findViewById(R.id.TXT_account_full_name);
        apartmne = v.findViewById(R.id.TXT_account_apartmne);
        support = v.findViewById(R.id.CON_account_support);
        // This runs on every view creation, so the static Main.setMenu holds the tag of whichever
        // fragment most recently built its view.
        Main.setMenu = "Account";
        edit_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation is loaded fresh on each tap. setFillAfter(true) keeps the view at
                // the animation's end state, and the activity launch that follows does not wait
                // for the animation to finish.
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                edit_account.startAnimation(startAnimation);
                startActivity(new Intent(getActivity(),EditAccount.class));

            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                support.startAnimation(startAnimation);
                // Hands the support address to whichever app handles ACTION_VIEW. If no such app
                // is installed, startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.company.example/contact-us/"));
                startActivity(browserIntent);

            }
        });

        view_detial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                view_detial.startAnimation(startAnimation);
                startActivity(new Intent(getActivity(),About_Activity.class));

            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                exit.startAnimation(startAnimation);
                // clear() removes every key in the "Account" file, including user_building and BL,
                // so a later SetValue would show the no-building message.
                SharedPreferences sh = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
                sh.edit().clear().apply();
                // The next screen is started before finishAffinity, which finishes this activity
                // and every activity below it in the task with the same affinity, so Back cannot
                // return to the account screens.
                startActivity(new Intent(getActivity(), AboutSlider.class));
                getActivity().finishAffinity();

            }
        });

        v.findViewById(R.id.CON_account_contract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                // The contract layout has no field, so the handler finds it again through the
                // captured root view v in order to animate it.
                v.findViewById(R.id.CON_account_contract).startAnimation(startAnimation);
                startActivity(new Intent(getActivity(),Contract_Writing_Activity.class));

            }
        });

        // First fill of the image and text. onResume repeats both calls, so on first display
        // SetValue runs twice and two building requests go out.
        ShowImages.ShowProfile(getActivity(),profile);
        SetValue();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume picks up changes made in EditAccount once the user comes back
        // from it.
        ShowImages.ShowProfile(getActivity(),profile);
        SetValue();
    }

    private void SetValue(){
        SharedPreferences sh = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        // A name is shown only if neither part contains the substring "null". For example,
        // first_name "x" with last_name "null" leaves full_name unchanged. With nothing stored,
        // the default "test" passes and the label reads "test " with a trailing space.
        if(!sh.getString("first_name","test").contains("null") && !sh.getString("last_name","").contains("null"))
            full_name.setText(sh.getString("first_name","test") +" "+ sh.getString("last_name",""));
        // Runs whatever the name check decided, so the building line is refreshed even when the
        // name is not.
        RQ_Get_Building();

    }

    private void RQ_Get_Building(){
        SharedPreferences sh = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        // A missing key defaults to "null", so an unset id and a stored literal "null" in any case
        // both show the fixed message and send no request.
        if(sh.getString("user_building", "null").equalsIgnoreCase("null")){
            apartmne.setText("عضو هیچ مجموعه ای نیستید");
        }else {

            // Requests the whole building list, and the user's building is picked out locally by
            // id.
            StringRequest rq = new StringRequest(com.android.volley.Request.Method.GET, Request.URL+"/api/building/",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String ss) {
                            try {
                                // When the response names no charset, StringRequest decodes the
                                // body as ISO-8859-1. Turning the characters back into those bytes
                                // and decoding them as UTF-8 rejoins multi-byte letters, such as a
                                // two-byte letter read as two Latin-1 characters.
                                String myJSON = new String(ss.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jsonArray = new JSONArray(myJSON);
                                // find the building the user belongs to
                                for(int x = 0;x < jsonArray.length(); x++){
                                    JSONObject obj = jsonArray.getJSONObject(x);

                                        // Ids are compared as case-insensitive strings, so a
                                        // numeric id 5 from the server matches a stored "5". Each
                                        // match overwrites the label, so the last match wins, and
                                        // with no match apartmne keeps its earlier text.
                                        if (sh.getString("user_building", "").equalsIgnoreCase(obj.getString("id"))) {
                                            apartmne.setText("عضو " +  obj.getString("name"));
                                            // Saves the matched name under "BL" in the same
                                            // "Account" file, which the exit handler's clear()
                                            // later erases.
                                            sh.edit().putString("BL",obj.getString("name")).apply();
                                        }

                                }

                            } catch (UnsupportedEncodingException | JSONException e) {
                                // A decode or parse failure is only logged, and the label keeps
                                // whatever it showed before.
                                e.printStackTrace();
                            }
                        }
                    }
                    , new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int statusCode = 0;
                    String data = "";
                    // When there is no networkResponse, as with a timeout or no connection,
                    // nothing is shown or passed on.
                    if (error.networkResponse != null) {
                        try {
                            statusCode = error.networkResponse.statusCode;
                            // new String(byte[]) uses the platform default charset. The whole raw
                            // body is toasted before Request.OnError receives the status and body.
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
                    // Each request gets a fresh map holding only the Content-Type entry.
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    return params;
                }


            };
            // The first attempt waits 100000 ms, and one retry is allowed. Volley adds timeout ×
            // multiplier before retrying, so the retry waits 200000 ms, which means up to 300 s
            // before the error listener runs.
            rq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
            RequestQueue requestQueue = Request.queue(getActivity());
            requestQueue.add(rq);

        }

    }

}
