// Stand-in for the SDK framework's ChargeStatus: only the state BillingSdk compares with.
package cn.cmgame.sdk.util;

public class ChargeStatus {

	public enum ChargeState {
		NONE
	}
}
