/*
 * Holds the user id per thread, so a thread that never called setUserId reads null.
 */
package jes.pub.runtime;

/**
 * 当前线程的登录用户。登录本身不在本代码内，由登录流程调用setUserId
 */
public class LoginManager {
	private static final ThreadLocal<String> userId = new ThreadLocal<String>();

	public static String getUserId() {
		return userId.get();
	}

	public static void setUserId(String id) {
		userId.set(id);
	}
}
