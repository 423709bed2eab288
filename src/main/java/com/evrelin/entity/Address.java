/*
 * Plain data holder for a postal address with its id, contact name and phone.
 */
package com.evrelin.entity;

public class Address {
    public String m_Province;
    public String m_City;
    public String m_Zone;
    public String m_Address;
    public long m_id;
    public String m_LinkPerson;
    public String m_LinkPhone;
}
