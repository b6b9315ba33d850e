/*
 * Lazily created singleton. Its constructor fills a SparseArray, mapping error code 16 to the
 * string getString returns for a ResourceIds id, and getErrorTable returns that same array.
 */
package hik.pm.service.playersdk;

import android.util.SparseArray;

import hik.pm.gaia.error.base.ErrorCodeBase;

public class PlayerSdkError extends ErrorCodeBase {

	private static volatile PlayerSdkError instance = null;
	private final SparseArray<String> errorMessages;

	private PlayerSdkError() {
		errorMessages = new SparseArray<>();
		initErrors();
	}

	public static PlayerSdkError getInstance() {
		if (instance == null) {
			synchronized (PlayerSdkError.class) {
				// Checked again under the lock so that two threads which both saw null build only
				// one instance.
				if (instance == null) {
					instance = new PlayerSdkError();
				}
			}
		}
		return instance;
	}

	private void initErrors() {
		errorMessages.put(16,
				getString(ResourceIds.StringIds.service_playersdk_kErrorHardDecodeNotSupportOperation));
	}

	@Override
	public String getErrorType() {
		return "PlayerSdkError";
	}

	@Override
	public SparseArray<String> getErrorTable() {
		return errorMessages;
	}
}
