/*
 * Lists the user's favourite shops from the local database, opens a shop's page on a row or logo
 * tap, and deletes a shop through a long-press context menu after confirmation. m_shoplist is the
 * list loaded from the database and handed to the adapter; the adapter's constructor also stores
 * that reference in the activity field dataList, which the row click handler reads. Each delete
 * removes the shop from the database, then from m_shoplist, and binds a fresh adapter over the
 * same list.
 */
package com.evrelin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.R;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.ShopVO;
import com.evrelin.service.DataBaseService;
import com.evrelin.util.StringUtil;
import com.evrelin.util.UiUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

//收藏店铺列表
public class MyFavorShopActivity extends WhaleBaseActivity implements Observer{

    private ListView m_listView;
    private DataBaseService m_dbservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfavorshop);
        m_listView = (ListView)findViewById(R.id.listShopView);

        m_dbservice =  DbServiceInstance.getInstance(getApplicationContext());
        // dataList is only set once this load succeeds and builds an adapter, which is why the
        // item click handler checks it for null.
        LoadMyFavorShopFromDataBase(0);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                MyFavorShopActivity.this.finish();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // position is checked against dataList, the list last passed to an adapter, so a
                // tap never reads past its end.
                if(MyFavorShopActivity.this.dataList!=null && position<MyFavorShopActivity.this.dataList.size()){
                    ShopVO shop=MyFavorShopActivity.this.dataList.get(position);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the shop screen from the task when
                    // the task is reset from the launcher.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.setClassName(MyFavorShopActivity.this, ShopActivity.class.getName());
                    intent.putExtra("name", shop.name);
                    // Every extra is sent as a string, id and coordinates included; the
                    // "slotitude" key carries the longitude.
                    intent.putExtra("sid", String.valueOf(shop.id));
                    intent.putExtra("sAddress", String.valueOf(shop.address));
                    intent.putExtra("slatitude", String.valueOf(shop.latitude));
                    intent.putExtra("slotitude", String.valueOf(shop.longtitude));
                    startActivity(intent);
                }
            }
        });
        // The long-press menu has a single item with id 0; onContextItemSelected does not check
        // the item id, so any selection there starts the delete.
        m_listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("操作");
                menu.add(0, 0, 0, "删除");
            }
        });
    }

    private List<ShopVO> m_shoplist;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = menuInfo.position;
        // The bounds check keeps a menu position outside the current list from being used.
        if(m_shoplist!=null && index>=0 && index<m_shoplist.size())
        {
            final ShopVO shopVO=m_shoplist.get(index);
            // Deletion waits for the user's confirmation; the shop object is captured now, and the
            // position index is reused when the user confirms.
            UiUtil.showComfirmDlg(MyFavorShopActivity.this, getString(R.string.del_comfirm), getString(R.string.del_fav_shop), getString(R.string.str_button_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(shopVO!=null)
                    {
                        // The list entry is removed only after the database delete succeeds, so a
                        // failed delete leaves the row visible.
                        boolean succ=m_dbservice.deleteShopById(shopVO.id);
                        if(succ)
                        {
                            m_shoplist.remove(index);
                            m_listView.setAdapter(new MyFavorShopListAdapter(m_shoplist));
                        }
                    }
                }
            });
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Builds one shop row; its constructor writes the activity's dataList field, so creating an
     * adapter also changes which list the row click handler reads.
     */
    class MyFavorShopListAdapter extends BaseAdapter {
        public MyFavorShopListAdapter(List<ShopVO> dataListNew) {
            dataList = dataListNew;
        }

        public int getCount() {
            return dataList.size();
        }
        public Object getItem(int position) {
            return dataList.get(position);
        }
        /**
         * Item ids are the shop ids.
         */
        public long getItemId(int position) {
            ShopVO shop = dataList.get(position);
            return shop.id;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShopVO shop = dataList.get(position);
            LayoutInflater inflate = LayoutInflater.from(MyFavorShopActivity.this);
            // A new row is inflated on every call; convertView is not reused.
            View view = inflate.inflate(R.layout.child_list_item, null);
            //推荐、买赠、满减
            TextView tvdiscnt = (TextView) view.findViewById(R.id.tvdiscnt);
            ImageView imgviewhot = (ImageView) view.findViewById(R.id.imgviewhot);
            // The shared row layout has hot, closed, discount and extension parts, all of which
            // this list hides.
            imgviewhot.setVisibility(View.INVISIBLE);

            //店铺logo
            ImageView shopImage = (ImageView) view.findViewById(R.id.shopImage);
            if (StringUtil.isNotEmpty(shop.pic))
            {
                //异步下载店铺logo
                AsyncDonwLoadImage(shop.pic + WhaleConstants.IMG_SIZE_48, shopImage, R.drawable.img_loading, shop.cacheShopBitmap);
            } else
            {
                shopImage.setImageResource(R.drawable.not_shop_logo);
            }

            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.setClassName(MyFavorShopActivity.this, ShopActivity.class.getName());
                    intent.putExtra("name", shop.name);
                    intent.putExtra("sid", String.valueOf(shop.id));
                    intent.putExtra("sAddress", String.valueOf(shop.address));
                    intent.putExtra("slatitude", String.valueOf(shop.latitude));
                    intent.putExtra("slotitude", String.valueOf(shop.longtitude));
                    startActivity(intent);
                }
            };
            // Tapping the logo opens the same shop page as tapping the row, with identical extras.
            shopImage.setOnClickListener(onClickListener);


            //店铺状态图标
            ImageView closeshopimg = (ImageView)view.findViewById(R.id.shopcloseimg);
            if(closeshopimg!=null)
            {
                closeshopimg.setVisibility(View.INVISIBLE);
            }
            LinearLayout extensionpart = (LinearLayout) view.findViewById(R.id.ll_extension);
            if (extensionpart != null) {
                extensionpart.setVisibility(View.GONE);
            }
            if (tvdiscnt != null) {
                tvdiscnt.setVisibility(View.INVISIBLE);
            }
            //店铺名称
            TextView shopName = (TextView) view.findViewById(R.id.shopName);
            shopName.setText(shop.name);

            //送餐时间
            TextView shopTime = (TextView) view.findViewById(R.id.shopTime);
            // Delivery time is written only when both ends are present; otherwise the layout's own
            // text stays.
            if (StringUtil.isNotEmpty(shop.startTimeStr) && StringUtil.isNotEmpty(shop.endTimeStr)) {
                shopTime.setText("送餐时间：" + shop.startTimeStr + "~" + shop.endTimeStr);
            }

            //外送费
            TextView sendFeeTv = (TextView) view.findViewById(R.id.sendFeeTv);
            // When StringUtil.isNotEmptyNum rejects sendFee the row shows 无外送费 instead of a fee.
            if (StringUtil.isNotEmptyNum(shop.sendFee))
            {
                sendFeeTv.setText("外送费:￥" + shop.getSendFee());
            } else
            {
                sendFeeTv.setText("无外送费");
            }
            //起送价格 份 距离
            TextView sendStartSum = (TextView) view.findViewById(R.id.sendStartSum);
            StringBuffer buff = new StringBuffer();
            // isfirstentry puts a | only between parts that are present. Example: a start sum
            // printing as 20, amount "2" and distance "500m" give 20元起送|2份起送|500m; with only a
            // distance the text is just 500m.
            boolean isfirstentry=true;
            if (shop.getStartSum() != null && shop.getStartSum() > 0)
            {
                buff.append(shop.getStartSum());
                buff.append("元起送");
                isfirstentry=false;
            }
            if (StringUtil.isNotEmpty(shop.getStartAmout()))
            {
                if(!isfirstentry)
                {
                    buff.append("|");
                }
                buff.append(shop.getStartAmout());
                buff.append("份起送");
                isfirstentry=false;
            }
            if(StringUtil.isNotEmpty(shop.getDistanceDesc()))
            {
                if(!isfirstentry)
                {
                    buff.append("|");
                }
                buff.append(shop.getDistanceDesc());
            }
            String info = buff.toString();
            if(StringUtil.isBlank(info))
            {
                sendStartSum.setText("");
            }else{
                sendStartSum.setText(info);
            }

            return view;
        }
    }
    /**
     * Set by every adapter constructor; null until the first successful load.
     */
    private List<ShopVO> dataList;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    void LoadMyFavorShopFromDataBase(int page) {
        // m_shoplist is replaced before the query, so it holds a new list even when the query
        // fails; the adapter, and with it dataList, is only rebound on success.
        m_shoplist = new ArrayList<ShopVO>();
        boolean succ = m_dbservice.QueryFavorShop(m_shoplist);
        if (succ) {
            m_listView.setAdapter(new MyFavorShopListAdapter(m_shoplist));
        }
    }
}
