/*
 * Lets the user pick a payment method for one company and hands the choice back to the calling
 * activity as a result. onCreate reads the company id from the launching intent, applies optional
 * themed drawables and colors, fills a collapsible list of that company's client cards, and hides
 * the bank buttons the company does not support. The choice handlers set RESULT_OK with
 * EXTRA_METHOD (plus EXTRA_CLIENT_CARD for a client card) and finish. The bank-card handler does
 * this only when the profile has bank cards. Both back paths set RESULT_CANCELED. The
 * isClientListOpened flag is shared between the client-cards toggle and refreshListVisibility.
 */
package dalrotro.xtaxer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.core.companies.Company;
import com.dranodor.core.companies.CompanyManager;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.ClientCard;
import com.dranodor.core.utils.DranoDorPaymentType;
import com.dranodor.core.utils.Log;

import java.util.List;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.tp.ui.ClientCardsArrayAdapter;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

public class PaymentPreSelectionActivity extends Activity
{
	/**
	 * Tag passed to Log.d in every click handler.
	 */
	private final String TAG = PaymentPreSelectionActivity.class.getSimpleName();
	
	
	
	/**
	 * EXTRA_COMPANY_ID is read from the incoming intent, while EXTRA_METHOD and EXTRA_CLIENT_CARD
	 * are keys written into the result intent.
	 */
	public static final String EXTRA_COMPANY_ID = "$companyId";
	public static final String EXTRA_METHOD = "$paymethod";
	public static final String EXTRA_CLIENT_CARD = "$clientcard";
	
	private ListView listClientCards;
	private ImageView icClientArrow;
	private ClientCardsArrayAdapter clientCardsAdapter;
	
	/**
	 * Stays 0 when the launching extras lack EXTRA_COMPANY_ID, and is narrowed to int for
	 * CompanyManager lookups.
	 */
	private long companyId;
	/**
	 * False means the client-card list is collapsed; only click_btnClientCards flips it, and only
	 * when the company has client cards.
	 */
	private boolean isClientListOpened = false;
	
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context so resources resolve under the locale chosen by LocaleManager
		// before any view is inflated.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
	
