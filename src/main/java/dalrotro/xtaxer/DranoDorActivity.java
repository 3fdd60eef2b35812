package dalrotro.xtaxer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen: the map with the cars, the companies and the current order.
 */
public class DranoDorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dranodor);
    }
}
