/*
 * Paging result for nearby shops: the shop list plus page, offset, total and returned counts, all
 * starting at zero with an empty list.
 */
package com.evrelin.entity;

import java.util.ArrayList;
import java.util.List;

public class ShopNearByV0 {
    public ShopNearByV0() {
        m_shoplist = new ArrayList<ShopVO>();
        m_currentpage = 0;
        m_currentoffset = 0;
        m_totalcount = 0;
        m_returncount = 0;
    }

    public List<ShopVO> m_shoplist;
    public int m_currentpage;
    public int m_currentoffset;
    public int m_totalcount;
    public int m_returncount;
}