	/**
	 * Every themed drawable and color is optional: when ResourceManager returns null, the layout's
	 * default stays. Uses findViewById, so it must run after setContentView.
	 */
	private void loadUI()
	{
		////////////////////////////////////////////////////// BACK BUTTON ///////////////////////////////////////////////////////
		final Drawable icBack = ResourceManager.loadDrawable("ic_arrow_back_color");
		if (icBack != null)
			((ImageView) findViewById(R.id.btn_back)).setImageDrawable(icBack);

		////////////////////////////////////////////////////// CASH PAYMENT BUTTON ///////////////////////////////////////////////////////
		final Drawable icCash = ResourceManager.loadDrawable("ic_cash");
		if (icCash != null)
			((ImageView) findViewById(R.id.ic_cash)).setImageDrawable(icCash);

		////////////////////////////////////////////////////// BANK CARDS LPB BUTTON ///////////////////////////////////////////////////////
		final Drawable ic_lpb = ResourceManager.loadDrawable("ic_credit_lpb");
		if (ic_lpb != null)
			((ImageView) findViewById(R.id.ic_credit_lpb)).setImageDrawable(ic_lpb);

		////////////////////////////////////////////////////// BANK CARDS ALFA BUTTON ///////////////////////////////////////////////////////
		final Drawable ic_alfa = ResourceManager.loadDrawable("ic_credit_alfa");
		if (ic_alfa != null)
			((ImageView) findViewById(R.id.ic_credit_alfa)).setImageDrawable(ic_alfa);

		////////////////////////////////////////////////////// CLIENT CARDS BUTTON ///////////////////////////////////////////////////////
		final Drawable icClient = ResourceManager.loadDrawable("ic_client");
		if (icClient != null)
			((ImageView) findViewById(R.id.ic_client)).setImageDrawable(icClient);

		////////////////////////////////////////////////////// CASH ARROW ///////////////////////////////////////////////////////
		final Drawable icNext = ResourceManager.loadDrawable("ic_arrow_next");
		// One arrow drawable is shared by all four rows; the client arrow is later replaced by
		// refreshListVisibility according to the list state.
		if (icNext != null)
			((ImageView) findViewById(R.id.ic_cash_arrow)).setImageDrawable(icNext);

		////////////////////////////////////////////////////// BANK ARROW ///////////////////////////////////////////////////////
		if (icNext != null)
			((ImageView) findViewById(R.id.ic_bank_arrow)).setImageDrawable(icNext);

		////////////////////////////////////////////////////// ALFABANK ARROW ///////////////////////////////////////////////////////
		if (icNext != null)
			((ImageView) findViewById(R.id.ic_alfabank_arrow)).setImageDrawable(icNext);

		////////////////////////////////////////////////////// CLIENT ARROW ///////////////////////////////////////////////////////
		if (icNext != null)
			((ImageView) findViewById(R.id.ic_client_arrow)).setImageDrawable(icNext);

		////////////////////////////////////////////////////// STYLE ///////////////////////////////////////////////////////
		final String color_primary = ResourceManager.getColor("color_primary");
		// Color strings must be in a format Color.parseColor accepts, or it throws.
		// setStatusBarColor only exists from API 21, so older devices tint just the top bar.
		if (color_primary != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				getWindow().setStatusBarColor(Color.parseColor(color_primary));
			
			findViewById(R.id.layout_top_bar).setBackgroundColor(Color.parseColor(color_primary));
		}

		final String color_accent_light = ResourceManager.getColor("color_accent_light");
		if (color_accent_light != null)
			((TextView) findViewById(R.id.txt_title_top_bar)).setTextColor(Color.parseColor(color_accent_light));

		final String color_accent = ResourceManager.getColor("color_accent");
		if (color_accent != null)
			((TextView) findViewById(R.id.txt_cash)).setTextColor(Color.parseColor(color_accent));
		if (color_accent != null)
			((TextView) findViewById(R.id.txt_credit_lpb)).setTextColor(Color.parseColor(color_accent));
		if (color_accent != null)
			((TextView) findViewById(R.id.txt_credit_alfa)).setTextColor(Color.parseColor(color_accent));
		if (color_accent != null)
			((TextView) findViewById(R.id.txt_client)).setTextColor(Color.parseColor(color_accent));
		
		// The info label takes the "color_neutral" key, and the content background takes
		// "color_neutral_light".
		final String color_text_info = ResourceManager.getColor("color_neutral");
		if (color_text_info != null)
			((TextView) findViewById(R.id.label_info)).setTextColor(Color.parseColor(color_text_info));

		final String color_bg = ResourceManager.getColor("color_neutral_light");
		if (color_bg != null)
			findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor(color_bg));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_pre_selection);
		
		loadUI();
		
		// Assumes the activity was launched with an extras bundle; a bundle without the company id
		// key yields 0.
		companyId = getIntent().getExtras().getLong(EXTRA_COMPANY_ID, 0);
		
		listClientCards = (ListView) findViewById(R.id.list_client_cards);
		
		// When null, no adapter or click listener is attached and the list stays empty; the toggle
		// is separately guarded by hasClientCardsForCompany.
		final List<ClientCard> clientCards = CTProfile.ClientCards.get(companyId);
		if (clientCards != null)
		{
			clientCardsAdapter = new ClientCardsArrayAdapter(this, clientCards);
			listClientCards.setAdapter(clientCardsAdapter);
			listClientCards.setOnItemClickListener(clientCardClickListener);
		}
		
		// Must be assigned before refreshListVisibility runs below.
		icClientArrow = (ImageView) findViewById(R.id.ic_client_arrow);
		
		// Hide non-supported payment buttons
		final Company company = CompanyManager.getById((int) companyId);
		// An unknown company hides both bank rows. For example, id 0 with no matching company
		// leaves only the cash and client-card options.
		if (company == null || !company.hasLpbPaymentSupport())
		{
			findViewById(R.id.btn_bank_cards).setVisibility(View.GONE);
			findViewById(R.id.spacer_bank_cards).setVisibility(View.GONE);
		}
		if (company == null || !company.hasAlfaBankPaymentSupport())
		{
			findViewById(R.id.btn_alfabank_cards).setVisibility(View.GONE);
			findViewById(R.id.spacer_alfabank_cards).setVisibility(View.GONE);
		}
		
		// Applies the initial collapsed state, showing the list as GONE with the "next" arrow.
		refreshListVisibility();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Cancellation tells the caller that no method was chosen.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		finish();
	}
	
	/**
	 * Top-bar back button; it reports cancellation like the system back key.
	 */
	public void click_btnBack(View v)
	{
		Log.d(TAG, "click_btnBack()");
		
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Expanded shows the list with a down arrow, collapsed hides it with a next arrow. A themed
	 * drawable is preferred, and the bundled ic_down or ic_next is the fallback.
	 */
	private void refreshListVisibility()
	{
		if (isClientListOpened)
		{
			listClientCards.setVisibility(View.VISIBLE);
			
			Drawable icDownArrow = ResourceManager.loadDrawable("ic_arrow_down");
			if (icDownArrow != null)
				icClientArrow.setImageDrawable(icDownArrow);
			else
				icClientArrow.setImageResource(R.drawable.ic_down);
		}
		else
		{
			listClientCards.setVisibility(View.GONE);
			
			Drawable icNextArrow = ResourceManager.loadDrawable("ic_arrow_next");
			if (icNextArrow != null)
				icClientArrow.setImageDrawable(icNextArrow);
			else
				icClientArrow.setImageResource(R.drawable.ic_next);
		}
	}
	
	/**
	 * LPB is returned only when the profile holds bank cards; otherwise an error dialog opens and
	 * this screen stays open for another choice.
	 */
	public void click_btnBankCards(View v)
	{
		Log.d(TAG, "click_btnBankCards()");
		
		if (CTProfile.hasBankCards())
		{
			Intent result = new Intent();
			result.putExtra(EXTRA_METHOD, DranoDorPaymentType.LPB);
			
			setResult(RESULT_OK, result);
			finish();
		}
		else
			showErrorDialog("", getString(R.string.msg_no_bank_cards));
	}
	
	/**
	 * Unlike LPB, no card check is made, so Alfa-Bank is returned immediately.
	 */
	public void click_btnAlfaBankCards(View v)
	{
		Log.d(TAG, "click_btnAlfaBankCards()");
		
		Intent result = new Intent();
		result.putExtra(EXTRA_METHOD, DranoDorPaymentType.ALFABANK);
		
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * With cards present, each tap flips the state: false becomes true and shows the list, and the
	 * next tap hides it again. Without cards, an error dialog opens instead.
	 */
	public void click_btnClientCards(View v)
	{
		Log.d(TAG, "click_btnClientCards()");
		
		if (CTProfile.hasClientCardsForCompany(companyId))
		{
			isClientListOpened = !isClientListOpened;
			refreshListVisibility();
		}
		else
			showErrorDialog("", getString(R.string.msg_no_client_cards));
	}
	
	/**
	 * Cash has no precondition and always returns RESULT_OK.
	 */
	public void click_btnCashPayment(View v)
	{
		Log.d(TAG, "click_btnCashPayment()");
		
		Intent result = new Intent();
		result.putExtra(EXTRA_METHOD, DranoDorPaymentType.CASH);
		
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * Attached only when the company's card list was non-null, so clientCardsAdapter is set here.
	 * The tapped position maps to that adapter's item, whose Number is returned as
	 * EXTRA_CLIENT_CARD together with the CLIENT_CARD type.
	 */
	private AdapterView.OnItemClickListener clientCardClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> aView, View v, int position, long id)
		{
			ClientCard clientCard = clientCardsAdapter.getItem(position);
			
			Intent result = new Intent();
			result.putExtra(EXTRA_METHOD, DranoDorPaymentType.CLIENT_CARD);
			result.putExtra(EXTRA_CLIENT_CARD, clientCard.Number);
			
			setResult(RESULT_OK, result);
			finish();
		}
	};
	
	/**
	 * Only the message is forwarded, under ErrorDialogActivity.EXTRA_INFO, and the title argument
	 * is not used. The dialog opens on top while this activity stays alive, so the user returns to
	 * the same choices.
	 */
	private void showErrorDialog(String title, String message)
	{
		Intent intent = new Intent(this, ErrorDialogActivity.class);
		Bundle extras = new Bundle();
		extras.putString(ErrorDialogActivity.EXTRA_INFO, message);
		
		intent.putExtras(extras);
		startActivity(intent);
	}
}
