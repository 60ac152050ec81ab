// Stand-in for the AdWhirl SDK, which cannot be had: a plain banner view showing "Ad", no network.
package com.adwhirl;

import android.app.Activity;
import android.widget.TextView;

public class AdWhirlLayout extends TextView {

    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    public AdWhirlLayout(Activity activity, String keyAdWhirl) {
        super(activity);
        setText("Ad");
    }

    public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
    }
}
