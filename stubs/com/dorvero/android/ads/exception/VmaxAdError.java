// Stand-in for the ad SDK, an ad service that is not rebuilt: an ad error and the list of known ones.
package com.dorvero.android.ads.exception;

import java.util.HashMap;
import java.util.Map;

public class VmaxAdError {
	private static final Map<String, VmaxAdError> ERRORS = new HashMap<String, VmaxAdError>();
	static {
		ERRORS.put("1001", new VmaxAdError("1001", "ERROR_NO_FILL", "No ad in this zone"));
		ERRORS.put("1010", new VmaxAdError("1010", "ERROR_RENDITION_ERROR", "The ad could not be shown"));
	}

	private String errorCode;
	private String errorTitle;
	private String errorDescription;

	public VmaxAdError(String errorCode, String errorTitle, String errorDescription) {
		this.errorCode = errorCode;
		this.errorTitle = errorTitle;
		this.errorDescription = errorDescription;
	}

	public static Map<String, VmaxAdError> getErrorList() {
		return ERRORS;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
