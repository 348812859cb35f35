/*
 * Callbacks LoginManager sends on login results, token changes and logout.
 */
package cn.at.ma.util;

public interface LoginListener
{
	void onLoginResult(int code, String details);

	void onTokenChanged(String token);

	void onLogout();
}
