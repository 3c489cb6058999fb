/*
 * Shows an instalment invoice in a bottom sheet and pays it from the wallet. onCreateView fills
 * the labels from the "invoice" preferences and the static fields of Aghsat and LIstAghsatAdapter,
 * and computes totalWithFee. The pay button calls RQIntelejensePay, which POSTs that total with
 * the account token. On success it opens SuccessErrorTransfer. If the server reports too little
 * balance, it works out the shortfall and calls RQ_ADD, which asks the gateway endpoint for a
 * top-up and opens the returned redirect URL. Both requests read the account token and code_meli
 * from the "Account" preferences.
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
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.Aghsat;
import fenrivia.shabestansaze.shabestangolden.Activity.Wallet.WalletMain;
import fenrivia.shabestansaze.shabestangolden.Adapters.LIstAghsatAdapter;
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

/**
 * The fragment owns the pay button's enabled state across both requests, and every outcome sets
 * it.
 */
public class InvoiceIntelegence extends BottomSheetDialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    TextView title , amount ,fee,total_amount;
    Button cancel , pay ;
    RequestQueue requestQueue;
    int fee_val;
    int total_amount_val;
    /**
     * Stays 0 until onCreateView runs; the payment body and the shortfall calculation both read it
     * afterwards.
     */
    long totalWithFee=0;

    /**
     * The two strings go into the arguments bundle so that they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static InvoiceIntelegence newInstance(String param1, String param2) {
        InvoiceIntelegence fragment = new InvoiceIntelegence();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built directly instead of through newInstance,
        // so both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invoice_intelegence, container, false);

        title = (TextView) v.findViewById(R.id.TXT_invoice_title);
        amount = (TextView) v.findViewById(R.id.TXT_invoice_amount);
        total_amount = (TextView) v.findViewById(R.id.total_amount);
        fee = (TextView) v.findViewById(R.id.TXT_invoice_fee);
        cancel = (Button) v.findViewById(R.id.BTN_invoice_cancel);
        pay = (Button) v.findViewById(R.id.BTN_invoice_pay);

        // The shown amount comes from the "invoice" preferences, but the total below is computed
        // from Aghsat.inAmount, so the two are kept in step by whoever writes them.
        SharedPreferences sh = getActivity().getSharedPreferences("invoice", Context.MODE_PRIVATE);
        amount.setText(SplitMoneyText.SplitMoney(sh.getString("amount", ""))+" ریال");

        // Aghsat.inFeePercent is shown as stored and must be a number string, since the total
        // below parses it with Double.parseDouble and would throw otherwise.
        fee.setText(Aghsat.inFeePercent + "%");
        title.setText("فاکتور قسط "+LIstAghsatAdapter.AghsatNumber);

        // total = amount plus the fee percentage of the amount
        totalWithFee = (long) ((Double.parseDouble(Aghsat.inFeePercent) / 100.0)  * Double.parseDouble(Aghsat.inAmount) + Double.parseDouble(Aghsat.inAmount)  );
// Example: inFeePercent "2" and inAmount "500000" give 0.02 × 500000 + 500000 = 510000. The long
// cast drops any fraction, so 2.5% of 333 gives 341.325, shown as 341.
total_amount.setText(SplitMoneyText.SplitMoney(String.valueOf(totalWithFee))+" ریال");

        // The fade animation keeps its end state because of setFillAfter, and dismiss() closes the
        // sheet right after starting it.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                anim.setFillAfter(true);
                cancel.startAnimation(anim);
                dismiss();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                anim.setFillAfter(true);
                pay.startAnimation(anim);
                // The button is disabled before the request goes out. Only a too-low balance
                // enables it again, so the user can pay after charging the wallet.
                pay.setEnabled(false);
                pay.setClickable(false);
                // getActivity() is passed in and captured by the callbacks, which later start
                // activities and show toasts on it.
                RQIntelejensePay(getActivity());
            }
        });

        return v;
    }
    /**
     * The request is queued only when Request.isInternetAvailable reports a connection. Otherwise
     * the button stays disabled and a toast is shown, so a retry requires reopening the sheet.
     */
    private void RQIntelejensePay(final Activity activity) {
        boolean connection = Request.isInternetAvailable(activity);//check internet connection

        if (connection) {//if internet was connect
            // The token is read in getHeaders and code_meli in getBody, both when Volley sends the
            // request, not when it is built.
            final SharedPreferences sh = activity.getSharedPreferences("Account", Context.MODE_PRIVATE);//login user data
            StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://app-server.example/api/building/instalment-pay/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Re-encodes the response as ISO-8859-1 bytes and decodes them as UTF-8,
                        // which recovers UTF-8 text that Volley decoded as Latin-1.
                        String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        // The parsed object is not read, but parsing it makes a non-JSON body
                        // throw, so no success screen opens for such a body.
                        JSONObject object = new JSONObject(myJSON);
                        Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                        intent.putExtra("status", "success");
                        intent.putExtra("name", "قسط شماره "+LIstAghsatAdapter.AghsatNumber +" را با موفقیت پرداخت گردید");
                        activity.startActivity(intent);
                        // Stays disabled after success so the same instalment cannot be sent twice
                        // from this sheet.
                        pay.setEnabled(false);
                        pay.setClickable(false);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null networkResponse means no HTTP reply arrived, such as after a timeout
                    // or a dropped connection, and goes to the toast branch below.
                    if (error.networkResponse != null) {
                        try {
                            int statusCode = error.networkResponse.statusCode;
                            // Decodes with the platform default charset, so the match below works
                            // only on ASCII text in the error body.
                            String errorMessage = new String(error.networkResponse.data);
                            Log.d("transferPay", errorMessage);
                            pay.setEnabled(false);
                            pay.setClickable(false);
                            Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                            intent.putExtra("status", "error");
                            // Only this message re-enables the button. Every other HTTP error ends
                            // the flow by opening the error screen and closing the activity stack.
                            if (errorMessage.contains("There is not enough balance")) {
                                pay.setEnabled(true);
                                pay.setClickable(true);
                                // top up the missing amount, capped at the daily limit
                                double res = totalWithFee - WalletMain.WalletBalance;
                                // The "#" pattern prints no decimals and no grouping, and rounds
                                // half-even: a shortfall of 310000.5 becomes "310000", and
                                // 310001.5 becomes "310002".
                                DecimalFormat twoDForm = new DecimalFormat("#");
                                String res2 = twoDForm.format(res);
                                // Example: totalWithFee 510000 and WalletBalance 200000 request a
                                // top-up of "310000". Any shortfall above 1000000000 requests
                                // exactly 1000000000 instead.
                                if (res <= 1000000000) {
                                    RQ_ADD(activity, res2);
                                    CMToast.showCustomToast(getActivity(), "موجودی شما کافی نیست لطفا کیف پول خودرا شارژ کرده و مجدد تلاش کنید.", "Error", Toast.LENGTH_LONG);
                                } else {
                                    RQ_ADD(activity, "1000000000");
                                    CMToast.showCustomToast(getActivity(), "موجودی شما کافی نیست لطفا کیف پول خودرا شارژ کرده و مجدد تلاش کنید."+"\nسقف تراکنش شما در روز 100 میلیون تومان میباشد.", "Error", Toast.LENGTH_LONG);
                                    CMToast.showCustomToast(activity,"سقف تراکنش شما در روز 100 میلیون تومان میباشد.","Warning",Toast.LENGTH_LONG);
                                }
                            } else {
                                intent.putExtra("error", "خطایی در سرور به وجود آمده.");
                                activity.startActivity(intent);
                                dismiss();
                                // finishAffinity closes this activity and the ones below it in the
                                // task, so the result screen started just before is left on top.
                                activity.finishAffinity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without an HTTP response the button also stays disabled.
                        pay.setEnabled(false);
                        pay.setClickable(false);
                        CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // An empty default token still sends the header, so an unauthenticated user
                    // gets an HTTP error from the server and not a local failure.
                    headers.put("Authorization", "Bearer " + sh.getString("token", ""));
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Sends the fee-inclusive total as a JSON number, the same value shown in
                        // total_amount.
                        jsonObject.put("amount", totalWithFee);
                        jsonObject.put("code_melee", sh.getString("code_meli", ""));
                        // Aghsat.inState must parse as an integer; the server receives the next
                        // state, so "0" is sent as 1.
                        jsonObject.put("state", Integer.parseInt(Aghsat.inState) + 1);
                        jsonObject.put("tracking_code", "TRK-20250808-001(Example)");
                        jsonObject.put("unique_code", Aghsat.inUniCode);
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                }
            };
            // The request waits up to 100 seconds and is not resent: a resent payment could be
            // charged twice.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    100000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Request.queue supplies the queue that Volley dispatches on; callbacks run on the
            // main thread, which is why they can touch the views directly.
            RequestQueue queue = Request.queue(activity);
            queue.add(request);
        } else {
            pay.setEnabled(false);
            pay.setClickable(false);
            CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns the percentage part alone, without the base: 2 and 500000 give 10000.
     */
    private double FeeCal(double precent, double num) {
        return (precent / 100) * num;
    }

    /**
     * money arrives as a formatted string from the shortfall logic and is sent as a JSON string,
     * unlike the numeric amount in the payment request.
     */
    private void RQ_ADD(final Activity activity, String money) {
        boolean connection = Request.isInternetAvailable(activity);//check internet connection
        if (connection) {//if internet was connect
            final SharedPreferences sh = activity.getSharedPreferences("Account", Context.MODE_PRIVATE);//login user data
            StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://app-server.example/api/users/gateway/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject object = new JSONObject(myJSON);

                        // A reply without redirect_url throws JSONException, which is caught, so
                        // no browser opens. The user then still has the re-enabled pay button.
                        String url = object.getString("redirect_url");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(browserIntent);

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any HTTP error from the gateway request closes the flow the same way a
                    // failed payment does, whatever the message.
                    if (error.networkResponse != null) {
                        try {
                            int statusCode = error.networkResponse.statusCode;
                            String errorMessage = new String(error.networkResponse.data);
                            Log.d("transferPay", errorMessage);
                            pay.setEnabled(false);
                            pay.setClickable(false);
                            Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                            intent.putExtra("status", "error");
                            intent.putExtra("error", "خطایی در سرور به وجود آمده.");
                            activity.startActivity(intent);
                            dismiss();
                            // dismiss() is called before finishAffinity so the sheet is closed
                            // while its host activity still exists.
                            activity.finishAffinity();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        pay.setEnabled(false);
                        pay.setClickable(false);
                        CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Bearer " + sh.getString("token", ""));
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amount", money);
                        jsonObject.put("code_melee", sh.getString("code_meli", ""));
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                }
            };
            // Unlike the payment, this request uses Volley's default retry count, so a timed-out
            // gateway request may be sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    100000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = Request.queue(activity);
            queue.add(request);
        } else {
            pay.setEnabled(false);
            pay.setClickable(false);
            CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
        }
    }
}
