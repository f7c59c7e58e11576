/*
 * Models a record with an id, a name, a creation-time string and a list of device tasks, and moves
 * it between components through Android's Parcel mechanism. Each nested task names a device and
 * carries a parcelable type object and an on/off action code, and taskToDevice turns such tasks
 * into DeviceInfo objects. In both classes, writing and reading follow one fixed field order, so a
 * field added on one side must be added at the same position on the other.
 */
package com.selnolix.safe.kangjia.intelligent.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnolix.safe.kangjia.device.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class IntelligentInfo implements Parcelable {

    public String id;
    public String name;
    public String created_at;
    public List<TaskInfo> task;
    /**
     * This field is not written to the Parcel, so an instance rebuilt from a Parcel always starts
     * with it false.
     */
    public boolean isSelected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.created_at);
        dest.writeList(this.task);
    }

    public IntelligentInfo() {
    }

    protected IntelligentInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.created_at = in.readString();
        // readList appends into an existing list, so one is created first; TaskInfo's class loader
        // lets the Parcelable entries be rebuilt.
        this.task = new ArrayList<TaskInfo>();
        in.readList(this.task, TaskInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<IntelligentInfo> CREATOR = new Parcelable.Creator<IntelligentInfo>() {
        @Override
        public IntelligentInfo createFromParcel(Parcel source) {
            return new IntelligentInfo(source);
        }

        @Override
        public IntelligentInfo[] newArray(int size) {
            return new IntelligentInfo[size];
        }
    };

    /**
     * Builds one new DeviceInfo per task, in list order, copying the ids and names and sharing the
     * same type reference; a null list throws NullPointerException in the loop.
     */
    public static ArrayList<DeviceInfo> taskToDevice(List<TaskInfo> task) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        for (TaskInfo info : task) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.id = info.device_id;
            deviceInfo.device_name = info.device_name;
            deviceInfo.name = info.name;
            // Only action 1 maps to true; 0 or any other value, such as 2, gives false.
            deviceInfo.state = info.action == 1;
            deviceInfo.type = info.type;
            list.add(deviceInfo);
        }
        return list;
    }

    public static class TaskInfo implements Parcelable {
        public String device_id;
        public String device_name;
        public String name;
        public MachineInfo type;
        //0:关 1:开
        public int action;

        public TaskInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.device_id);
            dest.writeString(this.device_name);
            dest.writeString(this.name);
            // writeParcelable records the type's class so it can be read back below with
            // MachineInfo's class loader.
            dest.writeParcelable(this.type, flags);
            dest.writeInt(this.action);
        }

        protected TaskInfo(Parcel in) {
            this.device_id = in.readString();
            this.device_name = in.readString();
            this.name = in.readString();
            this.type = in.readParcelable(MachineInfo.class.getClassLoader());
            this.action = in.readInt();
        }

        public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
            @Override
            public TaskInfo createFromParcel(Parcel source) {
                return new TaskInfo(source);
            }

            @Override
            public TaskInfo[] newArray(int size) {
                return new TaskInfo[size];
            }
        };
    }
}
