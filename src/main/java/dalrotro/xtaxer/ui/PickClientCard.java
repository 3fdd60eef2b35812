/*
 * Lists the client cards saved for the brand id passed in EXTRA_BRAND_ID and returns the tapped
 * card's number to the caller under EXTRA_CARD with RESULT_OK. Leaving by either the back button
 * or the back key gives RESULT_CANCELED. The cards come from CTProfile.ClientCards, which this
 * screen only reads.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.ClientCard;
import com.dranodor.core.utils.Log;

import java.util.ArrayList;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.ClientCardsArrayAdapter;
import dalrotro.xtaxer.utils.ResourceManager;

public class PickClientCard extends Activity
{
    private final String TAG = PickClientCard.class.getSimpleName();
    /**
     * EXTRA_BRAND_ID is read from the starting intent, and EXTRA_CARD is set in the result intent.
     */
    public static final String
        EXTRA_BRAND_ID = "$brandid",
        EXTRA_CARD = "$clientcard";
    private ListView listClientCards;
    private ClientCardsArrayAdapter clientCardsAdapter;

    private void loadUI()
    {
        Drawable drawable = ResourceManager.loadDrawable("ic_arrow_back_color");
        if (drawable != null)
            ((ImageView) findViewById(R.id.btn_back)).setImageDrawable(drawable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pick_client_card);

        loadUI();

        // With no brand id extra, 0 is used as the key.
        long brandId = getIntent().getExtras().getLong(EXTRA_BRAND_ID, 0);

        listClientCards = findViewById(R.id.list_client_cards);

        ArrayList<ClientCard> clientCards = CTProfile.ClientCards.get(brandId);
        // A brand with no saved cards gets an empty list instead of a null adapter, so the screen
        // simply shows nothing.
        if (clientCards == null)
            clientCards = new ArrayList<>();

        clientCardsAdapter = new ClientCardsArrayAdapter(this, clientCards);
        listClientCards.setAdapter(clientCardsAdapter);
        listClientCards.setOnItemClickListener(clientCardClickListener);
    }

    @Override
    public void onBackPressed()
    {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    public void onDestroy()
    {
        super.onDestroy();
        finish();
    }

    /**
     * Back button click event handler
     * @param view view
     */
    public void click_btnBack(View view)
    {
        Log.d(TAG, "click_btnBack()");
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private AdapterView.OnItemClickListener clientCardClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
        {
            // The tapped card's Number becomes the only extra of the result intent, and the screen
            // closes at once.
            ClientCard card = clientCardsAdapter.getItem(index);
            Intent data = new Intent();
            data.putExtra(EXTRA_CARD, card.Number);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };
}
