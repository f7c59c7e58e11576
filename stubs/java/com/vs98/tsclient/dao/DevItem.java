// Stand-in for the vs98 SDK's DevItem (not served): a camera entry (id, P2P UID, name, login,
// channel count), as NetDevManager and the camera screens use it.
package com.vs98.tsclient.dao;

public class DevItem {
    private int id;
    private String devID;
    private String devName;
    private String user;
    private String pass;
    private int camNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getCamNum() {
        return camNum;
    }

    public void setCamNum(int camNum) {
        this.camNum = camNum;
    }
}
