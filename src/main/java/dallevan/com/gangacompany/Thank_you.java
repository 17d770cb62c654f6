/*
 * Shown after an order is placed; its one button starts HomeActivity and finishes this screen, so
 * back does not return here.
 */
package dallevan.com.gangacompany;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown once an order is placed; leads back to HomeActivity.
 */
public class Thank_you extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_thank_you);

        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Thank_you.this, HomeActivity.class));
                finish();
            }
        });
    }
}
