/*
 * Describes one device both as a row of the ORMLite "device" table and as a Parcelable passed
 * between screens. Only fields marked @DatabaseField are stored in the table, while writeToParcel
 * and the Parcel constructor carry every field in one fixed order. Two instances with the same id
 * count as equal and share a hash code, so collections treat them as the same device.
 */
package com.selnolix.safe.kangjia.device.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;

@DatabaseTable(tableName = "device")
public class DeviceInfo implements Parcelable {
    //设备自己ID
    @DatabaseField(columnDefinition = "id", id = true)
    public String id;
    //设备名称
    @DatabaseField(columnName = "device_name")
    public String device_name;
    @DatabaseField(columnName = "name")
    public String name;
    //设备type
    public MachineInfo type;
    //设备地址
    @DatabaseField(columnName = "address")
    public String address;
    //编号
    public String device_no;
    public String conn_user;
    public String conn_pwd;
    //设备型号
    public String model;
    //设备分类
    public String device_category_name;
    //固件版本
    public String version;
    //绑定时间
    public String band_at;
    //最后连接时间
    public String last_conn_time;
    @DatabaseField(columnName = "state")
    public boolean state;
    @DatabaseField(columnName = "created_at")
    public String created_at;
    @DatabaseField(columnName = "is_alarm")
    public boolean is_alarm;
    @DatabaseField(columnName = "status")
    public boolean status;
    public GatewayInfo gateway;
    public int is_more;
    public int is_first;
    public int is_second;
    public int is_select;
    public boolean is_share;
    public int battery;

    /**
     * Matching ids make two devices equal. With different ids it falls back to Object equality,
     * which is true only for the same instance. Null or another class gives false.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        if ((this.id).equals(((DeviceInfo) o).id)) {
            return true;
        } else {
            return super.equals(o);
        }

    }

    /**
     * Derived only from id, so it agrees with equals for devices whose ids match.
     */
    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Android uses this to rebuild instances and arrays when a DeviceInfo is read from a Parcel,
     * as with the intent extra in SafeDevInfoActivity.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field, or every later read
     * shifts. A new field has to go at the same place in both. Each boolean goes as one byte:
     * is_alarm true writes 1 and reads back as true because the byte is not 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.device_name);
        dest.writeString(this.name);
        dest.writeString(this.address);
        // type and gateway are nested Parcelables, and each is read back with its own class's
        // loader.
        dest.writeParcelable(this.type, flags);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
        dest.writeString(this.created_at);
        dest.writeByte(this.is_alarm ? (byte) 1 : (byte) 0);
        dest.writeString(this.device_no);
        dest.writeString(this.conn_user);
        dest.writeString(this.conn_pwd);
        dest.writeString(this.model);
        dest.writeString(this.device_category_name);
        dest.writeString(this.version);
        dest.writeString(this.band_at);
        dest.writeString(this.last_conn_time);
        dest.writeParcelable(this.gateway, flags);
        dest.writeInt(this.is_more);
        dest.writeInt(this.is_first);
        dest.writeInt(this.is_second);
        dest.writeInt(this.is_select);
        dest.writeByte(this.is_share ? (byte) 1 : (byte) 0);
        dest.writeInt(this.battery);
    }

    /**
     * ORMLite builds loaded rows through this no-argument constructor.
     */
    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
        this.id = in.readString();
        this.device_name = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.type = in.readParcelable(MachineInfo.class.getClassLoader());
        this.status = in.readByte() != 0;
        this.state = in.readByte() != 0;
        this.created_at = in.readString();
        this.is_alarm = in.readByte() != 0;
        this.device_no = in.readString();
        this.conn_user = in.readString();
        this.conn_pwd = in.readString();
        this.model = in.readString();
        this.device_category_name = in.readString();
        this.version = in.readString();
        this.band_at = in.readString();
        this.last_conn_time = in.readString();
        this.gateway = in.readParcelable(GatewayInfo.class.getClassLoader());
        this.is_more = in.readInt();
        this.is_first = in.readInt();
        this.is_second = in.readInt();
        this.is_select = in.readInt();
        this.is_share = in.readByte() != 0;
        this.battery = in.readInt();
    }

}
