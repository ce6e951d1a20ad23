/*
 * Maps each Network value to its SocialNetwork and sets up every network that has an
 * implementation. On logout it clears each network's saved token.
 */
package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalnetix.drivesmart.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworks {
    
    public enum Network {
        facebook, twitter, google, sms, weibo, wechat
    }

    /**
     * The list only holds networks that initialize registered; the logout listener clears tokens
     * from this list.
     */
    private static final List<SocialNetwork> networks = new ArrayList<SocialNetwork>(Network.values().length);

    public static void initialize(Context context) {
        for(Network n : Network.values()) {
            SocialNetwork network = SocialNetworks.getSocialNetwork(n, null);
            // sms falls to the default case and gets null, so it is skipped.
            if(network != null) {
                network.initialize(context, n);
                SocialNetworks.networks.add(network);
            }
        }

        // The listener only acts on logout, and it calls clearAccessToken on each registered
        // network.
        LoginManager.addListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginChanged(boolean logged) {
                if(!logged) {
                    Log.d("loginTest", "SOCIAL --> clear all tokens");
                    for(SocialNetwork network : SocialNetworks.networks) {
                        network.clearAccessToken();
                    }
                }
            }
        });
    }

    /**
     * Returns the network's getInstance result for the given activity, or null for sms.
     */
    public static SocialNetwork getSocialNetwork(Network network, Activity activity) {
        switch(network) {
        case facebook:
            return FacebookNetwork.getInstance(activity);
        case twitter:
            return TwitterNetwork.getInstance(activity);
        case google:
            return GoogleNetwork.getInstance(activity);
        case weibo:
            return WeiboNetwork.getInstance(activity);
        case wechat:
            return WechatNetwork.getInstance(activity);
        default:
            return null;
        }
    }

}
