/*
 * Decides whether the device is on an allow-list by comparing Build fields, read once at
 * construction, against ProtectionData manufacturer entries.
 */
package com.solroren.protection;

import android.os.Build;

import com.solroren.protection.util.ProtectionData;

public class OEMChecker {
    private String mManufacturer;
    private String mDevice;
    private String mModel;
    
    public OEMChecker(){
        mManufacturer = Build.MANUFACTURER;
        mDevice = Build.DEVICE;
        mModel = Build.MODEL;
    }

    /**
     * Returns true on the first entry whose name equals the manufacturer, ignoring case, and one
     * of whose device strings occurs anywhere in the lower-cased device or model name. For
     * example, the device string "i9000" matches the model "GT-I9000". Entries that repeat a
     * manufacturer name are all searched, and an empty array yields false.
     */
    public boolean doCheck(ProtectionData.Manufacturer[] Allowed_Manufacturers) {

        String sDevice = mDevice.toLowerCase();
        String sModel = mModel.toLowerCase();
  
        
        for (int i = 0; i < Allowed_Manufacturers.length; i++) {

            if (mManufacturer.equalsIgnoreCase(Allowed_Manufacturers[i].name)) {

                for (int j = 0; j < Allowed_Manufacturers[i].devices.length; j++) {

                    if (sDevice.contains(Allowed_Manufacturers[i].devices[j]
                            .toLowerCase())
                            || sModel.contains(Allowed_Manufacturers[i].devices[j]
                                    .toLowerCase())
                            ) {

                        return true;
                    }
                }
            }
        }

        return false;
    }
}
