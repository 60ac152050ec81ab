/*
 * Drives a multi-page license wizard activity whose pages are built in code and stacked in a
 * ViewFlipper, with Previous and Next buttons below them. onCreate decides the page set from the
 * device accounts whose names contain "@": with none, page 1 leads to an add-account page;
 * otherwise it leads to a choice page, an account picker and a finish page. OnNext and OnPrevious
 * branch on the id of the page now shown. The email-change path goes through login, a credentials
 * dialog, then ConnectionThread, which calls connect and readIt off the UI thread and turns the
 * server's short reply code into a page flip or a toast.
 */
package com.solroren.protection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Wizard extends Activity 
{
	/**
	 * Page ids double as the flipper's state: OnNext and OnPrevious read the current child's id to
	 * know which page is shown, so each page view must carry one of these and no two may match.
	 */
	private static final int ID_VIEW_CONTAINER = 1;
	private static final int ID_PAGE1 = 10;
	private static final int ID_PAGE2 = 11;
	private static final int ID_PAGE3 = 12;
	private static final int ID_PAGE4 = 13;
	private static final int ID_PAGE5 = 14;
	private static final int ID_BTN_PREV = 2;
	private static final int ID_BTN_NEXT = 3;
	
	/**
	 * Radio and group ids are looked up again with findViewById when Next is pressed, so they must
	 * stay distinct from each other and from the page and button ids.
	 */
	private static final int ID_RADIO_GRP1 = 0xDA;
	private static final int ID_RADIO_BUY = 0x71;
	private static final int ID_RADIO_ERR = 0x72;
	private static final int ID_RADIO_TRY = 0x73;
	
	private static final int ID_RADIO_GRP3 = 0xDB;
	private static final int ID_RADIO_CHNG = 0x74;
	private static final int ID_RADIO_ADD = 0x75;
	
	private static final int ID_SPINNER = 0x19A;
	
	private static final int ID_EDIT_PASS = 0x136;
	private static final int ID_EDIT_EMAIL = 0x140;
	
	private static final String STR_PAGE1_INTRO = "The application couldn't detect a valid license on this device.\r\nIn order to proceed, you may:";
	private static final String STR_PAGE1_RB_BUY = "Buy a license from Northfen website";
	private static final String STR_PAGE1_RB_ERR = "Already have a license from Northfen website";
	private static final String STR_PAGE1_RB_TRY = "Buy later and continue with limited features";
	
	private static final String STR_PAGE2_INTRO = "There are no accounts registered on device.\r\nPlease add the license email account entered during your purchase from Northfen website";
	
	private static final String STR_PAGE3_INTRO = "Application couldn't find a match between license email and the accounts currently available on device.\r\nIn order to activate your purchased license, you may:";
	private static final String STR_PAGE3_RB_CHG = "Change Northfen license email (affects all purchases from Northfen website!)";
	private static final String STR_PAGE3_RB_ADD = "Add Northfen license email to the current device accounts";
	
	private static final String STR_PAGE5_INTRO = "License Email has been updated successfully.\r\n\r\nNOTE: All your purchases through Northfen website are now linked to the new license email.";
	
	private static final String STR_BTN_PREV = "Previous";
	private static final String STR_BTN_NEXT = "Next";
	private static final String STR_BTN_FINISH = "Finish";
	private static final String STR_BTN_CLOSE = "Close";
	private static final String STR_BTN_GO = "Go";
	
	private static final String STR_PAGE4_INTRO = "Select a new license email";
	
	private static final String STR_DLG_TITLE = "Northfen login";
	private static final String STR_DLG_MESSAGE = "Login to your Northfen account";
	
	private static final String STR_EDIT_PASS = "Password";
	private static final String STR_EDIT_EMAIL = "Email";
	private static final String STR_PROGRESS_TEXT = "Contacting server...";
	private static final String STR_TOAST_LOGIN = "Invalid login information!";
	
	private static final String STR_SRV_CONN_ERR = "Unable to communicate with Northfen server.";
	/**
	 * Reply codes compared with the trimmed server reply in onPostExecute; any other text,
	 * including STR_SRV_CONN_ERR, ends in the unknown-error toast.
	 */
	private static final String STR_SRV_SUCCESS = "SUCCESS";
	private static final String STR_SRV_ERR_LOGIN = "ERR_LOGIN";
	private static final String STR_SRV_ERR_RESET_LICENSE = "ERR_RESET";
	
	private static final String STR_TOAST_ERR_LOGIN = "Incorrect login information!";
	private static final String STR_TOAST_ERR_RESET = "Failed to change license email! Please try again.";
	private static final String STR_TOAST_ERR_UNKNOWN = "Failed to change license email! Please try again.";
	
	/**
	 * Filled by String.format with the host, then the typed email, password and selected account,
	 * each passed through Uri.encode.
	 */
	private static final String STR_LCS_URL = "http://%s/checkout/reset_license.php?username=%s&password=%s&license=%s";
	
	/**
	 * Created lazily in the login dialog's click handler, then reused for later attempts;
	 * ConnectionThread.onPostExecute dismisses it.
	 */
	public static ProgressDialog mProgressDlg = null;
	
	/**
	 * At most this many chars of the reply are read, which covers the longest reply code handled,
	 * "SUCCESS" at 7 chars.
	 */
	private static final int MAX_SRV_RESPONSE_SIZE = 10;
	
	public static final int REQUEST_CODE = 1112;
	
	/**
	 * Intent extra key read in onCreate; its value is the address opened when the buy option is
	 * chosen on page 1.
	 */
	public static final String KEY_APP_URL = "STR_APP_URL_KEY";
	
	/**
	 * Static, so the address set by the most recent onCreate is the one the buy option opens.
	 */
	private static String mAppUrl = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState); 
        
        mAppUrl = getIntent().getStringExtra(KEY_APP_URL);
        
        AccountManager am = AccountManager.get(this);
    	Account[] accounts = am.getAccountsByType(null);
    	
    	ArrayList<String> strAccounts = new ArrayList<String>(accounts.length);
    	int nValid = 0;
    	for (int i = 0; i < accounts.length; i++)
    	{
    		if (accounts[i].name.contains("@"))
    		{
    			strAccounts.add(accounts[i].name);
    			nValid++;
    		}
    	}
    	
    	strAccounts.trimToSize();
    	
        // Shared by every page added to the flipper so each fills the container.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        LinearLayout wizard = new LinearLayout(this);
        wizard.setOrientation(LinearLayout.VERTICAL);

        // Create page container
        LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        																	  0,
        																	  1.0f);
        // Zero height plus weight 1 lets the page container take all vertical space the footer
        // leaves over.
        lpContainer.setMargins(20, 20, 20, 20);
        ViewFlipper pageContainer = new ViewFlipper(this);
        pageContainer.setId(ID_VIEW_CONTAINER);
        pageContainer.setLayoutParams(lpContainer);
        
        // Create Footer
        LinearLayout.LayoutParams lpFooter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout footer = new LinearLayout(this);
        footer.setLayoutParams(lpFooter);
        footer.setPadding(15, 10, 15, 10);
        
        // Create footer buttons
        LinearLayout.LayoutParams lpBtns = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lpBtns.setMargins(5, 0, 5, 0);
        // Both buttons share a zero-width, weight-1 layout, so each takes half the footer.
        final Button btnPrev = new Button(this);
        btnPrev.setLayoutParams(lpBtns);
        btnPrev.setId(ID_BTN_PREV);
        btnPrev.setText(STR_BTN_PREV);
        final Button btnNext = new Button(this);
        btnNext.setLayoutParams(lpBtns);
        btnNext.setId(ID_BTN_NEXT);
        // Starts as "Go" because the buy option is checked by default on page 1; the radio
        // listener set in CreateFirstPage only updates the label on later changes.
        btnNext.setText(STR_BTN_GO);
        footer.addView(btnPrev);
        footer.addView(btnNext);
        
        wizard.addView(pageContainer);
        wizard.addView(footer);
        setContentView(wizard);
        
        btnNext.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				OnNext(v);
			}
		});
        
        btnPrev.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				OnPrevious(v);
			}
		});
        
        // Disabled on page 1, which has nothing before it; the page 1 branch of OnNext enables it.
        btnPrev.setEnabled(false);
        
        // Indexes fix the page order: 0 is page 1, 1 is the add-account or choice page, 2 the
        // account picker, 3 the finish page, so showNext from page 1 always lands on index 1.
        pageContainer.addView(CreateFirstPage(ID_PAGE1), 0, lp);
        if (nValid == 0)
        {
        	pageContainer.addView(CreateNoAccountsPage(ID_PAGE2), 1, lp);
        }
        else
        {
        	pageContainer.addView(CreateHasAccountsPage(ID_PAGE3), 1, lp);
        	pageContainer.addView(CreateLicenseResetPage(ID_PAGE4, strAccounts), 2, lp);
        	pageContainer.addView(CreateFinishPage(ID_PAGE5), 3, lp);
        }
	}
	
	/**
	 * Steps the flipper back one page, first disabling Previous when leaving a page whose
	 * predecessor is page 1.
	 */
	private void OnPrevious(View v)
	{
		ViewFlipper vf = (ViewFlipper)findViewById(ID_VIEW_CONTAINER);
		int curPage = vf.getCurrentView().getId();
		
		// Pages 2 and 3 sit at index 1, so going back reaches page 1 and Previous must turn off;
		// from page 4 it stays on because page 3 is still before it.
		switch (curPage)
		{
			case ID_PAGE2:
			{
				v.setEnabled(false);
			}
			break;
			
			case ID_PAGE3:
			{
				v.setEnabled(false);
			}
			break;
			
			default:
			break;
		}
		
		vf.showPrevious();
	}
	
	/**
	 * Acts on the page now shown and, on page 1 and page 3, on its checked radio button; it may
	 * call itself once when the account picker has a single entry.
	 */
	private void OnNext(View v)
	{
		ViewFlipper vf = (ViewFlipper)findViewById(ID_VIEW_CONTAINER);
		int curPage = vf.getCurrentView().getId();
		
		switch (curPage)
		{
			case ID_PAGE1:
			{
				RadioGroup rd = (RadioGroup)findViewById(ID_RADIO_GRP1);
				int rdBtn = rd.getCheckedRadioButtonId();
				
				switch (rdBtn)
				{
					case ID_RADIO_BUY:
					{
						// Opens the buy address in a browser, then falls through into the
						// try-later branch so the wizard also closes.
						Uri webpage = Uri.parse(mAppUrl);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
						startActivity(webIntent);
					}
					// @ fall through
					case ID_RADIO_TRY:
					{
						finish();
					}
					break;
					
					case ID_RADIO_ERR:
					{
						// Shows index 1, then turns Previous on so the user can return to page 1;
						// the fall-through into the empty default does nothing.
						vf.showNext();
						
						Button btnPrev = (Button)findViewById(ID_BTN_PREV);
						btnPrev.setEnabled(true);
					}
					// @ fall through
					default:
					{
						
					}
				}
			}
			break;
			
			case ID_PAGE2:
			{
				// Starts the system add-account flow and closes the wizard right away with
				// RESULT_OK, without waiting for the account to be added.
				addNewAccount();
				setResult(RESULT_OK);
				finish();
			}
			break;
			
			case ID_PAGE3:
			{
				RadioGroup rd = (RadioGroup)findViewById(ID_RADIO_GRP3);
				int rdBtn = rd.getCheckedRadioButtonId();
				
				switch (rdBtn)
				{
					case ID_RADIO_ADD:
					{
						addNewAccount();
						setResult(RESULT_OK);
						finish();
					}
					break;
					
					// Moves to the account picker; with only one account there is nothing to
					// choose, so the recursive call sees page 4 and opens the login dialog for
					// that account at once.
					case ID_RADIO_CHNG:
					{
						vf.showNext();
						
						Spinner sp = (Spinner)findViewById(ID_SPINNER);
						if (sp.getCount() == 1)
						{
							OnNext(v);
						}
					}
					break;
					
					default:
					break;
				}
			}
			break;
			
			case ID_PAGE4:
			{
				// The picker's selected account becomes the license value sent to the server.
				Spinner sp = (Spinner)findViewById(ID_SPINNER);
				login((String)sp.getSelectedItem());
			}
			break;
			
			// Reached only after a SUCCESS reply, since onPostExecute performs the flip from page
			// 4.
			case ID_PAGE5:
			{
				setResult(RESULT_OK);
				finish();
			}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Asks for a new account of type "com.google"; passing the activity lets AccountManager launch
	 * its own add-account screens, and the empty callback ignores the outcome.
	 */
	private void addNewAccount()
    {
    	AccountManager am = AccountManager.get(this);
    	am.addAccount("com.google", null, null, null, this,
    				  new AccountManagerCallback<Bundle>() {
    														@Override
														   	public void run(AccountManagerFuture<Bundle> future) 
														    {
												    		}
														},
									null);		    															   
    }
	
	/**
	 * Builds the login dialog; the selected account rides along as the email field's tag so the
	 * click handler can read it back from the dialog's views.
	 */
	private void login(String licenseEmail)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setPositiveButton(android.R.string.ok, null);
    	builder.setNegativeButton(android.R.string.cancel, null);
    	
    	builder.setTitle(STR_DLG_TITLE);
    	builder.setMessage(STR_DLG_MESSAGE);
    	builder.setIcon(android.R.drawable.ic_dialog_info);
    	
    	LinearLayout layout = new LinearLayout(this);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
    																 LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.setMargins(20, 10, 20, 10);
    	
    	EditText email = new EditText(this);
    	email.setId(ID_EDIT_EMAIL);
    	email.setHint(STR_EDIT_EMAIL);
    	email.setTag(licenseEmail);
    	
    	EditText pass = new EditText(this);
    	pass.setTransformationMethod(new PasswordTransformationMethod());
    	pass.setId(ID_EDIT_PASS);
    	pass.setHint(STR_EDIT_PASS);
    	
    	layout.addView(email);
    	layout.addView(pass);
    	
    	email.setLayoutParams(lp);
    	pass.setLayoutParams(lp);
    	
    	builder.setView(layout);
    	
    	// The positive button is given a null listener above and replaced in onShow, because the
    	// button only exists once the dialog is shown, and this way a failed check leaves the
    	// dialog open.
    	final AlertDialog dlg = builder.create();
    		
    	dlg.setOnShowListener(new DialogInterface.OnShowListener() 
        {
    		@Override
    	    public void onShow(DialogInterface dialog) 
    	    {
    	        Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
    	        b.setOnClickListener(new View.OnClickListener() 
    	        {
    	        	@Override
    	            public void onClick(View view) 
    	            {
    	        		EditText pass = (EditText)dlg.findViewById(ID_EDIT_PASS);
    	            	String strPass = pass.getText().toString();
    	            	
    	            	EditText email = (EditText)dlg.findViewById(ID_EDIT_EMAIL);
    	            	String strLicense = (String)email.getTag();
    	            	
    	            	String strEmail = email.getText().toString();
    	            	
    	            	// Both checks must pass: an email matching the pattern and a non-empty
    	            	// password; otherwise only a toast is shown and the dialog stays up.
    	            	if (isValidEmail(strEmail) && (!strPass.equals("")))
    	            	{
    	            		if (mProgressDlg == null)
    	            		{
    	            			mProgressDlg = new ProgressDialog(Wizard.this);
    	            		}
    	            		
    	            		mProgressDlg.setMessage(STR_PROGRESS_TEXT);
    	            		mProgressDlg.setIndeterminate(true);
    	            		mProgressDlg.setCancelable(false);
    	            		mProgressDlg.show();
    	            		
    	            		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	            		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	            		
    	            		// The request is started and the login dialog closed only when an
    	            		// active network reports connected.
    	            		if (networkInfo != null && networkInfo.isConnected()) 
    	            		{
    	            			// Query values are encoded so that special characters keep their meaning
    	            			String strUrl = String.format(STR_LCS_URL, PFLicenseChecker.host(), Uri.encode(strEmail), Uri.encode(strPass), Uri.encode(strLicense));
    	            			new ConnectionThread().execute(strUrl);
    	            			dlg.dismiss();
    	            		}
    	            	}
    	            	else
    	            	{
    	            		Toast t = Toast.makeText(getApplicationContext(), STR_TOAST_LOGIN, Toast.LENGTH_SHORT);
    	            		t.show();
    	            	}
    	            }
    	       });
    	    }
    	});
    	
    	dlg.show();
    }
	
	public static final boolean isValidEmail(CharSequence target) 
    {
		if (target == null)
		{
			return false;
		}
		else
		{
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
		
	}
 
	/**
	 * Page 4: a label and a spinner listing the accounts collected in onCreate, in the order
	 * AccountManager returned them.
	 */
	private View CreateLicenseResetPage(int id, ArrayList<String> accounts)
	{
		LinearLayout.LayoutParams lpPage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout page = new LinearLayout(this);
		page.setLayoutParams(lpPage);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setId(id);
		
		LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpContainer.setMargins(0, 0, 0, 5);
		
		TextView txtAccount = new TextView(this);
		txtAccount.setLayoutParams(lpContainer);
		txtAccount.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		txtAccount.setText(STR_PAGE4_INTRO);
		
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accounts);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner candidates = new Spinner(this);
		candidates.setAdapter(ad);
		candidates.setId(ID_SPINNER);
		
		page.addView(txtAccount);
		page.addView(candidates);
		
		return page;
	}
	
	private View CreateHasAccountsPage(int id)
	{
		LinearLayout.LayoutParams lpPage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout page3 = new LinearLayout(this);
		page3.setLayoutParams(lpPage);
		page3.setOrientation(LinearLayout.VERTICAL);
		page3.setId(id);
		
		LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpContainer.setMargins(0, 0, 0, 15);
		
		TextView txtIntro3 = new TextView(this);
		txtIntro3.setLayoutParams(lpContainer);
		txtIntro3.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		txtIntro3.setText(STR_PAGE3_INTRO);
		
		final RadioButton rdChng = new RadioButton(this);
		final RadioButton rdAdd = new RadioButton(this);
		
		rdChng.setId(ID_RADIO_CHNG);
		rdAdd.setId(ID_RADIO_ADD);
		// The add option is checked by default and added first, so pressing Next on page 3 without
		// a change runs the add-account flow.
		rdAdd.setChecked(true);
		
		rdChng.setText(STR_PAGE3_RB_CHG);
		rdChng.setTextSize(16);
		rdAdd.setText(STR_PAGE3_RB_ADD);
		rdAdd.setTextSize(16);
		
		RadioGroup rdGroup3 = new RadioGroup(this);
		rdGroup3.setLayoutParams(lpContainer);
		rdGroup3.setId(ID_RADIO_GRP3);
		rdGroup3.addView(rdAdd);
		rdGroup3.addView(rdChng);
		
		page3.addView(txtIntro3);
		page3.addView(rdGroup3);
		
		return page3;
	}
	
	/**
	 * Page 2 holds only a message; its Next action is handled in OnNext.
	 */
	private View CreateNoAccountsPage(int id)
	{
		LinearLayout.LayoutParams lpPage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout page2 = new LinearLayout(this);
		page2.setLayoutParams(lpPage);
		page2.setOrientation(LinearLayout.VERTICAL);
		page2.setId(id);
		
		TextView txtIntro2 = new TextView(this);
		txtIntro2.setText(STR_PAGE2_INTRO);
		txtIntro2.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		
		page2.addView(txtIntro2);
		
		return page2;
	}
	
	/**
	 * Final page, shown by onPostExecute after a SUCCESS reply; Next there closes with RESULT_OK.
	 */
	private View CreateFinishPage(int id)
	{
		LinearLayout.LayoutParams lpPage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout page = new LinearLayout(this);
		page.setLayoutParams(lpPage);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setId(id);
		
		LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpContainer.setMargins(0, 0, 0, 15);
		
		TextView txtIntro = new TextView(this);
		txtIntro.setLayoutParams(lpContainer);
		txtIntro.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		txtIntro.setText(STR_PAGE5_INTRO);
		
		page.addView(txtIntro);
		
		return page;
	}
	
	/**
	 * Page 1: three radio options whose checked id selects the branch taken in OnNext.
	 */
	private View CreateFirstPage(int id)
	{
		LinearLayout.LayoutParams lpPage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout page1 = new LinearLayout(this);
		page1.setLayoutParams(lpPage);
		page1.setOrientation(LinearLayout.VERTICAL);
		page1.setId(id);
		
		LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpContainer.setMargins(0, 0, 0, 15);
		
		TextView txtIntro1 = new TextView(this);
		txtIntro1.setLayoutParams(lpContainer);
		txtIntro1.setText(STR_PAGE1_INTRO);
		txtIntro1.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		
		final RadioButton rdBuy = new RadioButton(this);
		rdBuy.setTextSize(16);
		
		final RadioButton rdErr = new RadioButton(this);
		rdErr.setTextSize(16);
		
		final RadioButton rdTry = new RadioButton(this);
		rdTry.setTextSize(16);
		
		rdBuy.setId(ID_RADIO_BUY);
		rdErr.setId(ID_RADIO_ERR);
		rdTry.setId(ID_RADIO_TRY);
		
		rdBuy.setText(STR_PAGE1_RB_BUY);
		rdErr.setText(STR_PAGE1_RB_ERR);
		rdTry.setText(STR_PAGE1_RB_TRY);
		
		rdBuy.setChecked(true);
		
		RadioGroup rdGroup1 = new RadioGroup(this);
		rdGroup1.setLayoutParams(lpContainer);
		rdGroup1.setId(ID_RADIO_GRP1);
		rdGroup1.addView(rdBuy);
		rdGroup1.addView(rdErr);
		rdGroup1.addView(rdTry);
		
		page1.addView(txtIntro1);
		page1.addView(rdGroup1);
		
		// Keeps the Next label in step with the checked option: buy shows "Go", have-license shows
		// "Next", try-later shows "Close".
		rdGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				Button btnNext = (Button)findViewById(ID_BTN_NEXT);
				
				switch (checkedId)
				{
					case ID_RADIO_BUY:
					{
						btnNext.setText(STR_BTN_GO);
					}
					break;
					
					case ID_RADIO_ERR:
					{
						btnNext.setText(STR_BTN_NEXT);
					}
					break;
					
					case ID_RADIO_TRY:
					{
						btnNext.setText(STR_BTN_CLOSE);
					}
					break;
					
					default:
					break;
				}
			}
        });
		
		return page1;
	}
	
	/**
	 * Runs a blocking GET and returns the trimmed first chars of the body; the stream is closed in
	 * finally, and an IOException still reaches the caller.
	 */
	static String connect(String myurl) throws IOException 
    {
        InputStream is = null;
        int len = MAX_SRV_RESPONSE_SIZE;
        
        String contentAsString;
         
        try 
        {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits up to 15 seconds to connect and 10 seconds for data.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            is = conn.getInputStream();

            contentAsString = readIt(is, len);
            // trim also drops the '\0' chars readIt leaves unfilled: a "SUCCESS" reply read into a
            // 10-char buffer ends with three of them, and trimming yields exactly "SUCCESS".
            contentAsString = contentAsString.trim();
        } 
        finally 
        {
            if (is != null) 
            {
                is.close();
            } 
        }
        
        return contentAsString;
    }
	
	/**
	 * Decodes the stream as UTF-8 with a single read into a buffer of len chars and returns the
	 * whole buffer as a String.
	 */
	public static String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException 
	{
	    Reader reader = null;
	    reader = new InputStreamReader(stream, "UTF-8");
	    // The String is built from the whole buffer, so chars past what read filled stay '\0' and
	    // the result is always len chars long.
	    char[] buffer = new char[len];
	    reader.read(buffer);
	    return new String(buffer);
	}
	
	// Uses AsyncTask subclass to run HTTP GET in background thread.
    private class ConnectionThread extends AsyncTask<String, Integer, String> 
    {
        /**
         * Runs connect on a background thread; an IOException becomes STR_SRV_CONN_ERR, which no
         * branch of onPostExecute matches, so it ends in the unknown-error toast.
         */
        protected String doInBackground(String... urls) 
        {
            // urls comes from the execute() call: urls[0] is the url.
            try 
            {
                return connect(urls[0]);
            } 
            catch (IOException e) 
            {
                return STR_SRV_CONN_ERR;
            }
        }
  
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) 
        {
        	// Runs on the UI thread; the progress dialog is dismissed first whatever the reply.
        	mProgressDlg.dismiss();
        	
        	if (result.equals(STR_SRV_SUCCESS))
        	{
        		ViewFlipper vf = (ViewFlipper)findViewById(ID_VIEW_CONTAINER);
        		// Moves from the account picker to the finish page; Next becomes Finish and
        		// Previous is disabled so the user cannot go back from a completed change.
        		vf.showNext();
        		
        		Button btnNext = (Button)findViewById(ID_BTN_NEXT);
        		btnNext.setText(STR_BTN_FINISH);
        		
        		Button btnPrev = (Button)findViewById(ID_BTN_PREV);
        		btnPrev.setEnabled(false);
        	}
        	else
        	{
        		Toast t;
        		
        		// Login and reset errors get their own toast; the two error texts set for reset
        		// and unknown replies are the same.
        		if (result.equals(STR_SRV_ERR_LOGIN))
        		{
        			t = Toast.makeText(getApplicationContext(), STR_TOAST_ERR_LOGIN, Toast.LENGTH_SHORT);
        		}
        		else
        		if (result.equals(STR_SRV_ERR_RESET_LICENSE))
        		{
        			t = Toast.makeText(getApplicationContext(), STR_TOAST_ERR_RESET, Toast.LENGTH_SHORT);
        		}
        		else
        		{
        			t = Toast.makeText(getApplicationContext(), STR_TOAST_ERR_UNKNOWN, Toast.LENGTH_SHORT);
        		}
        		
        		t.show();
        	}
        }       
    }	
}
