package com.selnolix.safe.kangjia.device.bean;

import java.util.List;

/**
 * data of device_control/list: the remote controls paired with a lock.
 */
public class RemoteControlListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One remote control. name may be empty, and the code is shown instead. type is the lock it
     * belongs to (1 first, 2 second). is_select 0 keeps it from being deleted on its own on
     * devices other than version "2".
     */
    public static class ListBean {

        private String id;
        private String name;
        private String code;
        private int type;
        private int is_select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIs_select() {
            return is_select;
        }

        public void setIs_select(int is_select) {
            this.is_select = is_select;
        }
    }
}
