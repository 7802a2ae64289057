// Stand-in for the cn.domob.android.ads SDK, which no registry serves.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
		INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
	}
}
