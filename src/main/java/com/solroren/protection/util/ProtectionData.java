/*
 * Holds one set of protection and ad settings: which device manufacturers and models are allowed,
 * whether AirPush and AdWhirl ads are on and their keys, whether an OEM check runs, and which app
 * market and checkout item to check against. The constructor stores each argument as given,
 * without validation.
 */
package com.solroren.protection.util;

public class ProtectionData {
	public Manufacturer[] mAllowedManufacturers;
	public boolean mEnableAirPush;
	public AirPushData mAirPushData;
	public boolean mEnableAds;
	public String mKeyAdWhirl;
	public boolean mCheckOEM;
	public AppMarkets mCheckMarket;
	public String mCheckoutItemName;
	public String mCheckoutItemPageUrl;
	public  static class Manufacturer{
		/**
		 * The only constructor always overwrites these defaults, so passing null leaves the field
		 * null rather than an empty name or list.
		 */
		public String name = "";
		public String devices[] = {""};
		public Manufacturer(String name, String[] devices) {
			this.name = name;
			this.devices = devices;
		}
	}
	
	public static class AirPushData{
		/**
		 * The three booleans come in the order test mode, push notification, icon ads, so swapping
		 * arguments compiles silently.
		 */
		public AirPushData(String appid, String apikey, boolean test_mode,
				boolean push_notification, boolean icon_adds) {
			this.appid = appid;
			this.apikey = apikey;
			this.test_mode = test_mode;
			this.push_notification = push_notification;
			this.icon_adds = icon_adds;
		}
		public  String appid;
		public  String apikey;
		public  boolean test_mode;
		public  boolean push_notification;
		public  boolean icon_adds;
	}
	
	 public  enum AppMarkets{
		NONE,
		ANDROID_MARKET,
		SAMSUNG_APPS,
		SOLROREN_CHECKOUT
	}
	
	/**
	 * Arrays and objects are kept by reference, so later changes to the passed manufacturer array
	 * show through mAllowedManufacturers.
	 */
	public ProtectionData(
							Manufacturer[] AllowedManufacturers,
							boolean EnableAirPush,
							AirPushData AirPushData,
							boolean EnableAds,
							String KeyAdWhirl,
							boolean CheckOEM,
							AppMarkets checkMarket, 
							String checkoutItemName,
							String checkoutItemPageUrl){
		this.mAllowedManufacturers = AllowedManufacturers;
		this.mEnableAirPush = EnableAirPush;
		this.mAirPushData = AirPushData;
		this.mEnableAds = EnableAds;
		this.mKeyAdWhirl = KeyAdWhirl;
		this.mCheckOEM = CheckOEM;
		this.mCheckMarket = checkMarket;
		this.mCheckoutItemName = checkoutItemName;
		this.mCheckoutItemPageUrl = checkoutItemPageUrl;
	}
}
