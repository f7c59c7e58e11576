package com.selnolix.safe.kangjia.bean;

import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;

import java.util.List;

/**
 * An item of device/type_list: a product category and its products. no "111" means the products
 * are shown as a list rather than a grid.
 */
public class MachineTypeListBean {

    private String id;
    private String name;
    private String no;
    private List<MachineInfo> list;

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

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public List<MachineInfo> getList() {
        return list;
    }

    public void setList(List<MachineInfo> list) {
        this.list = list;
    }
}
