/*
 * Computes hex digests of a package's signing certificates. getSignatureHashes picks the signer
 * list by API level and passes each signature to hashSignature, which digests its bytes with the
 * algorithm named in digestAlgorithm and formats the result with toHex. The static initializer
 * sets digestAlgorithm once, when the class loads.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SignatureHelper {

	public static void initAlgorithm(boolean isRecursiveCall) {
		if (isRecursiveCall) {
			initAlgorithm(false);
		}
		digestAlgorithm = OrientationTracker.decodeString("");
	}

	static {
		SignatureHelper.initAlgorithm(false);
	}

	public static String digestAlgorithm;


	/**
	 * Each byte is masked with 0xFF so negative bytes map to 0–255, then padded to two digits. For
	 * example, byte -1 gives "ff" and byte 10 gives "0a". The output is twice as long as the
	 * input.
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
			// Shuffles the flowKey state
			if ((flowKey ^ 0xf68) != 0) {
				int key;
				while (true) {
					key = flowKey;
					int probe = key + 39;
					if (probe == 1) {
						break;
					}
					if (probe != 170) {
						continue;
					}
					flowKey = (key ^ 0xe9e) >> 46;
				}
				flowKey = key * 14 ^ 0x10bf;
			}
		}
		return sb.toString();
	}

	/**
	 * On API 28 and up, every current signer is hashed when there are several. With a single
	 * signer, each entry of the signing certificate history is hashed instead. Older releases use
	 * the GET_SIGNATURES list.
	 */
	public static List getSignatureHashes(Context ctx, String s) {
		List listOfHashes = new ArrayList<>();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				PackageInfo packageInfo = ctx.getPackageManager()
						.getPackageInfo(s, PackageManager.GET_SIGNING_CERTIFICATES);
				SigningInfo signingInfo = packageInfo.signingInfo;
				if (signingInfo.hasMultipleSigners()) {
					for (Signature signature : signingInfo.getApkContentsSigners()) {
						listOfHashes.add(hashSignature(signature));
					}
				} else {
					for (Signature signature : signingInfo.getSigningCertificateHistory()) {
						listOfHashes.add(hashSignature(signature));
					}
				}
			} else {
				PackageInfo packageInfo = ctx.getPackageManager()
						.getPackageInfo(s, PackageManager.GET_SIGNATURES);

				for (Signature signature : packageInfo.signatures) {
					listOfHashes.add(hashSignature(signature));
				}
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException exception) {
			// Clearing drops hashes added before the failure, so a missing package or an
			// unavailable algorithm yields an empty list rather than a partial one.
			listOfHashes.clear();
		}

		return listOfHashes;
	}

	public static String hashSignature(Signature signature) throws NoSuchAlgorithmException {
		// A new MessageDigest is created on each call, so no digest state is shared between calls
		// or threads.
		MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);

		digest.update(signature.toByteArray());

		return toHex(digest.digest());
	}

	public static int flowKey = 3944;
}
