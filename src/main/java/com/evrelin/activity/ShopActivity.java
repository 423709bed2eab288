/*
 * Shows one shop's menu fetched from the API and lets the user build an order in the shared
 * `WhaleApplication.shoppingCart`, then continue to the confirm screen. `onCreate` reads the shop
 * id and name from the intent, wires the buttons, starts `asyncLoadShops` and measures one row.
 * The load callback puts the shop into the cart, may move products matching the search keyword to
 * the front, installs a `ProductListAdapter`, and builds the category list and the name-keyed
 * `cateMap` used by the category dialog. Every row's controls share one
 * `ProdItemCountButtonListener`, which toggles a product's `selected` flag to expand or collapse
 * the row, or changes its amount and updates the cart and the total label.
 */
package com.evrelin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.ProductVO;
import com.evrelin.entity.Response;
import com.evrelin.entity.ShopCateVO;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.Callback;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ShopActivity extends WhaleBaseActivity {
	private ListView listView;
	private Button nextStep;
	private String sid;
	private String name;
	/**
	 * Height of one freshly inflated row, measured in `Measure`; used to scroll an expanded row
	 * back into view.
	 */
	private float m_cellheight;
	private List<ShopCateVO> cateList;
	/**
	 * Keyed by category display name, so a later category with the same name replaces an earlier
	 * one.
	 */
	private Map<String, ShopCateVO> cateMap = new HashMap<String, ShopCateVO>();
	/**
	 * Index into `cateList`, where 0 is the "all" entry; -1 means no item is checked when the
	 * dialog opens.
	 */
	private int selectCateIndex = -1;
	private TextView m_tvtotalprice;
	private TextView m_tvClass;
	/**
	 * Stays null until the shop has loaded; `onResume` checks it, but the two refresh methods
	 * assume it is set.
	 */
	private ProductListAdapter m_proslistadaptor = null;
	/**
	 * One instance serves every row; it finds the row from the view tags set in `getView`.
	 */
	private ProdItemCountButtonListener m_itembuttonlistener = new ProdItemCountButtonListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_activity);

		listView = (ListView) findViewById(R.id.shopProdListView);
		m_tvtotalprice = (TextView) findViewById(R.id.tvtotalprice);

		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		name = intent.getStringExtra("name");
		m_tvClass = (TextView) findViewById(R.id.tv_class);

		TextView shopTitle = (TextView) findViewById(R.id.shop_title);
		// Names longer than 8 characters keep only their first 7 plus "...", so a 10-character
		// name shows as 7 characters and the ellipsis.
		if (name.length() > 8) {
			shopTitle.setText(name.substring(0, 7) + "...");
		} else {
			shopTitle.setText(name);
		}

		nextStep = (Button) findViewById(R.id.next_step);
		if(nextStep != null) {
			nextStep.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShopDetailVO currshopdetail = WhaleApplication.GetCurrentShopDetail();
					// While the shop is closed, checkout is refused before any cart check.
					if(currshopdetail != null && currshopdetail.isclose) {
						ToastHelper.ShowWarning(ShopActivity.this,getString(R.string.shopisnotinworktime));
					} else {
						float currentsum = WhaleApplication.shoppingCart.getSum();
						int amount = WhaleApplication.shoppingCart.getAmout();
						float startsum = 0;
						if(WhaleApplication.shoppingCart.mShopDetail != null) {
							// Goes through `intValue`, so any fraction of the minimum order sum is
							// dropped before the comparison.
							startsum = WhaleApplication.shoppingCart.mShopDetail.startSum.intValue();
						}

						// The checks run in order: empty cart, then minimum sum, then minimum item
						// count; only the first failure is shown.
						if (WhaleApplication.shoppingCart.isEmpty()) {
							ToastHelper.ShowWarning(ShopActivity.this,getString(R.string.must_sel_prod));
						} else if(currentsum < startsum) {
							ToastHelper.ShowWarning(ShopActivity.this,getString(R.string.notreach_startsum) + ":￥" + startsum + "元哦");
						}  else {
							int startAmount = 0;
							if(WhaleApplication.shoppingCart.mShopDetail != null) {
								// `startAmout` is a string; a null or unparsable value throws and
								// falls back to 0, which means no minimum count.
								try {
									startAmount = Integer
									.parseInt(WhaleApplication.shoppingCart.mShopDetail.startAmout);
								} catch (Exception e) {
									startAmount = 0;
								}
							}

							if(amount < startAmount) {
								ToastHelper.ShowWarning(ShopActivity.this,getString(R.string.notreach_startamount) + ":" + startAmount + "份哦");
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setClassName(ShopActivity.this, ConfirmActivity.class
										.getName());
								startActivity(intent);
							}
							
						}
					}
				}
			});
		}

		LinearLayout back = (LinearLayout) findViewById(R.id.ll_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout catall = (LinearLayout) findViewById(R.id.LL_Catalog);
		catall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectCate();
			}
		});
		
		listView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ProductVO product = (ProductVO) listView
								.getItemAtPosition(position);
						if (product != null) {
							// A tap anywhere on a row expands or collapses its detail panel, which
							// `getView` draws from `selected`.
							product.selected = !product.selected;
							RefreshFoodList();
						}
					}
				});

		Button viewShopBt = (Button) findViewById(R.id.view_shop_bt);
		viewShopBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StringUtil.isNotEmpty(sid)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// With `NO_HISTORY`, the detail screen is not kept in the back stack once the
					// user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("shopId", sid);
					intent.putExtra("shopName", name);
					intent.setClassName(ShopActivity.this,
							ShopDetailActivity.class.getName());
					startActivity(intent);
				}
			}
		});

		asyncLoadShops();
		
		// 计算显示行高
  		this.Measure();
	}

	private void Measure() {
  		// Measuring with 0,0 (unspecified width and height) gives the layout's natural height, not
  		// one limited by the list.
  		View  convertView = LayoutInflater.from(ShopActivity.this).inflate(R.layout.food_sel_listrootitem, null);
  		convertView.measure(0,0);
		this.m_cellheight = convertView.getMeasuredHeight();
  	}

	// 根据分类名显示产品列表
	private void selectCateByName(String strCate) {
		String strAllCate = this.getString(R.string.all_cate);
		// The "all" entry is matched by its name before the map is used; it has no id, so it never
		// reaches the id filter.
		if (strAllCate.equals(strCate)) {
			m_proslistadaptor = new ProductListAdapter(
					WhaleApplication.shoppingCart.mShopDetail.getProducts());
			listView.setAdapter(m_proslistadaptor);
		} else {
			ShopCateVO cate = cateMap.get(strCate);
			if(cate != null) {
				List<ProductVO> totalProdList = WhaleApplication.shoppingCart.mShopDetail.getProducts();
				List<ProductVO> filterProdList = new ArrayList<ProductVO>();
				for(ProductVO prod : totalProdList) {
					// The ids are compared as `long` values, so two boxed ids with equal value
					// match.
					if(prod.cateId.longValue() == cate.id.longValue()) {
						filterProdList.add(prod);
					}
				}	
				m_proslistadaptor = new ProductListAdapter(filterProdList);
				listView.setAdapter(m_proslistadaptor);
			}
		}
		// The label is updated even when the name is not in `cateMap`, in which case the list is
		// left as it was.
		m_tvClass.setText(strCate);
	}

	// 产品分类选择框
	private void selectCate() {
		if (cateList != null) {
			// The dialog lists categories in `cateList` order, with the "all" entry first.
			String[] strGoodsCateItems = new String[cateList.size()];
			for (int i = 0; i < cateList.size(); i++) {
				strGoodsCateItems[i] = cateList.get(i).cateName;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.prod_cate));
			builder.setSingleChoiceItems(strGoodsCateItems, selectCateIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							int oldindex = selectCateIndex;
							selectCateIndex = item;
							dialog.cancel();
							// Choosing the item that is already checked only closes the dialog,
							// without rebuilding the adapter.
							if (oldindex != selectCateIndex) {
								selectCateByName(cateList.get(item).cateName);
							}
						}
					});
			builder.setCancelable(true);
			builder.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Once the menu has loaded, the label and the rows follow the cart, which the confirm
		// screen may have changed.
		if (m_proslistadaptor != null) {
			OnChoosedFoodChanged();
			RefreshFoodList();
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void RefreshFoodListRowAtIndex(int itemindex) {
		// `itemindex` is not used; every visible row is redrawn.
		m_proslistadaptor.notifyDataSetChanged();
	}

	public void RefreshFoodList() {
		m_proslistadaptor.notifyDataSetChanged();
	}

	// 获取商家及产品信息
	private void asyncLoadShops() {
		// The progress text is the loading prompt followed by the shop name.
		String waitingmsg = this.getString(R.string.getting_shop) + name;
		super.AsyncGetTextReq(new Callable<ShopDetailVO>() {
			public ShopDetailVO call() throws Exception {
				Response<ShopDetailVO> resp = getApiService().getShop(
						WhaleApplication.mGloableData.cityCode, sid);
				// On an API error the task yields null, and the callback then does nothing.
				if (!resp.hasError) {
					return resp.data;
				}
				return null;
			}
		}, new Callback<ShopDetailVO>() {
			public void onCallback(final ShopDetailVO shopDetail) {
				if (shopDetail != null) {
					// The shop goes into the cart first, so the total label computed next and the
					// product list both come from this shop's detail.
					WhaleApplication.shoppingCart.setShop(shopDetail);
					OnChoosedFoodChanged();
					// 排序处理,通过搜索进入则，优先显示搜索到的分类
					String searchKeyWord = WhaleApplication.mSearchKeyWord ;
					boolean bNeedSort = false;
					if(StringUtil.isNotEmpty(searchKeyWord)) {
						bNeedSort = true;
					}
					// Stable partition: products whose name contains the keyword come first, both
					// groups keep their order; with keyword "rice", [soup, fried rice, tea, rice
					// bowl] becomes [fried rice, rice bowl, soup, tea].
					if(bNeedSort) {
						List<ProductVO> firstProducts = new ArrayList<ProductVO>();
						List<ProductVO> lastProducts = new ArrayList<ProductVO>();						
						List<ProductVO> products = WhaleApplication.shoppingCart.mShopDetail.getProducts();
						for( ProductVO prod : products ) {
							if(prod.name.indexOf(searchKeyWord) != -1) {
								firstProducts.add(prod);
							} else {
								lastProducts.add(prod);
							}
						}	
						if(lastProducts.size() > 0) {
							firstProducts.addAll(lastProducts);
						}
						// The reordered list is stored back in the cart's shop detail, so the
						// "all" view and the category filters both use the new order.
						WhaleApplication.shoppingCart.mShopDetail.setProducts(firstProducts);
					}
					m_proslistadaptor = new ProductListAdapter(WhaleApplication.shoppingCart.mShopDetail.getProducts());
					listView.setAdapter(m_proslistadaptor);
					
					// 排序分类处理					
					cateList = shopDetail.getCates();
					if(cateList == null)
						cateList = new ArrayList<ShopCateVO>();
					ShopCateVO allCate = new ShopCateVO();
					allCate.cateName = ShopActivity.this.getString(R.string.all_cate);
					// The synthetic "all" entry is inserted at index 0, matching `selectCateIndex`
					// 0 in the dialog.
					cateList.add(0,allCate);
					if(bNeedSort) {
						for (ShopCateVO cate : cateList) {
							// When several category names contain the keyword, the last match
							// wins; the "all" entry is checked too.
							if(cate.getCateName().indexOf(searchKeyWord) != -1) {
								selectedCateName = cate.getCateName();
							}
							cateMap.put(cate.getCateName(), cate);
						}
					} else {
						for (ShopCateVO cate : cateList) {
							cateMap.put(cate.getCateName(), cate);
						}
					}
					// Set only by a keyword match; otherwise the full list installed above stays
					// on screen.
					if(StringUtil.isNotBlank(selectedCateName)) {
						selectCateByName(selectedCateName);
					}
					
					// 关店提醒
					ShopDetailVO currshopdetail = WhaleApplication.GetCurrentShopDetail();
					// The warning appears on load; taps on rows and on checkout are blocked
					// separately while the shop is closed.
					if(currshopdetail != null && currshopdetail.getIsClose()) {
						ToastHelper.ShowLongWarning(ShopActivity.this,getString(R.string.shopisnotinworktime));
					}
				}
			}
		}, true, "", waitingmsg);

	}

	private String selectedCateName = null;

	/**
	 * Backs the list with the given products; `getItemId` returns each product's id and rows are
	 * recycled through `convertView`.
	 */
	class ProductListAdapter extends BaseAdapter {

		private List<ProductVO> dataList;

		public ProductListAdapter(List<ProductVO> data) {
			this.dataList = data;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return dataList.get(position).id;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflate = LayoutInflater
						.from(ShopActivity.this);
				convertView = inflate.inflate(R.layout.food_sel_listrootitem,
						null);
			}
			Button decbutton = (Button) convertView.findViewById(R.id.bt_deccount);
			Button incbutton = (Button) convertView.findViewById(R.id.bt_inccount);
			Button shrinkbutton = (Button) convertView.findViewById(R.id.bt_shrink);
			TextView tvname = (TextView) convertView.findViewById(R.id.foodname);
			TextView tvinfo = (TextView) convertView.findViewById(R.id.foodinfo);
			View llexpand = convertView.findViewById(R.id.llexpand);
			RelativeLayout llbase = (RelativeLayout) convertView
					.findViewById(R.id.llbase);
			TextView tvcount = (TextView) convertView.findViewById(R.id.tv_count);
			ImageView checkonimg = (ImageView) convertView
					.findViewById(R.id.product_check_bt);
			ImageView hottagimg = (ImageView) convertView.findViewById(R.id.imghot);
			llexpand.setVisibility(View.GONE);
			TextView tvsaletag = (TextView)convertView.findViewById(R.id.tvsale);
			TextView tvfooddiscnt = (TextView) convertView.findViewById(R.id.tvfooddiscnt);

			ProductVO product = dataList.get(position);
			// Copies the cart's amount into the product, so rows show cart quantities after other
			// screens change the cart.
			if (WhaleApplication.shoppingCart.contains(product)) {
				product.setAmount(WhaleApplication.shoppingCart.get(product)
						.getAmount());
			}
			if (product != null && tvname != null && tvinfo != null) {
				tvname.setText(product.getName());
				if (product.getAmount() > 0) {
					tvinfo.setText(getString(R.string.rmb)
							+ String.valueOf(product.getPrice()));
				} else {
					tvinfo.setText(getString(R.string.rmb)
							+ String.valueOf(product.getPrice()));
				}
				if (product.isSelected()) {
					llexpand.setVisibility(View.VISIBLE);
				} else {
					llexpand.setVisibility(View.GONE);
				}
				// The check mark stays hidden while the amount is zero, keeping its space in the
				// layout.
				if (product.getAmount() == 0)
					checkonimg.setVisibility(View.INVISIBLE);
				else {
					checkonimg.setVisibility(View.VISIBLE);
					
				}
				if (hottagimg != null) {
					if (product.getIshot())
						hottagimg.setVisibility(View.VISIBLE);
					else
						hottagimg
								.setVisibility(View.INVISIBLE);
				}
				tvcount.setText(String.valueOf(product.getAmount()));
			}
			// Recycled rows get fresh tags each time: the row base and the collapse button carry
			// the position, while the +/- buttons carry the row view, whose own tag is the
			// position.
			llbase.setOnClickListener(m_itembuttonlistener);
			decbutton.setOnClickListener(m_itembuttonlistener);
			incbutton.setOnClickListener(m_itembuttonlistener);
			shrinkbutton.setOnClickListener(m_itembuttonlistener);
			llbase.setTag(Integer.valueOf(position));
			incbutton.setTag(convertView);
			decbutton.setTag(convertView);
			shrinkbutton.setTag(Integer.valueOf(position));
			convertView.setTag(Integer.valueOf(position));
			ImageView shopImage = (ImageView) convertView.findViewById(R.id.shopImage);
			if (shopImage != null) {
				if (!StringUtil.isEmpty(product.pic)) {
					// The image URL is the product picture plus a size suffix; the product's
					// cached bitmap is passed along.
					AsyncDonwLoadImage(product.pic + WhaleConstants.IMG_SIZE_48, shopImage, R.drawable.img_loading, product.cachePicBitmap);
				} else {
					shopImage.setImageResource(R.drawable.not_shop_logo);
				}
			}
			if(product.isdistcnt) {
				// On discounted items the original price is struck through and the discounted
				// price is shown with one decimal, for example a discount value of 8.5 shows as
				// "8.5折".
				tvinfo.getPaint().setFlags(tvinfo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				if(tvfooddiscnt != null) {
					tvfooddiscnt.setVisibility(View.VISIBLE);
					tvfooddiscnt.setText(getString(R.string.rmb) + String.format("%.1f", product.getDistCntPrice()));
				}
				if(tvsaletag != null) {
					tvsaletag.setVisibility(View.VISIBLE);
					tvsaletag.setText(String.format("%.1f", product.getDistCntValue()) + "折");
				}
			} else {
				// The strike flag is cleared explicitly because a recycled row may still carry it
				// from a discounted product.
				tvinfo.getPaint().setFlags(tvinfo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				if(tvfooddiscnt != null) {
					tvfooddiscnt.setVisibility(View.INVISIBLE);
				}
				if(tvsaletag != null) {
					tvsaletag.setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}

	}

	void OnChoosedFoodChanged() {
		// Builds the label as count, "份", then the sum in brackets: 3 items totalling 25.5 give
		// "3份(￥25.5)".
		float price = WhaleApplication.shoppingCart.getSum();
		int count = WhaleApplication.shoppingCart.getAmout();
		if (m_tvtotalprice != null) {
			String strPrice = String.valueOf(price);
			m_tvtotalprice.setText((String.valueOf(count) + "份(￥" + strPrice + ")"));
		}
	}

	// 产品选择按钮监听器
	class ProdItemCountButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			ShopDetailVO currshopdetail = WhaleApplication.GetCurrentShopDetail();
			// While the shop is closed, every row control ignores taps.
			if(currshopdetail != null && currshopdetail.isclose) {
				return;
			}
						
			if (v.getId() == R.id.llbase) {
				Object obj = v.getTag();
				// The class must be exactly `Integer`; any other tag is ignored.
				if (obj.getClass() == Integer.class) {
					Integer index = (Integer) obj;
					ProductVO product = (ProductVO) listView
							.getItemAtPosition(index);
					if (product != null) {
						RefreshFoodList();
						product.selected = !product.selected;
						// 展开后超出列表底部时向上滚动
						if (product.selected) {
							// Converts the adapter position to a child index among the visible
							// rows, since `getChildAt` counts only those.
							int pos = index
									- listView
											.getFirstVisiblePosition();
							View oldview = listView
									.getChildAt(pos);
							if (oldview != null) {
								float listheight = listView.getHeight();
								float viewtop = oldview.getTop();
								// If the expanded row would end below the list, it is pinned so
								// its full height fits: list 800, cell 120, row top 720 gives 840
								// > 800, so the row is placed at 680.
								if ((m_cellheight + viewtop) > listheight) {
									int posy = (int) (listheight - m_cellheight);
									listView.setSelectionFromTop(index,
											posy);

								}
							}
						}
					}
				}
			} else if (v.getClass() == Button.class) {
				//如果产品处于隐藏状态，点击后展开
				Button bt = (Button) v;
				if(bt.getId() == R.id.bt_shrink){
					Object obj = bt.getTag();
					if (obj.getClass() == Integer.class) {
						Integer sindex = (Integer) obj;
						ProductVO sproduct = (ProductVO) listView.getItemAtPosition(sindex);
						if (sproduct != null) {
							sproduct.selected = !sproduct.selected;
							RefreshFoodList();
						}
					}
				}else{
					// 否则执行相关加减操作
					Object objviewitem = bt.getTag();
					int index = -1;
					TextView tvcount = null;
					ImageView checkonimg = null;
					if (objviewitem instanceof View) {
						View listitemview = (View) objviewitem;
						Object obj = listitemview.getTag();
						// The position comes from the row view's tag, and the count text and check
						// mark are looked up in that same row, so the update stays on the tapped
						// row.
						if (obj != null && obj.getClass() == Integer.class) {
							index = ((Integer) obj).intValue();
						}
						tvcount = (TextView) listitemview
								.findViewById(R.id.tv_count);
						checkonimg = (ImageView)listitemview.findViewById(R.id.product_check_bt);
					}
					if (tvcount != null && index >= 0) {
						ProductVO product = (ProductVO) listView
								.getItemAtPosition(index);
						int count = 0;
						if (bt.getId() == R.id.bt_inccount) {
							// `incamout` and `decamount` return the product's new amount, which
							// drives both the label and the cart change below.
							count = product.incamout(1);
						} else if (bt.getId() == R.id.bt_deccount) {
							count = product.decamount(1);
						}
						tvcount.setText(String.valueOf(count));
						// A zero count removes the product from the cart; any other count passes
						// it to `selectProd`.
						if (count == 0){
							checkonimg.setVisibility(View.GONE);
							WhaleApplication.shoppingCart.removeProd(product);
						}
						else{
							checkonimg.setVisibility(View.VISIBLE);
							WhaleApplication.shoppingCart.selectProd(product);
						}
						// Refreshes the total label after every amount change.
						OnChoosedFoodChanged();
					}
				}
				
			}
		}

	}

}
