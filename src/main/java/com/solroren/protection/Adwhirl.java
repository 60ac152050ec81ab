/*
 * Builds an AdWhirl banner from the given key and adds it, centred horizontally, to a
 * LinearLayout. The object registers itself as the banner's AdWhirlInterface, and its generic
 * callback does nothing.
 */
package com.solroren.protection;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

public class Adwhirl implements AdWhirlLayout.AdWhirlInterface {

   public Adwhirl(){
   }


   public void Create(Activity activity, String KeyAdWhirl, LinearLayout layout){
       int width  =480;
       int height = 75;
       final AdWhirlLayout adWhirlLayout = 
                 new AdWhirlLayout(activity, KeyAdWhirl);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
          (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      //Try to optimize banner size for different densities
      final float DENSITY = activity.getResources().getDisplayMetrics().density;
      // The banner's maximum size is the 480x75 base multiplied by the display density factor, so
      // denser screens allow a larger ad area.
      final int WIDTH = width * (int)DENSITY;
      final int HEIGHT = height * (int)DENSITY;
      
      adWhirlLayout.setAdWhirlInterface(this);
      adWhirlLayout.setMaxWidth(WIDTH);
      adWhirlLayout.setMaxHeight(HEIGHT);

         params.addRule(RelativeLayout.CENTER_HORIZONTAL);

      layout.addView(adWhirlLayout, params);
   }

   /**
    * AdWhirlInterface requires this callback, but no custom event handling is done here.
    */
   @Override
   public void adWhirlGeneric() {
   }
}
