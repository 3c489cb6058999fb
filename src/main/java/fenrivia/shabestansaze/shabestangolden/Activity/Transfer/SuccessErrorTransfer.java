/*
 * Shows the result of a wallet transfer on one of two panels, chosen by the "status" extra.
 * "success" reveals the success panel with the "name" extra, and "error" reveals the error panel
 * with the "error" extra. Each panel's button opens Main and finishes this activity along with
 * those below it in the task.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.R;

public class SuccessErrorTransfer extends AppCompatActivity {

    TextView transferTextSuccess;
    Button btnBackHomeSuccess;
    ConstraintLayout success;

    TextView transferTextError;
    Button btnBackHomeError;
    ConstraintLayout error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_error_transfer);

        transferTextSuccess = findViewById(R.id.TXT_transfer_success);
        btnBackHomeSuccess = findViewById(R.id.BTN_transfer_success);
        success = findViewById(R.id.CON_transfer_success);

        transferTextError = findViewById(R.id.TXT_transfer_error);
        btnBackHomeError = findViewById(R.id.BTN_transfer_error);
        error = findViewById(R.id.CON_transfer_error);

        Intent intent = this.getIntent();
        // Matching ignores case, so "SUCCESS" also picks this branch. A status that matches
        // neither value skips both setVisibility calls and sets up no button.
        if (intent.getStringExtra("status").equalsIgnoreCase("success")){
            success.setVisibility(View.VISIBLE);

            // Holds the confirmation text built in TransferMain: the payee's full name, a newline,
            // then the amount line.
            transferTextSuccess.setText(intent.getStringExtra("name"));

            btnBackHomeSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Animation animScale = AnimationUtils.loadAnimation(SuccessErrorTransfer.this, R.anim.alpha);
                    animScale.setFillAfter(true);
                    btnBackHomeSuccess.startAnimation(animScale);

                    startActivity(new Intent(SuccessErrorTransfer.this, Main.class));
                    // finishAffinity removes this screen and the activities beneath it in the
                    // task. Pressing back from Main therefore cannot reach the transfer form or
                    // this result.
                    SuccessErrorTransfer.this.finishAffinity();
                }
            });

        }
        else if (intent.getStringExtra("status").equalsIgnoreCase("error")){
            error.setVisibility(View.VISIBLE);

            // This is a user-facing message TransferMain picked from the server's reply, not the
            // raw reply body.
            transferTextError.setText(intent.getStringExtra("error"));

            btnBackHomeError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Animation animScale = AnimationUtils.loadAnimation(SuccessErrorTransfer.this, R.anim.alpha);
                    animScale.setFillAfter(true);
                    btnBackHomeError.startAnimation(animScale);

                    startActivity(new Intent(SuccessErrorTransfer.this, Main.class));
                    SuccessErrorTransfer.this.finishAffinity();

                }
            });
        }
    }
}
