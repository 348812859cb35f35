/*
 * Reads facts about the running app's own package: its version name and the SHA-1 fingerprint of
 * its first signing certificate, formatted as colon-separated uppercase hex. getSignatureSha1 gets
 * the signature from getPackageSignature, parses it as an X.509 certificate, digests the encoded
 * certificate and formats the bytes with bytesToColonHex. openMarket starts a market details page
 * only when some activity resolves the intent.
 */
package cn.at.ma.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public final class PackageUtils
{

	public static String getVersionName(Context context)
	{
		// Stays empty when the package lookup throws.
		String versionName = "";
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
		}

		return versionName;
	}

	private static String bytesToColonHex(byte[] bs)
	{
		StringBuilder sb = new StringBuilder(bs.length * 2);
		for (int i = 0; i < bs.length; i++)
		{
			// Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the
			// last two digits are kept; 10 gives "a" and gets a leading zero. Bytes {10, -1}
			// become "0A:FF".
			String z = Integer.toHexString(bs[i]);
			int len = z.length();
			if (len == 1)
			{
				z = "0" + z;
			}
			if (len > 2)
			{
				z = z.substring(len - 2, len);
			}

			sb.append(z.toUpperCase());
			if (i < bs.length - 1)
			{
				sb.append(':');
			}
		}

		return sb.toString();
	}

	/**
	 * Open the app's page in the market, if some activity can handle market://details?id=...
	 */
	public static void openMarket(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// Starting an intent that nothing resolves throws ActivityNotFoundException, so with no
		// market handler this does nothing.
		if (list.size() != 0)
		{
			context.startActivity(intent);
		}
	}

	public static String getSignatureSha1(Context context)
	{
		// Stays null when no signature is found or certificate parsing or digesting fails.
		String sha1 = null;
		Signature packageSignature = getPackageSignature(context);
		if (packageSignature != null)
		{
			try
			{
				byte[] cert = packageSignature.toByteArray();
				InputStream input = new ByteArrayInputStream(cert);
				CertificateFactory f = CertificateFactory.getInstance("X509");
				X509Certificate c = (X509Certificate) f.generateCertificate(input);
				MessageDigest md = MessageDigest.getInstance("SHA1");
				byte[] digest = md.digest(c.getEncoded());
				sha1 = bytesToColonHex(digest);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return sha1;
	}

	private static Signature getPackageSignature(Context context)
	{
		Signature signature = null;
		PackageManager manager = context.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// Only the first signature is used; an empty or null array throws here and is caught,
			// returning null.
			signature = signatures[0];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return signature;
	}
}
