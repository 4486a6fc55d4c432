/*
 * A Parcelable message that crosses the binder calls, holding a 16-bit id, a declared length and a
 * payload byte array. The Parcel constructor reads the fields in the order writeToParcel writes
 * them, and CREATOR lets typed Parcel reads rebuild the object.
 */
package com.huawei.HiAgent;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.HiAgent.utils.MsgProcess;

public class Message implements Parcelable{
	private short msgId;
	/**
	 * Kept apart from msgData and never checked against its length here; for example, 4 bytes with
	 * msgLen 5 is a valid object.
	 */
	private int msgLen;
	private byte[] msgData = new byte[0];

	public Message(){
	}

	public Message(Parcel pl) {
		// The id was widened to an int on write, and narrowing it back restores negative ids such
		// as -1.
		msgId = (short) pl.readInt();
		msgLen = pl.readInt();
		msgData = pl.createByteArray();
	}

	public short getMsgId(){
		return msgId;
	}

	public int getMsgLen(){
		return msgLen;
	}

	public byte[] getMsgData(){
		// Returns the stored array itself, so changes to it change this message.
		return msgData;
	}

	public void setMsgId(short msgId){
		this.msgId = msgId;
	}

	public void setMsgLen(int msgLen){
		this.msgLen = msgLen;
	}

	public void setMsgData(byte[] data, int start, int len){
		// Copies len bytes from data at start; a negative len, or a range past the end of data,
		// throws.
		this.msgData = new byte[len];
		System.arraycopy(data, start, this.msgData, 0, len);
	}

	@Override
	public String toString() {
		return "Message{msgId=" + msgId + ", msgLen=" + msgLen + ", msgData=" + MsgProcess.bytesToHex(msgData) + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msgId);
		dest.writeInt(msgLen);
		dest.writeByteArray(msgData);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
