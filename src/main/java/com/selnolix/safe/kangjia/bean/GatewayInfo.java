package com.selnolix.safe.kangjia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A gateway: an item of device_gateway/list, the gateway of every DeviceInfo, and a row of the
 * "gateway" table that caches the list (keyed by id). code is the gateway's serial number, also
 * used as the data card id; version is decimal text; expire_at ("yyyy-MM-dd") is when its service
 * (data plan) runs out.
 */
@DatabaseTable(tableName = "gateway")
public class GatewayInfo implements Parcelable {

    @DatabaseField(columnName = "id", id = true)
    public String id;
    @DatabaseField(columnName = "code")
    public String code;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "version")
    public String version;
    @DatabaseField(columnName = "expire_at")
    public String expire_at;

    /**
     * ORMLite and Gson build instances through this constructor.
     */
    public GatewayInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.version);
        dest.writeString(this.expire_at);
    }

    protected GatewayInfo(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.version = in.readString();
        this.expire_at = in.readString();
    }

    public static final Parcelable.Creator<GatewayInfo> CREATOR = new Parcelable.Creator<GatewayInfo>() {
        @Override
        public GatewayInfo createFromParcel(Parcel source) {
            return new GatewayInfo(source);
        }

        @Override
        public GatewayInfo[] newArray(int size) {
            return new GatewayInfo[size];
        }
    };
}
