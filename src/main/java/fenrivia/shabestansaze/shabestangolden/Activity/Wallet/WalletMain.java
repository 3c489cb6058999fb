/*
 * Shows the signed-in user's wallet screen. The name and score come straight from the "Account"
 * shared preferences, while RQ_Get_Wallet fetches the balance from the server and displays it with
 * comma-grouped digits. A successful fetch stores the parsed number in the static WalletBalance
 * and caches the formatted text under "WalletMoney". Every failure path falls back to that cached
 * text, or to "0" if nothing was cached. Pull-to-refresh recreates the activity, which runs
 * onCreate again and so sends a fresh request. Each remaining card plays the same fade animation
 * and opens another wallet screen, while the back card finishes this one.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fenrivia.shabestansaze.shabestangolden.Activity.Transfer.TransferMain;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletMain extends AppCompatActivity {
    TextView full_name, moneyValue, score;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so the value outlives this activity instance. It stays 0 until a response has been
     * parsed, then keeps the last parsed balance, including across refreshes.
     */
    public static double WalletBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        full_name = findViewById(R.id.TXT_wallet_full_name);
        moneyValue = findViewById(R.id.TXT_wallet_money);
        swipeRefreshLayout = findViewById(R.id.swipe);
        score = findViewById(R.id.TXT_wallet_score);

        // All account data on this screen comes from this one private preferences file, including
        // the token and the code_meli value the request uses.
        final SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        score.setText("امتیاز شما : " + sh.getString("user_score", "0"));
        // The spinner is held for a fixed 1000 ms before recreate(). Recreating rebuilds the views
        // and calls RQ_Get_Wallet again, so the refresh neither waits for nor depends on the
        // network result.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            new Handler().postDelayed(() -> {
                swipeRefreshLayout.setRefreshing(false);
                recreate();
            }, 1000);
        });
        // If either part of the stored name contains the text "null", the name counts as not
        // filled in and a placeholder label is shown. With no saved first name at all, the default
        // "test" is what gets checked and shown.
        if (sh.getString("first_name", "test").contains("null")
                || sh.getString("last_name", "").contains("null")) {
            full_name.setText("تکمیل نشده");
        } else {
            full_name.setText(sh.getString("first_name", "test") + " " + sh.getString("last_name", ""));
        }
        // Called after moneyValue has been looked up, because both response callbacks write to it.
        RQ_Get_Wallet();
        findViewById(R.id.CRD_wallet_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setFillAfter keeps the view in the animation's end state instead of snapping
                // back when it finishes. Each card below repeats this before starting its own
                // screen.
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CRD_wallet_back).startAnimation(anim);
                finish();
            }
        });
        //add money
        findViewById(R.id.CON_wallet_add_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CON_wallet_add_money).startAnimation(anim);
                startActivity(new Intent(WalletMain.this, AddMoney.class));
            }
        });
        findViewById(R.id.CON_wallet_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CON_wallet_transfer).startAnimation(anim);
                startActivity(new Intent(WalletMain.this, TransferMain.class));
            }
        });
        findViewById(R.id.CON_wallet_aghsat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CON_wallet_aghsat).startAnimation(anim);
                startActivity(new Intent(WalletMain.this, Aghsat.class));
            }
        });
        findViewById(R.id.CON_wallet_aghsat_steps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CON_wallet_aghsat_steps).startAnimation(anim);
                startActivity(new Intent(WalletMain.this, InstallmentSteps.class));
            }
        });
        findViewById(R.id.CON_wallet_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CON_wallet_history).startAnimation(anim);
                startActivity(new Intent(WalletMain.this, TransactionHistory.class));
            }
        });

        findViewById(R.id.CON_wallet_ticket_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(WalletMain.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CON_wallet_ticket_history).startAnimation(anim);
                startActivity(new Intent(WalletMain.this, TicketHistory.class));
            }
        });

    }

    /**
     * Builds a GET for the wallet, with the stored code_meli as the last path segment and the
     * stored token as a Bearer header, and adds it to the queue from Request.queue. The result
     * arrives later in one of the two listeners, which Volley calls on the main thread.
     */
    private void RQ_Get_Wallet() {
        final SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                "https://app.example/api/users/wallet/" + sh.getString("code_meli", "") + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("WalletRes", "Response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The balance string is parsed here, before it is reformatted.
                            // WalletBalance therefore holds the numeric value, while the screen
                            // and the cache hold the grouped text.
                            WalletBalance = Double.parseDouble(jsonObject.getString("balance"));

                            // group digits in threes with commas
                            char[] money = jsonObject.getString("balance").toCharArray();
                            StringBuilder resMoney = new StringBuilder();
                            int count = 0;
                            // Walks the characters from the right, prepending each one and adding
                            // a comma after every third unless it is the leftmost. For "1234567"
                            // the text builds up as "567", ",567", "234,567", ",234,567" and
                            // finally "1,234,567". For "123" no comma is added, because the third
                            // character sits at index 0.
                            for (int i = money.length - 1; i >= 0; i--) {
                                resMoney.insert(0, money[i]);
                                if (++count == 3 && i != 0) {
                                    resMoney.insert(0, ",");
                                    count = 0;
                                }
                            }
                            String finalMoney = resMoney.toString();
                            //save money for last connection
                            sh.edit().putString("WalletMoney", finalMoney).apply();
                            moneyValue.setText(" اعتبار: " + finalMoney + " ریال ");

                        } catch (JSONException e) {
                            // If the body is not a JSON object with a balance key, the screen
                            // falls back to the last cached formatted value, or to "0".
                            moneyValue.setText(" اعتبار: " + sh.getString("WalletMoney", "0") + " ریال ");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("GetCode", "" + error);
                        // The cached balance is shown first, so the screen has a value even when
                        // no HTTP response exists, such as after a timeout or with no connection.
                        moneyValue.setText(" اعتبار: " + sh.getString("WalletMoney", "0") + " ریال ");

                        try {
                            // networkResponse is present only when the server answered. In that
                            // case the raw body and status code are passed to Request.OnError
                            // along with the activity.
                            if (error.networkResponse != null) {
                                int statusCode = error.networkResponse.statusCode;
                                String json = new String(error.networkResponse.data);
                                Request.OnError(WalletMain.this, error, json, error.networkResponse.statusCode);
                            }
                        } catch (Exception e) {

                        }
                    }
                }) {
            /** Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + sh.getString("token", ""));
                return headers;
            }
        };
        // The first argument is the per-attempt timeout in milliseconds: 50 * 2000 = 100000, so
        // each try may wait up to 100 seconds. The retry count and backoff multiplier are Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Request.queue(this);
        requestQueue.add(stringRequest);
    }
}
