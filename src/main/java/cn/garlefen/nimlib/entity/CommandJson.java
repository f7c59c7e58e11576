package cn.garlefen.nimlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command to or a reply from a doorbell, sent as the JSON text of an IM message: commandType names it, command and flag carry its arguments (flag may hold JSON), flag2 a number (above 0: success).
 */
public class CommandJson implements Parcelable {
    private String commandType;
    private String command;
    private String flag;
    private int flag2;

    public CommandJson() {
    }

    protected CommandJson(Parcel in) {
        commandType = in.readString();
        command = in.readString();
        flag = in.readString();
        flag2 = in.readInt();
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getFlag2() {
        return flag2;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commandType);
        dest.writeString(command);
        dest.writeString(flag);
        dest.writeInt(flag2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommandJson> CREATOR = new Creator<CommandJson>() {
        @Override
        public CommandJson createFromParcel(Parcel in) {
            return new CommandJson(in);
        }

        @Override
        public CommandJson[] newArray(int size) {
            return new CommandJson[size];
        }
    };
}
