package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.VersionInfoView;

public class About extends Activity {
	
	String mGetFullLink;
	String mMoreLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		ImageButton btnVersionInfo = (ImageButton) findViewById(R.id.btnVersionInfo);
		
		btnVersionInfo.setOnClickListener(new View.OnClickListener() { 
			   @Override
			   public void onClick(View v) {
				   VersionInfoView infoView = new VersionInfoView(About.this);
				   Dialog dialog = infoView.getInfoDialog();
				   dialog.show();
			   }
			});

		
		//Default Link
    	switch (Constants.protectionData.mCheckMarket) {
	    case NONE:
	    	mGetFullLink = "market://details?id=" + getPackageName();
			mMoreLink=getResources().getString(R.string.searchMarket);
	    	break;
		case ANDROID_MARKET:
			mGetFullLink = "market://details?id=" + getPackageName();
			mMoreLink=getResources().getString(R.string.searchMarket);
			break;
		case SAMSUNG_APPS:
			mGetFullLink = "samsungapps://ProductDetail/" + getPackageName();
			mMoreLink = "http://www.app-vendor.example";
			break;
		case SOLROREN_CHECKOUT:
			mGetFullLink = Constants.protectionData.mCheckoutItemPageUrl;
			mMoreLink = "http://www.app-vendor.example";
			break;
		default:
			break;
    	}

		TextView rate = (TextView) findViewById(R.id.rateit);
		TextView more = (TextView) findViewById(R.id.moreapps);
		TextView fullVersion = (TextView) findViewById(R.id.linkToFullVersion);
		
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mGetFullLink));
					About.this.startActivity(intent);
				} catch (Exception e) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse("http://www.app-vendor.example"));
					About.this.startActivity(myIntent);
				}
			}
		});
		
		fullVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Removing .lite points the link at the full package, so a store link ending in
				// id=pkg.lite ends in id=pkg.
				intent.setData(Uri.parse(mGetFullLink.replace(".lite", "")));
				try {
					About.this.startActivity(intent);
				} catch (Exception e) {
					Log.w("Quotes", "Unknown Problem");
				}
			}
		});

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the rate link, this launch has no fallback around startActivity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mMoreLink));
				About.this.startActivity(intent);
			}
		});

		String versionNumber = "";
		String buildNumber = "";
		
		// The data version comes from the shared BrowserManager, separate from the package
		// version.
		String dataNumber = String.valueOf(BrowserManager.getInstance(getApplicationContext()).getDataBaseVersion());
		
		try {
			versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The part after the last dot becomes the build number and the part before it the
			// version, so 2.1.45 gives version 2.1 and build 45.
			buildNumber = versionNumber.substring(versionNumber.lastIndexOf(".")+1);
			versionNumber = versionNumber.substring(0, versionNumber.lastIndexOf("."));			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = String.format(getResources()
				.getString(R.string.version), versionNumber, buildNumber, dataNumber);

		TextView viewVersionNumber = (TextView) findViewById(R.id.versionNumber);
		viewVersionNumber.setText(version);

		String copyrights = String.format(
				getResources().getString(R.string.copyrights), "2013");

		TextView viewCopyRights = (TextView) findViewById(R.id.copyrights);
		viewCopyRights.setText(copyrights);

		// Only the lite build offers the upgrade link and shows its logo.
		if (getApplicationContext().getPackageName().endsWith(".lite")) {
			fullVersion.setVisibility(View.VISIBLE);
			findViewById(R.id.liteLogo).setVisibility(View.VISIBLE);
		}
		else {
			fullVersion.setVisibility(View.GONE);
			findViewById(R.id.liteLogo).setVisibility(View.GONE);
		}
		
	}

}
