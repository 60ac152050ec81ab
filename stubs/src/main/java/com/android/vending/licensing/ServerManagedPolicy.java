// Stand-in for the Android Market licensing library, which cannot be had: a policy holding nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
