/*
 * Shows a bottom-sheet invoice for one building stage, built from the "invoice" preferences, and
 * lets the user pay it from the wallet. onCreateView fills the labels and computes totalWithFee,
 * which the payment body and the shortfall check both read later, so it must be set before pay is
 * tapped. Tapping pay posts the stage instalment. On success a result screen opens with the points
 * earned. On "Insufficient balance." a second request asks the gateway endpoint to charge the
 * shortfall and opens the returned URL in a browser. Any other server error opens an error screen
 * and closes every activity in the task.
 */
package fenrivia.shabestansaze.shabestangolden.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import fenrivia.shabestansaze.shabestangolden.Activity.Transfer.SuccessErrorTransfer;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.WalletMain;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Classes.SplitMoneyText;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ISinvoce extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView title, amount, total_amount,fee;
    Button cancel, pay;
    RequestQueue requestQueue;
/**
 * Fee-inclusive total in whole units, written once per onCreateView and read by the pay request
 * body and by the insufficient-balance handler.
 */
long totalWithFee=0;
    public ISinvoce() {
        // Required empty public constructor
    }

    /**
     * Passes both strings through the arguments Bundle rather than fields, so they survive when
     * the framework recreates the fragment with the empty constructor.
     */
    public static ISinvoce newInstance(String param1, String param2) {
        ISinvoce fragment = new ISinvoce();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_i_sinvoce, container, false);
        title = v.findViewById(R.id.TXT_ISinvoice_title);
        amount = v.findViewById(R.id.TXT_ISinvoice_amount);
        total_amount = v.findViewById(R.id.TXT_ISinvoice_total_amount);
        fee = v.findViewById(R.id.TXT_ISinvoice_fee);
        cancel = v.findViewById(R.id.BTN_ISinvoice_cancel);
        pay = v.findViewById(R.id.BTN_ISinvoice_pay);
        // The "invoice" preferences are the only input for the labels: "amount" and "fee" are
        // numeric strings, and "step" falls back to "1" when missing.
        SharedPreferences sh = getActivity().getSharedPreferences("invoice", Context.MODE_PRIVATE);
        amount.setText(SplitMoneyText.SplitMoney(sh.getString("amount", "")) + " ریال");
        fee.setText(sh.getString("fee", "") + "%");
        title.setText("فاکتور مرحله " + sh.getString("step", "1"));

        // Total amount including the fee percentage
        double perc = Double.parseDouble(sh.getString("fee", "")) / 100;
