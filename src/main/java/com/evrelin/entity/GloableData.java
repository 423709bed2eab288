/*
 * Shared observable holder for the current city, address parts, coordinates and device id,
 * broadcast to observers on demand.
 */
package com.evrelin.entity;

import java.util.Observable;

/**
 * 用于系统回调，更新各个界面UI的
 *
 */
public class GloableData extends Observable {
    public String cityName = "杭州";
    public String cityCode = "021";
    public String pro;
    public String city;
    public String area;
    public String road;
    public String nowAddr;
    public double lat = 0.0;
    public double lon = 0.0;
    public String devId;



    public void notifyAllObserver() {
        // notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers();
    }
}
