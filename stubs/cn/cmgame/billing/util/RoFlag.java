// Stand-in for the billing SDK's RoFlag: the saved order flag, written as flag-messageIds-status-remaining
// (BillingSdk.readRoFlag splits it on "-").
package cn.cmgame.billing.util;

public class RoFlag {

	private String flag;
	private String messageIds;
	private String status;
	private String remaining;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setMessageIds(String messageIds) {
		this.messageIds = messageIds;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}

	public String getStatus() {
		return status;
	}

	public String getRemaining() {
		return remaining;
	}

	@Override
	public String toString() {
		return flag + "-" + messageIds + "-" + status + "-" + remaining;
	}
}
