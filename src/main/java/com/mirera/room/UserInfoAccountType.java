/*
 * A user in a room that can be passed through an Android Parcel. writeToParcel writes six fields
 * in a fixed order, and the private Parcel constructor reads them back in the same order. CREATOR
 * is the hook Android uses to rebuild instances. accountType is not written, so a rebuilt copy has
 * it null. toString returns the nickname.
 */
package com.mirera.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltato.api.data.model.AccountType;

/**房间内用户信息对象*/
public class UserInfoAccountType implements Parcelable {
	public UserInfoAccountType() {
	}
	@Override
	public String toString() {
		return mszUserNikeName;
	}
	
	/** 当前的房间id*/
	public int mlRoomId;
	/**用户Id*/
	public long mlUserId;
	/**用户名称*/
	public String mszUserNikeName;
	/**用户等级*/
	public String mszUserGrade;
	/**用户头像*/
	public String mszPhotoUID;
	/**当前用户在房间内的身份（不参与序列化）*/
	public AccountType accountType;
	/**用户通话状态*/
	public int mlType;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in the Parcel constructor exactly; swapping two
		// writes would misread every later value.
		dest.writeInt(mlRoomId);
		dest.writeLong(mlUserId);
		dest.writeString(mszUserNikeName);
		dest.writeString(mszUserGrade);
		dest.writeString(mszPhotoUID);
		dest.writeInt(mlType);
	}
	/**
	 * Reads mirror the writes one for one; accountType is left null.
	 */
	private UserInfoAccountType (Parcel in){
		mlRoomId = in.readInt();
		mlUserId = in.readLong();
		mszUserNikeName  = in.readString();
		mszUserGrade = in.readString();
		mszPhotoUID = in.readString();
		mlType = in.readInt();
	}
	
	/**
	 * Parcelable requires a static field with this name to recreate instances and arrays.
	 */
	public static final Parcelable.Creator<UserInfoAccountType> CREATOR = new Creator<UserInfoAccountType>() {
		@Override
		public UserInfoAccountType createFromParcel(Parcel in) {
			return new UserInfoAccountType(in);
		}
		@Override
		public UserInfoAccountType[] newArray(int size) {
			return new UserInfoAccountType[size];
		}
	};
}