// The total including the fee: amount * (1 + fee/100), truncated to a whole long. For example,
// amount 1,000,000 with fee 2 gives 1,020,000.
// The same value is sent as the payment amount and used to work out the shortfall.
totalWithFee =(long) ((perc * Double.parseDouble(sh.getString("amount", "")) + Double.parseDouble(sh.getString("amount", ""))));
        // Shows the same truncated total that is later sent and compared against the wallet
        // balance, so the label always matches what is charged.
        total_amount.setText(SplitMoneyText.SplitMoney(String.valueOf(totalWithFee)) + " ریال");
        //button-------------------------------------------------------
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                anim.setFillAfter(true);
                cancel.startAnimation(anim);

                // Cancel only closes the sheet and sends no request.
                dismiss();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                anim.setFillAfter(true);
                pay.startAnimation(anim);
                // Disabled before the request is queued, so a second tap cannot send a second
                // payment while the first is still in flight.
                pay.setEnabled(false);
                pay.setClickable(false);
                RQIntelejensePay(getActivity());
            }
        });
        return v;
    }

    /**
     * Posts the stage payment for the total. The stage comes from "invoice" (stage_id, step) and
     * the identity from "Account" (token, code_meli). The pay button stays disabled while the request
     * is out, and is enabled again only when the balance is too low, so the user can pay after
     * charging. With no connection it stays disabled, a toast is shown and no request is queued.
     */
    private void RQIntelejensePay(Activity activity) {
        // Read once here and captured by the listeners and getBody below, so stage_id and step
        // come from whatever is stored at the moment pay is tapped.
        SharedPreferences invoice = getActivity().getSharedPreferences("invoice", Context.MODE_PRIVATE);
        // Check internet
        if (!Request.isInternetAvailable(activity)) {
               pay.setEnabled(false);// Disable button
               pay.setClickable(false); // Prevent click
            CMToast.showCustomToast(
                    activity,
                    "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.",
                    "Error",
                    Toast.LENGTH_LONG
            );

            return;
        }
        SharedPreferences sh = activity.getSharedPreferences("Account", Context.MODE_PRIVATE);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/api/building/pay-stage-instalment/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes the body as ISO-8859-1 when no charset header is sent;
                    // re-encoding to those bytes and decoding as UTF-8 recovers the Persian text
                    // intact.
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONObject jsonObject = new JSONObject(myJSON);
                // getString returns a nested object as its JSON text, so this parses whether
                // "data" arrives as an object or as a JSON string.
                JSONObject data = new JSONObject(jsonObject.getString("data"));

                Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                    intent.putExtra("status", "success");

                    // If "score_earned" is missing, JSONException is thrown before startActivity;
                    // it is only printed, no screen opens and the pay button stays disabled.
                    intent.putExtra("name", "مرحله شماره "+invoice.getString("step","")+" را با موفقیت پرداخت گردید\n" + data.getString("score_earned")+" امتیاز دریافت کردید");
                activity.startActivity(intent);

                pay.setEnabled(false);
                pay.setClickable(false);

            } catch(
            JSONException | UnsupportedEncodingException e)

            {
                e.printStackTrace();
            }
        }

    },new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null networkResponse means no HTTP reply arrived at all (timeout or no
            // connection), which the else branch handles with a toast instead of the error screen.
            if (error.networkResponse != null) {
                try {
                    int statusCode = error.networkResponse.statusCode;
                    String errorBody = new String(error.networkResponse.data);

                    // Log error for debugging
                    Log.d("transferPay", errorBody);
                    pay.setEnabled(false);
                    pay.setClickable(false);
                    // Show custom error UI
                    Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                    intent.putExtra("status", "error");

                    // The insufficient-balance case is detected by matching this exact text in the
                    // body, not by status code; it is the only path that enables pay again, so the
                    // user can retry after topping up.
                    if (errorBody.contains("Insufficient balance.")) {
                        pay.setEnabled(true);
                        pay.setClickable(true);
                        // Top up the missing amount, capped at one charge limit
                        double toAdd = totalWithFee - WalletMain.WalletBalance;
                        DecimalFormat df = new DecimalFormat("#");
                        String formatted = df.format(toAdd);
                        // Shortfalls up to 1,000,000,000 are charged in full; anything larger is
                        // capped at exactly that amount, and two toasts explain the limit.
                        if (toAdd <= 1000000000) {
                            RQ_ADD(activity, formatted);
                            CMToast.showCustomToast(
                                    getActivity(),
                                    "موجودی شما کافی نیست لطفا کیف پول خودرا شارژ کرده و مجدد تلاش کنید.",
                                    "Error",
                                    Toast.LENGTH_LONG
                            );
                        }else{
                            RQ_ADD(activity, "1000000000");
                            CMToast.showCustomToast(
                                    getActivity(),
                                    "موجودی شما کافی نیست لطفا کیف پول خودرا شارژ کرده و مجدد تلاش کنید.\nسقف تراکنش شما در روز 100 میلیون تومان میباشد.",
                                    "Error",
                                    Toast.LENGTH_LONG
                            );
                            CMToast.showCustomToast(
                                    activity,
                                    "سقف تراکنش شما در روز 100 میلیون تومان میباشد.",
                                    "Warning",
                                    Toast.LENGTH_LONG
                            );
                        }

                    } else {
                        // Any other server error is final: the error screen opens, the sheet
                        // closes, and finishAffinity removes this activity and the ones below it
                        // in the task, so back navigation does not return here.
                        intent.putExtra("error", "خطایی در سرور به وجود آمده.");
                        activity.startActivity(intent);
                        dismiss();
                        activity.finishAffinity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply at all the button stays disabled, so the sheet must be reopened
                // before trying again.
                pay.setEnabled(false);
                pay.setClickable(false);
                // No internet or no response
                // Show custom error UI
                CMToast.showCustomToast(
                        activity,
                        "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید",
                        "Error",
                        Toast.LENGTH_LONG
                );
            }
        }
    })

    {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> header = new HashMap<>();
            // The body is JSON, matching the bytes built by getBody.
            header.put("Content-Type", "application/json; charset=utf-8");
            // An empty token from "Account" still sends the header, as "Bearer " with nothing
            // after it.
            header.put("Authorization", "Bearer " + sh.getString("token", ""));
            return header;
        }


        @Override
        public byte[] getBody() throws AuthFailureError {
            JSONObject jsonObject = new JSONObject();
            try {
                // The request key is code_melee while the stored preference key is code_meli; both
                // names are used as they stand.
                jsonObject.put("code_melee", sh.getString("code_meli", ""));
                jsonObject.put("stage_id", invoice.getString("stage_id", ""));
                // Sent as a JSON number here, whereas the gateway request below sends its amount
                // as a string.
                jsonObject.put("amount", totalWithFee);
                jsonObject.put("tracking_code", "TRK-20250808-001(Example)");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Encoded as UTF-8 to match the charset declared in the Content-Type header.
            return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        }
    };
        // 100-second timeout and no retry: a resent payment could be charged twice.
        request.setRetryPolicy(new DefaultRetryPolicy(
            100 * 1000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Request.queue supplies the queue, and this local variable shadows the requestQueue field.
    RequestQueue requestQueue= Request.queue(activity);
        requestQueue.add(request);
}

    /**
     * Asks the gateway endpoint to start a wallet charge of amountadd, a whole-number string, and
     * opens the returned URL. It is called only from the insufficient-balance branch, after pay
     * has already been enabled again, so any failure here disables pay once more.
     */
    private void RQ_ADD(Activity activity,String amountadd) {
        // Check internet
        if (!Request.isInternetAvailable(activity)) {
            pay.setEnabled(false);// Disable button
            pay.setClickable(false); // Prevent click
            CMToast.showCustomToast(
                    activity,
                    "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.",
                    "Error",
                    Toast.LENGTH_LONG
            );

            return;
        }
        SharedPreferences sh = activity.getSharedPreferences("Account", Context.MODE_PRIVATE);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/api/users/gateway/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONObject jsonObject = new JSONObject(myJSON);

                    // A reply without "redirect_url" throws JSONException, which is only printed,
                    // so no browser opens.
                    String redirectUrl = jsonObject.getString("redirect_url");

                    // Open in external browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                    // The charge finishes outside the app; the user comes back and taps pay again,
                    // which sends a fresh stage payment with the same totalWithFee.
                    activity.startActivity(browserIntent);


                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String errorBody = new String(error.networkResponse.data);

                        // Log error for debugging
                        Log.d("transferPay", errorBody);
                        // Unlike the pay handler, every HTTP error from the gateway is treated as
                        // final and closes the task the same way.
                        pay.setEnabled(false);
                        pay.setClickable(false);
                        // Show custom error UI
                        Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                        intent.putExtra("status", "error");
                        intent.putExtra("error", "خطایی در سرور به وجود آمده.");
                        activity.startActivity(intent);
                        dismiss();
                        activity.finishAffinity();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pay.setEnabled(false);
                    pay.setClickable(false);
                    // No internet or no response
                    // Show custom error UI
                    CMToast.showCustomToast(
                            activity,
                            "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید",
                            "Error",
                            Toast.LENGTH_LONG
                    );
                }
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json; charset=utf-8");
                header.put("Authorization", "Bearer " + sh.getString("token", ""));
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Passed on exactly as formatted by the caller, for example "520000" or the
                    // capped "1000000000".
                    jsonObject.put("amount", amountadd);
                    jsonObject.put("code_melee", sh.getString("code_meli", ""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // Volley's default retry count is used here, unlike the pay request, so a timed-out
        // gateway call may be sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                100 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Request.queue(activity);
        requestQueue.add(request);

    }
}
