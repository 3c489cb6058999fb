package fenrivia.shabestansaze.shabestangolden;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helpers for talking to the server stand-in that ./app.sh starts. */
public class Server {
    private static final Random RANDOM = new Random();

    /** Runs the main looper, where Volley delivers, until the condition holds or 15 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            sleep(20);
        }
        return false;
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
    }

    /** A call to the stand-in: method, full https URL, JSON body or null, Bearer token or null. */
    public static String call(String method, String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** A new phone number and national code, unique to this run. */
    public static String[] newPerson() {
        return new String[]{"0912" + (1000000 + RANDOM.nextInt(9000000)), String.valueOf(1000000000L + RANDOM.nextInt(1000000000))};
    }

    /** The last SMS code that the stand-in sent to the phone number. */
    public static String smsCode(String phone) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("server.dir"), "sms", phone)), StandardCharsets.UTF_8).trim();
    }

    /** A new user signed up on the server only: {phone, national code, access token}. */
    public static String[] signUp() throws Exception {
        String[] person = newPerson();
        call("POST", "https://backend.example/api/users/register/", new JSONObject().put("phone_number", person[0]).put("code_melee", person[1]).toString(), null);
        String access = new JSONObject(call("POST", "https://backend.example/api/users/gettoken/",
                new JSONObject().put("phone_number", person[0]).put("code", smsCode(person[0])).toString(), null)).getString("access");
        return new String[]{person[0], person[1], access};
    }

    /** Forgets the user's access tokens (a test hook), so the next Bearer call answers 401. */
    public static void expireTokens(String code) throws Exception {
        call("POST", "https://app-backend.example/test/expire-tokens/", new JSONObject().put("code_melee", code).toString(), null);
    }

    /** Marks the user's latest gateway payment paid (a test hook), as the bank would. */
    public static void payGateway(String code) throws Exception {
        call("POST", "https://app.example/test/gateway/pay/", new JSONObject().put("code_melee", code).toString(), null);
    }

    /**
     * Signs a new user up through the server, and stores the account in "Account" as Register and
     * Request.RQ_GET_DETAIL_USER do. Returns the national code.
     */
    public static String logIn(Context context) throws Exception {
        String[] person = signUp();
        String access = person[2];
        JSONObject user = new JSONObject(call("GET", "https://app-backend.example/api/users/user/?code_melee=" + person[1], null, access));
        SharedPreferences.Editor account = context.getSharedPreferences("Account", Context.MODE_PRIVATE).edit();
        account.putBoolean("is_login", true).putString("token", access);
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            account.putString(key.equals("code_melee") ? "code_meli" : key, user.getString(key));
        }
        account.putString("profile", "https://app-backend.example" + user.getString("profile")).commit();
        return person[1];
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
