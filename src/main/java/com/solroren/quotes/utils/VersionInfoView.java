package com.solroren.quotes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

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
		View view = mActivity.getLayoutInflater().inflate(R.layout.html_message, null);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		webView.loadDataWithBaseURL(null, readSpecs(), "text/html", "utf-8", null);
		return new AlertDialog.Builder(mActivity).setTitle(R.string.title_specs_dialog).setView(view)
				.setNegativeButton(R.string.btn_close, null).create();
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
