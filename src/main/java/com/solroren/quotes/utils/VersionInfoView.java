package com.solroren.quotes.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.solroren.quotes.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dialog showing the application's specifications page (raw/paid_specs).
 */
public class VersionInfoView {

	private Activity mActivity;

	public VersionInfoView(Activity activity) {
		mActivity = activity;
	}

	public Dialog getInfoDialog() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.setTitle(R.string.title_specs_dialog);
		dialog.setContentView(R.layout.html_message);

		WebView webView = (WebView) dialog.findViewById(R.id.webview);
		webView.loadDataWithBaseURL(null, readSpecs(), "text/html", "utf-8", null);

		Button close = (Button) dialog.findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private String readSpecs() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = mActivity.getResources().openRawResource(R.raw.paid_specs);
		try {
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
