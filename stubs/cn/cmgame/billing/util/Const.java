// Stand-in for the billing SDK's Const: the shared SIM values (none read here) and the billing state.
package cn.cmgame.billing.util;

public class Const {

	public static String imsi = "";
	public static String mnc = "";
	public static String randomCode = "";
	public static String encryptedImsi = "";

	public enum BillingState {
		NONE
	}
}
