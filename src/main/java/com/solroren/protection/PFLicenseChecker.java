package com.solroren.protection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * License check through the checkout server. Each e-mail account of the device is asked in a
 * background thread: "SUCCESS" gives 1, other answers 0, no answer -1.
 */
public class PFLicenseChecker extends AbstractChecker {

    /**
     * host:port of the checkout server, also used by Wizard; read at each use, so a run may set it
     * after the class has loaded.
     */
    public static String host() {
        return System.getProperty("solroren.checkout.host", "203.0.113.10:1080");
    }

    private static final String STR_CHECK_URL = "http://%s/checkout/check_license.php?username=%s&license=%s";
    private static final String STR_SRV_SUCCESS = "SUCCESS";

    private String mItemName;
    private Thread mThread;

    public PFLicenseChecker(Context context, String itemName) {
        super(context);
        mItemName = itemName;
    }

    @Override
    protected void doCheck() {
        mLicenseValid = -2;
        final Account[] accounts = AccountManager.get(mContext).getAccountsByType(null);
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                int state = 0;
                for (int i = 0; i < accounts.length && !Thread.currentThread().isInterrupted(); i++) {
                    if (!accounts[i].name.contains("@"))
                        continue;
                    try {
                        String strUrl = String.format(STR_CHECK_URL, host(), Uri.encode(accounts[i].name), Uri.encode(mItemName));
                        if (STR_SRV_SUCCESS.equals(Wizard.connect(strUrl))) {
                            state = 1;
                            break;
                        }
                    } catch (IOException e) {
                        // Retry later because the server did not answer
                        state = -1;
                    }
                }
                if (!Thread.currentThread().isInterrupted())
                    mLicenseValid = state;
            }
        });
        mThread.start();
    }

    @Override
    protected void close() {
        if (mThread != null)
            mThread.interrupt();
    }
}
