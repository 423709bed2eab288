/*
 * Shows the saved delivery addresses from the local database in a list and lets the user open an
 * add or edit screen, or delete an entry after confirming. m_curraddresslistpage holds the rows
 * currently bound to the ListView, and every load or delete binds a new MyFavorAddressListAdapter
 * over that list instead of notifying the old one. Each row's buttons carry their Address as a
 * view tag and share one AddressOperationListener, which tells them apart by view id. Adding and
 * editing happen in a separate activity, and onResume reloads the list once whenever
 * GlobalStatus.m_needaddressberefresh has been set.
 */
package com.evrelin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.entity.Address;
import com.evrelin.service.DataBaseService;
import com.evrelin.util.MobileUtil;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.UiUtil;
import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

//收藏收货地址列表
public class MyFavorAddressActivity extends WhaleBaseActivity implements Observer{
    private ListView m_listView;
    /**
     * Obtained in onCreate from DbServiceInstance with the application context; every query,
     * insert and delete in this screen goes through it.
     */
    private DataBaseService m_dbservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfavoraddress);
        m_listView = (ListView)findViewById(R.id.listShopView);
        m_dbservice = DbServiceInstance.getInstance(getApplicationContext());
        // This first load runs before m_addressoperalistener is assigned at the end of onCreate;
        // the ListView builds its rows in a later layout pass, after onCreate returns, so the row
        // buttons still receive the listener.
        LoadMyFavorAddressFromDataBase(0);
        Button addAddress =(Button)findViewById(R.id.addaddress);
        addAddress.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
             // An id of -1 with empty fields and ismodify false opens the editor in add mode.
             StartAddModifyAddressActivity(-1,"","","",false);   
            }
        });
        
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                MyFavorAddressActivity.this.finish();
            }
        });
        m_addressoperalistener = new AddressOperationListener();
    }
    
    /**
     * One listener instance shared by the set-default, edit and delete buttons of every row; the
     * tag on the clicked button says which Address it acts on.
     */
    private AddressOperationListener m_addressoperalistener;
    /**
     * Binds one Address per row, showing link person, address and phone, and wires the row's three
     * buttons to the shared listener.
     */
    class MyFavorAddressListAdapter extends BaseAdapter {

        private List<Address> dataList;
        public MyFavorAddressListAdapter(List<Address> dataList) {
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        /**
         * Every row reports id 0; rows are identified through their tagged Address objects rather
         * than item ids.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position,  View convertView, ViewGroup parent) {
          final Address address = dataList.get(position);   
          LayoutInflater inflate = LayoutInflater.from(MyFavorAddressActivity.this);  
          // A fresh row is inflated on every call and convertView is not reused, so each row gets
          // new buttons tagged with the current Address.
          View view = inflate.inflate(R.layout.address_list_item, null); 
          TextView tvPeopleName = (TextView) view.findViewById(R.id.tvlinkpeople);
          tvPeopleName.setText(address.m_LinkPerson);
          
          TextView tvPeopleAddress = (TextView) view.findViewById(R.id.tvlinkaddress);
          tvPeopleAddress.setText(address.m_Address);
          
          TextView tvlinkphone = (TextView) view.findViewById(R.id.tvlinkphone);
          tvlinkphone.setText(address.m_LinkPhone);
          
          Button btsetdefault = (Button) view.findViewById(R.id.btsetdefault);
          // The tag is the same Address object held in the list, which lets the delete handler
          // find it again by reference.
          btsetdefault.setTag(address);
          btsetdefault.setOnClickListener(m_addressoperalistener);
          
          Button btedit = (Button) view.findViewById(R.id.btedit);
          btedit.setTag(address);
          btedit.setOnClickListener(m_addressoperalistener);
          
          Button btdelete = (Button) view.findViewById(R.id.btdelete);
          btdelete.setTag(address);
          btdelete.setOnClickListener(m_addressoperalistener);
          
          return view;
        }
    }
    /**
     * Handles an add-address AlertDialog with link man, address and phone fields; only button
     * clicks do work, the cancel and dismiss callbacks are empty.
     */
    class AddAddressDialogListener implements DialogInterface.OnCancelListener,DialogInterface.OnDismissListener,DialogInterface.OnClickListener{
     
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
            @Override
            public void onCancel(DialogInterface dialog) {
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==AlertDialog.BUTTON_POSITIVE)
                {//这里是点击了确定按钮,需要处理用户的相关逻辑
                    // The fields are looked up by id in the dialog's own content, so the dialog
                    // must be an AlertDialog whose view holds address_linkman, address_linkaddress
                    // and address_linkphone.
                    if(dialog!=null && dialog instanceof AlertDialog){
                     AlertDialog alertdlg =(AlertDialog)dialog;
                     AutoCompleteTextView editlinkman = null;
                     AutoCompleteTextView editlinkaddress = null;
                     AutoCompleteTextView editlinkphone = null;
                     View view = alertdlg.findViewById(R.id.address_linkman);
                     if(view!=null && view instanceof EditText){
                         editlinkman=(AutoCompleteTextView)view;
                     }
                     view = alertdlg.findViewById(R.id.address_linkaddress);
                     if(view!=null && view instanceof EditText){
                         editlinkaddress=(AutoCompleteTextView)view;
                     }
                     view = alertdlg.findViewById(R.id.address_linkphone);
                     if(view!=null && view instanceof EditText){
                         editlinkphone=(AutoCompleteTextView)view;
                     }
                     String  linkman =editlinkman.getText().toString();
                     String  linkadd =editlinkaddress.getText().toString();
                     String  linkphone =editlinkphone.getText().toString();
                     // Marking the dialog as not showing keeps it open when a check below fails
                     // and returns, so the user can correct the input; only a successful insert
                     // sets it back so the dialog can close.
                     setDialogClose(dialog,false);//先设置不关闭,如果存储数据失败，可以不返回关闭
                     // Checks run in the order link man, phone present, phone format, address; the
                     // first failure shows its warning and stops.
                     if(StringUtil.isEmpty(linkman))
                     {
                         ToastHelper.ShowWarning(MyFavorAddressActivity.this,MyFavorAddressActivity.this.getString(R.string.must_input)+MyFavorAddressActivity.this.getString(R.string.link_man));
                         return;
                     }
                     if(StringUtil.isEmpty(linkphone))
                     {
                         ToastHelper.ShowWarning(MyFavorAddressActivity.this,MyFavorAddressActivity.this.getString(R.string.must_input)+MyFavorAddressActivity.this.getString(R.string.tel));
                         return;
                     }
                     if (!MobileUtil.isMobileNO(linkphone))
                     {
                         ToastHelper.ShowWarning(MyFavorAddressActivity.this, MyFavorAddressActivity.this.getString(R.string.valid_error_tel));
                         return;
                     }
                     if(StringUtil.isEmpty(linkadd))
                     {
                         ToastHelper.ShowWarning(MyFavorAddressActivity.this,MyFavorAddressActivity.this.getString(R.string.must_input)+MyFavorAddressActivity.this.getString(R.string.addr));
                         return;
                     }
                     boolean succ = m_dbservice.AddFavorAddress(linkman, linkphone, linkadd,"","");
                     if(succ)
                      {
                         setDialogClose(dialog,true);
                         // On success the list is queried again so the new entry appears.
                         LoadMyFavorAddressFromDataBase(0);
                      }else{
                         ToastHelper.ShowWarning(MyFavorAddressActivity.this,MyFavorAddressActivity.this.getString(R.string.add_addr_error));
                      }
                    }
                    
                }else if(which== AlertDialog.BUTTON_NEGATIVE){
                    setDialogClose(dialog,true);//这里点取消后，dialog会自动消失
                }
                
            }
        }
    /**
     * Writes the private mShowing flag through reflection and returns false if the field cannot be
     * found or set. The field is looked up on the dialog's direct superclass only, so it is found
     * when that superclass declares mShowing, as with AlertDialog extending Dialog.
     */
    private boolean setDialogClose(DialogInterface dialog,boolean isClose)
    {
        boolean result=true;
        try {
            //setAccessible是启用和禁用访问安全检查的开关,值为true则表示反射的对象在使用时应该取消java语言访问检查
            //值为false则表示反射的对象应该实施java语言访问检查；并不是设为true就可以随意操作的，要不然由private修饰的值也可以随意更改啦
            Field field =dialog.getClass().getSuperclass().getDeclaredField("mShowing");//mShowing是Dialog类下的变量
            field.setAccessible(true);
            field.set(dialog,isClose);
        } catch (Exception e) {
            e.printStackTrace();
            result=false;
        }
        return result;
    }
    
    
    /**
     * Routes row button clicks by view id: edit opens the editor prefilled from the tagged
     * Address, delete asks for confirmation first.
     */
    class AddressOperationListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
          if(v instanceof  Button){
            Object tagobj= v.getTag();
            if(tagobj instanceof Address){
              Address address =(Address)tagobj;
              switch(v.getId())
              {
              case R.id.btedit:
                      {
                          // Argument order is id, person, address, phone; ismodify true makes the
                          // editor receive type "modify".
                          StartAddModifyAddressActivity(address.m_id,address.m_LinkPerson, address.m_Address,address.m_LinkPhone,true);
                      }
                      break;
              case R.id.btdelete:
                  {
                      if(m_curraddresslistpage!=null)
                      {
                          final Address finaladdress=address;
                          UiUtil.showComfirmDlg(MyFavorAddressActivity.this, getString(R.string.del_comfirm), getString(R.string.del_fav_addr), getString(R.string.str_button_confirm), new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                  // The list is searched by reference for the exact tagged object,
                                  // so an Address from an older list matches nothing. On a match
                                  // the row is deleted from the database first and removed from
                                  // the list only if that succeeds, then a new adapter redraws the
                                  // rows.
                                  for(int index=0;index<m_curraddresslistpage.size();index++)
                                  {
                                      Address dst=m_curraddresslistpage.get(index);
                                      if(dst==finaladdress)
                                      {
                                          boolean succ = m_dbservice.DeleteAddressById((int) finaladdress.m_id);
                                          if (succ) {
                                              m_curraddresslistpage.remove(index);
                                              m_listView.setAdapter(new MyFavorAddressListAdapter(m_curraddresslistpage));
                                          }
                                      }
                                  }
                              }
                          });
                      }
                  }

              }
            }
          }
                
        }
    }
    /**
     * Rows currently shown; null until the first query succeeds, which is why both delete paths
     * check it before use.
     */
    private List<Address> m_curraddresslistpage;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = menuInfo.position;
        if (m_curraddresslistpage != null && index >= 0 && index < m_curraddresslistpage.size()) {
            Address addresstodel = m_curraddresslistpage.get(index);
            if (addresstodel != null) {
                boolean succ = m_dbservice.DeleteAddressById((int) addresstodel.m_id);
                if (succ) {
                    m_curraddresslistpage.remove(index);
                    m_listView.setAdapter(new MyFavorAddressListAdapter(m_curraddresslistpage));
                }
            }
        }
        return super.onContextItemSelected(item);
    }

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
        // A set flag triggers one reload and is then cleared, so later resumes skip the query
        // until the flag is set again.
        if(GlobalStatus.m_needaddressberefresh==true)
        {
            LoadMyFavorAddressFromDataBase(0);
            GlobalStatus.m_needaddressberefresh=false;
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * page is not read; every call asks the service for the whole address list.
     */
    void LoadMyFavorAddressFromDataBase(int page) {
        // The field takes the new list only when the query succeeds, so it always matches what
        // the adapter shows.
        List<Address> newlist = new ArrayList<Address>();
        boolean succ = m_dbservice.QueryFavorAddress(newlist);
        if (succ) {
            m_curraddresslistpage = newlist;
            m_listView.setAdapter(new MyFavorAddressListAdapter(m_curraddresslistpage));
        }
    }
    
    //启动收货地址的添加或修改界面
    void StartAddModifyAddressActivity(long id,String linkman,String address,String phone,boolean ismodify)
    {
        String strlinkperson="";
        String strAddress="";
        String strLinkPhone="";
        if(linkman!=null)
        {
            strlinkperson=linkman;
        }
        if(address!=null)
        {
            strAddress=address;
        }
        if(phone!=null)
        {
            strLinkPhone=phone;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("name", strlinkperson);
        intent.putExtra("address", strAddress);
        intent.putExtra("phone", strLinkPhone);
        intent.putExtra("type", ismodify?"modify":"add");
        intent.putExtra("id",(int)id);
        // Setting the class name makes this an explicit intent to addmodifyaddressActivity even
        // though it was built with ACTION_VIEW.
        intent.setClassName(MyFavorAddressActivity.this, addmodifyaddressActivity.class.getName());
        startActivity(intent);
    }
}
