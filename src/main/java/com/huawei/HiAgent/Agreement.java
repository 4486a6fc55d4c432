/*
 * Carries a privacy statement and a signed result across process boundaries as a Parcelable. The
 * no-argument constructor fills in the built-in statement and an empty result. HiAgentService
 * builds such a default instance both to serve the terms text and as the reference that a client's
 * copy is checked against. writeToParcel writes the statement and then the result, and the Parcel
 * constructor and readFromParcel read them back in that same order. Any new field must therefore
 * go at the same position in all three.
 */
package com.huawei.HiAgent;

import android.os.Parcel;
import android.os.Parcelable;

public class Agreement implements Parcelable{
	private String privacyStatement;
	private String signedResult;

	public Agreement(){
		 // Items are joined with System.lineSeparator, so a client's copy must keep the same
		 // separators for the service's contains check to accept it. Editing this text changes
		 // which client statements pass.
		 this.privacyStatement = "1. The HiAgent Service uses Huawei system signatures and has the permissions to access files, connect to "
                +"the network, obtain device identifiers (SNs or IMEIs), and obtain modem logs."+System.lineSeparator()
				+"2. The HiAgent service is disabled by default. The startup and stop of the service are controlled by the third-party APK. After the service is started, "
                +"the device IMEI is obtained and uploaded to the server for authentication. The purpose of authentication is to prevent key data such as modem logs from being "
                +"maliciously obtained by other APKs."+System.lineSeparator()
				+"3. After the HiAgent service is started, the modem log capture function is enabled. Theoretically, all personal privacy data in modem logs is anonymized. "
                +"However, the anonymization process varies according to the product phase, system version, and application scenario (especially the test scenario). Modem "
                +"logs may contain personal data and temporary personal identifiers (such as TMSI, MTMSI, PTMSI, GUTI, RNTI, and TLLI)."+System.lineSeparator()	
				+"4.\tEnsure that the HiAgent Service APK is not installed on an unauthorized mobile phone, the HiAgent service is not started in non-drive test "
                +"scenarios, and the mobile phone containing the HiAgent service module is not used as a personal mobile phone."+System.lineSeparator()
				+"5.\tModem logs may involve personal privacy. The upper-layer APK must display the preceding statement to users before starting the HiAgent service. "
                +"The service can be started only after the users click Agree.";
		// Empty rather than null, so trim() on a default instance's result can be called without a
		// null check.
		this.signedResult = "";
	}

	public Agreement(Parcel pl) {
		privacyStatement = pl.readString();
		signedResult = pl.readString();
	}

	public String getPrivacyStatement(){
		return privacyStatement;
	}

	public String getSignedResult(){
		return signedResult;
	}

	public void setPrivacyStatement(String privacyStatement){
		this.privacyStatement = privacyStatement;
	}

	public void setSignedResult(String signedResult){
		this.signedResult = signedResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(privacyStatement);
		dest.writeString(signedResult);
	}
	
	public void readFromParcel(Parcel source) {
		privacyStatement = source.readString();
		signedResult = source.readString();
	}

	/**
	 * Unmarshalling goes through the Parcel constructor, so it follows the same read order as
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<Agreement> CREATOR = new Parcelable.Creator<Agreement>() {
		@Override
		public Agreement createFromParcel(Parcel source) {
				return new Agreement(source);
		}

		@Override
		public Agreement[] newArray(int size) {
			return new Agreement[size];
		}
	};
}
