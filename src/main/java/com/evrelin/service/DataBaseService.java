/*
 * Stores favourite shops, favourite delivery addresses and a cache of shops for map search in a
 * local SQLite database opened by the constructor. The constructor gets a writable handle, keeps
 * it in m_database and creates the three tables if they are absent; every other method works
 * through that handle, so CloseDataService must be the last call on an instance. Add methods turn
 * their input into ContentValues and go through InsertRecord. The list queries fill a
 * caller-supplied list from a cursor capped at 20 rows and report success as a boolean, while the
 * count methods return an int. Most errors are caught and become false, -1 or a skipped row.
 */
package com.evrelin.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrelin.entity.Address;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopVO;
import com.evrelin.util.GpsUtility;

import java.util.List;

public class DataBaseService extends SQLiteOpenHelper {

	static boolean sizechecked = false;
	private SQLiteDatabase m_database = null;
	/**
	 * Cache table that AddOffLineShop fills, QueryAroundShop searches and deleteAllCacheShop
	 * empties.
	 */
	private String offliencachedshoptabe = "cachedofflineshopv0";//地图搜索数据库
	/**
	 * Favourite-shop table written by both AddFavorShop overloads and read or changed by
	 * QueryFavorShop, deleteShopById and QueryFavorShopCount.
	 */
	private String favorshoptablename = "favorshops_V0";// 收藏店铺列表

	public DataBaseService(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "EvreLinDB", factory, version);
		// The handle is opened here, so the tables below are set up on every construction rather
		// than in onCreate; "if not exists" makes the repeat harmless.
		m_database = getWritableDatabase();
	    
		// With no handle the tables are not created, and later methods that check m_database
		// return their failure values.
		if (m_database != null)
		{
			//新建数据库
			try
			{
				// All three statements share one try block, so if one throws, the ones after it do
				// not run and the error is swallowed. The id column here is declared unique, so
				// inserting a shop id that is already stored fails inside InsertRecord instead of
				// adding a second row.
				m_database.execSQL("create table if not exists "
						+ favorshoptablename + " (id integer primarykey unique , "
						+ "name text , address text ," + " level integer , "
						+ "latitude FLOAT , longtitude FLOAT, imgUrl text, "
						+ "sendfee text , sendstartsum integer, sendrange FLOAT , "
						+ "sendstartcount text , " + "sendstarttime text , sendendtime text , "
						+ "sendbusytime text)");
				
				//收藏地址列表
				m_database.execSQL("create table if not exists favoraddresss_test"
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT , "
						+ "linkman text , phone text , city text , "
						+ "zone text , address text)");

				//地图搜索数据库
				m_database.execSQL("create table if not exists "
						+ offliencachedshoptabe + " (uuid INTEGER PRIMARY KEY "
						+ "AUTOINCREMENT , "
						+ "id integer unique , name text , address text , level integer , "
						+ "latitude FLOAT , longtitude FLOAT, imgUrl text , sendfee FLOAT , "
						+ "sendstartsum FLOAT, sendrange FLOAT , "
						+ "sendstartcount text , sendstarttime text , sendendtime text)");
				
			}catch(SQLException e){
				
			}
		}
	}

	/**
	 * Schema setup happens in the constructor instead, so a change of version number leaves the
	 * existing tables as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the stored handle and then the helper; m_database still points at the closed handle
	 * afterwards, so no other method of this instance may be called after this.
	 */
	public void CloseDataService() {

		try {
			if (m_database != null) {
				m_database.close();
			}
			this.close();
		} catch (Exception e) {

		}
	}

	/**
	 * A null where clause removes every row of the cache table; failures are ignored.
	 */
	void deleteAllCacheShop() {

		try {
			m_database.delete(offliencachedshoptabe, null, null);
		} catch (Exception e) {

		}
	}

	/**
	 * Inserts one shop into the map-search cache. It returns true in every case, even when the
	 * insert fails or the id already exists, because the value from InsertRecord is discarded.
	 */
	public boolean AddOffLineShop(long sid, String sname, String address,float lat, float lon,
			String imgUrl, float sendfee, float sendstartsum, float sendrange, 
			String sendstartcount, String sendstarttime,String sendendtime) {

		//非收藏的,待搜索的店铺
		try {
			// Null strings become "", so these text columns never hold NULL.
			sname = sname == null ? "" : sname;
			address = address == null ? "" : address;
			imgUrl = imgUrl == null ? "" : imgUrl;
			sendstartcount = sendstartcount == null ? "" : sendstartcount;
			sendstarttime = sendstarttime == null ? "" : sendstarttime;
			sendendtime = sendendtime == null ? "" : sendendtime;
			
			// The keys must match the column names in the create statement, including longtitude;
			// insert fails on a name the table does not have.
			ContentValues cv = new ContentValues();
			cv.put("id", sid);
			cv.put("name", sname);
			cv.put("address", address);
			cv.put("latitude", lat);
			cv.put("longtitude", lon);
			cv.put("imgUrl", imgUrl);
			cv.put("sendfee", sendfee);
			cv.put("sendstartsum", sendstartsum);
			cv.put("sendrange", sendrange);
			cv.put("sendstartcount", sendstartcount);
			cv.put("sendstarttime", sendstarttime);
			cv.put("sendendtime", sendendtime);

			InsertRecord(cv, offliencachedshoptabe);

		} catch (Exception e) {
			
		}
		return true;

	}

	/**
	 * Copies a ShopVO into a favourite-shop row, turning null strings into "" and storing
	 * sendbusytime as "". It returns true for any non-null shop even if InsertRecord fails, for
	 * example on a duplicate id, and false only for null.
	 */
	public boolean AddFavorShop(ShopVO shoptoadd) {

		boolean result = false;

		if (shoptoadd != null) {
			result = true;
			long sid = shoptoadd.getId();
			String	sname = shoptoadd.getName();
			String 	address = shoptoadd.getAddress();
			float	lat = shoptoadd.getLatitude();
			float	lon = shoptoadd.getLongtitude();
			String	imgUrl = shoptoadd.getPic();
			String 	sendfee = shoptoadd.getSendFee();
			int 	sendstartsum = shoptoadd.getStartSum();
			// scope is read directly from the field and stored as sendrange without scaling.
			float 	sendrange = shoptoadd.scope;
			String 	sendstartcount = shoptoadd.getStartAmout();
			String 	sendstarttime = shoptoadd.getStartTimeStr();
			String 	sendendtime = shoptoadd.getEndTimeStr();

			sname = sname == null ? "" : sname;
			address = address == null ? "" : address;
			imgUrl = imgUrl == null ? "" : imgUrl;
			sendfee = sendfee == null ? "" : sendfee;
			sendstartcount = sendstartcount == null ? "" : sendstartcount;
			sendstarttime = sendstarttime == null ? "" : sendstarttime;
			sendendtime = sendendtime == null ? "" : sendendtime;
			
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", sid);
				cv.put("name", sname);
				cv.put("address", address);
				cv.put("latitude", lat);
				cv.put("longtitude", lon);
				cv.put("imgUrl", imgUrl);
				cv.put("sendfee", sendfee);
				cv.put("sendstartsum", sendstartsum);
				cv.put("sendrange", sendrange);
				cv.put("sendstartcount", sendstartcount);
				cv.put("sendstarttime", sendstarttime);
				cv.put("sendendtime", sendendtime);
				cv.put("sendbusytime", "");
				InsertRecord(cv, favorshoptablename);
			} catch (Exception e) {
				
			}
		}
		return result;

	}

	/**
	 * Same mapping as the ShopVO overload, except that the fee from getSendFee() goes through
	 * String.valueOf before it is stored in the text column.
	 */
	public boolean AddFavorShop(ShopDetailVO shoptoadd) {

		boolean result = false;

		if (shoptoadd != null) {
			result = true;
			long sid = shoptoadd.getId();
			String	sname = shoptoadd.getName();
			String 	address = shoptoadd.getAddress();
			float	lat = shoptoadd.getLatitude();
			float	lon = shoptoadd.getLongtitude();
			String	imgUrl = shoptoadd.getPic();
			String 	sendfee = String.valueOf(shoptoadd.getSendFee());
			int 	sendstartsum = shoptoadd.getStartSum();
			float 	sendrange = shoptoadd.scope;
			String 	sendstartcount = shoptoadd.getStartAmout();
			String 	sendstarttime = shoptoadd.getStartTimeStr();
			String 	sendendtime = shoptoadd.getEndTimeStr();

			sname = sname == null ? "" : sname;
			address = address == null ? "" : address;
			imgUrl = imgUrl == null ? "" : imgUrl;
			sendfee = sendfee == null ? "" : sendfee;
			sendstartcount = sendstartcount == null ? "" : sendstartcount;
			sendstarttime = sendstarttime == null ? "" : sendstarttime;
			sendendtime = sendendtime == null ? "" : sendendtime;
			
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", sid);
				cv.put("name", sname);
				cv.put("address", address);
				cv.put("latitude", lat);
				cv.put("longtitude", lon);
				cv.put("imgUrl", imgUrl);
				cv.put("sendfee", sendfee);
				cv.put("sendstartsum", sendstartsum);
				cv.put("sendrange", sendrange);
				cv.put("sendstartcount", sendstartcount);
				cv.put("sendstarttime", sendstarttime);
				cv.put("sendendtime", sendendtime);
				cv.put("sendbusytime", "");
				InsertRecord(cv, favorshoptablename);
			} catch (Exception e) {
			}
		}
		return result;

	}
	/**
	 * Inserts an address only when no stored row has all five fields equal. It returns true once
	 * InsertRecord has been called without throwing, whatever that call returns.
	 */
	public boolean AddFavorAddress(String linkman, String phone,
			String address, String city, String zone) {
		boolean succ = false;

		// bound arguments; null values are matched as the text "null"
		String subwhere = " linkman = ? and phone = ? and address = ? and city = ? and zone = ?";
		String[] subwhereargs = new String[] { String.valueOf(linkman),
				String.valueOf(phone), String.valueOf(address),
				String.valueOf(city), String.valueOf(zone) };

		// This query is outside any try block, so an exception here reaches the caller.
		Cursor cursor = m_database.query("favoraddresss_test", null, subwhere,
				subwhereargs, null, null, null, "20");
		boolean caninsert = false;
		// A null cursor leaves caninsert false, so nothing is inserted and false is returned.
		if (cursor != null) {
			try {
				// Any matching row means an identical address already exists, so the insert is
				// skipped.
				if (cursor.getCount() > 0) {
					caninsert = false;
				} else {
					caninsert = true;
				}
			} catch (Exception e) {

			}
			cursor.close();
		}

		if (caninsert) {

			try {
				ContentValues cv = new ContentValues();
				cv.put("linkman", linkman);
				cv.put("phone", phone);
				cv.put("address", address);
				cv.put("zone", zone);
				cv.put("city", city);
				InsertRecord(cv, "favoraddresss_test");
				succ = true;
			} catch (Exception e) {

			}
		}

		return succ;
	}

	/**
	 * Overwrites the five fields of the address with the given id once a lookup shows the row
	 * exists. A missing id returns false without writing.
	 */
	public boolean ModifyFavorAddress(int id, String linkman, String phone,
			String address, String city, String zone) {

		boolean succ = false;

		// id is an int, so the clause is built by concatenation; for example, id 7 gives " id =
		// 7".
		String subwhere = " id = " + id;

		boolean hasrecord = false;

		Cursor cursor = m_database.query("favoraddresss_test", null, subwhere,
				null, null, null, null, "1");
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					hasrecord = true;
				} else {
					hasrecord = false;
				}
			} catch (Exception e) {

			}
			cursor.close();
		}

		if (hasrecord) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("linkman", linkman);
				cv.put("phone", phone);
				cv.put("address", address);
				cv.put("zone", zone);
				cv.put("city", city);
				// The update reuses the same where clause. Its affected-row count is ignored, so
				// succ depends only on the existence check and on the update not throwing.
				m_database.update("favoraddresss_test", cv, subwhere, null);

				succ = true;
			} catch (Exception e) {

			}
		}

		return succ;
	}

	/**
	 * Insert helper that every add method uses. It returns false for a null table name, null
	 * values or a null handle, and when SQLiteDatabase.insert returns -1, its signal for a failed
	 * insert such as a unique-constraint conflict.
	 */
	public boolean InsertRecord(ContentValues values, String tablename) {
		if (tablename != null && values != null) {
			if (m_database != null) {
				long id = m_database.insert(tablename, null, values);
				if (id != -1) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Appends up to 20 stored addresses to the caller's list. It returns false for a null list, a
	 * null handle or an exception during iteration, and true with nothing added when the query
	 * gives a null cursor. A row whose reading throws is skipped and the loop goes on.
	 */
	public boolean QueryFavorAddress(List<Address> addreslist) {

		boolean result = false;

		if (addreslist == null) {
			return result;
		}

		if (m_database != null) {

			result = true;
			Cursor cursor = m_database.query("favoraddresss_test", null, null,
					null, null, null, null, "20");
			if (cursor != null) {

				result = false;
				try {
					while (cursor.moveToNext()) {
						Address address = new Address();
						try {
							// getColumnIndex returns -1 for an absent column, so each field is set
							// only when its column exists and, for text, only when the value is
							// non-null.
							int column = cursor.getColumnIndex("id");
							if (column >= 0) {
								int tmp = cursor.getInt(column);
								address.m_id = tmp;
							}

							column = cursor.getColumnIndex("linkman");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									address.m_LinkPerson = new String(tmp);
								}
							}

							column = cursor.getColumnIndex("phone");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									address.m_LinkPhone = new String(tmp);
								}
							}

							column = cursor.getColumnIndex("city");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									address.m_City = new String(tmp);
								}
							}

							column = cursor.getColumnIndex("zone");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									address.m_Zone = new String(tmp);
								}
							}

							column = cursor.getColumnIndex("address");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									address.m_Address = new String(tmp);
								}
							}

							// The table has no province column, so the province is always the
							// empty string.
							address.m_Province = new String("");

							addreslist.add(address);
						} catch (Exception e) {

						}
					}
					result = true;
				} catch (Exception e) {

				}
			}

			try {
				if (cursor != null) {
					// deactivate runs before close, both inside a try, so a failure while
					// releasing the cursor does not change the result.
					cursor.deactivate();
					cursor.close();
				}
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * Deletes the address with the given id and returns true only when at least one row was
	 * removed; a delete that throws counts as zero rows.
	 */
	public boolean DeleteAddressById(int id) {

		boolean result = false;
		if (m_database != null) {
			String wherecondition = "id = " + id;
			long effectrow = 0;
			try {
				effectrow = m_database.delete("favoraddresss_test",
						wherecondition, null);
			} catch (Exception e) {

			}

			if (effectrow >= 1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns the number of stored addresses, -1 when the cursor is null, has no row or cannot be
	 * read, and 0 without a handle. The query itself is not inside a try.
	 */
	public int QueryFavorAddressCount() {

		int result = 0;
		int count = -1;

		if (m_database != null) {

			Cursor cursor = m_database.query(false, "favoraddresss_test",
					new String[] { "COUNT(*)" }, null, null, null, null, null,
					null);
			if (cursor != null) {
				try {
					// COUNT(*) yields one row, so with 3 stored addresses this reads 3.
					if (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
				} catch (Exception e) {

				}
			}

			try {
				if (cursor != null) {
					cursor.deactivate();
					cursor.close();
				}
			} catch (Exception e) {

			}

			result = count;

		}

		return result;
	}

	/**
	 * Appends up to 20 favourite shops to the caller's list. It returns true once the query and
	 * loop finish, and false for a null list, a null handle or an exception outside a single row.
	 */
	public boolean QueryFavorShop(List<ShopVO> shoplist) {

		boolean result = false;
		if (shoplist == null) {
			return result;
		}

		if (m_database != null) {
			Cursor cursor = null;
			try {
				cursor = m_database.query(favorshoptablename, null, null,
						null, null, null, null, "20");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ShopVO shop = new ShopVO();
						try {
							int column = cursor.getColumnIndex("name");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setName(tmp);
								}

							}
							column = cursor.getColumnIndex("address");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setAddress(tmp);
								}
							}
							column = cursor.getColumnIndex("latitude");
							if (column >= 0) {
								// Coordinates are read with getFloat, matching the FLOAT columns.
								float tmp = cursor.getFloat(column);
								shop.setLatitude(tmp);
							}
							column = cursor.getColumnIndex("longtitude");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setLongtitude(tmp);
							}
							column = cursor.getColumnIndex("id");
							if (column >= 0) {
								// The id is read through getInt, so only values within the int
								// range come back unchanged.
								long tmp = cursor.getInt(column);
								shop.setId(tmp);
							}
							column = cursor.getColumnIndex("imgUrl");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setPic(tmp);
								}
							}
							column = cursor.getColumnIndex("sendstartsum");
							if (column >= 0) {
								// The stored start sum is truncated here; for example, 19.9
								// becomes 19.
								float tmp = cursor.getFloat(column);
								shop.setStartSum((int) tmp);
							}
							column = cursor.getColumnIndex("sendstartcount");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setStartAmout(tmp);
								}
							}
							column = cursor.getColumnIndex("sendstarttime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setStartTimeStr(tmp);
								}
							}
							column = cursor.getColumnIndex("sendendtime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setEndTimeStr(tmp);
								}
							}
							
							column = cursor.getColumnIndex("sendrange");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								// For example, a stored range of 2.5 gives scope 2500 at this
								// step.
								shop.setScope((int) (tmp * 1000.0f));

							}

							column = cursor.getColumnIndex("sendfee");
							if (column >= 0) {
								// sendfee is set even when it is null, unlike the text fields
								// above.
								String tmp = cursor.getString(column);
								shop.setSendFee(tmp);
							}

							// These second reads replace the values set above. The final scope is
							// the stored range cast to int (2.5 gives 2), the start sum comes from
							// getInt, and the three text fields are set even when null.
							column = cursor.getColumnIndex("sendstartsum");
							if (column >= 0) {
								int tmp = cursor.getInt(column);
								shop.setStartSum(tmp);
							}
							
							column = cursor.getColumnIndex("sendrange");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setScope((int) tmp);
							}
							column = cursor.getColumnIndex("sendstartcount");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setStartAmout(tmp);
							}
							column = cursor.getColumnIndex("sendstarttime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setStartTimeStr(tmp);
							}
							column = cursor.getColumnIndex("sendendtime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setEndTimeStr(tmp);
							}
							
							shoplist.add(shop);
						} catch (Exception e) {

						}
					}
				}

				result = true;
			} catch (Exception e) {

			}

			try {
				if (cursor != null) {
					cursor.deactivate();
					cursor.close();
				}
			} catch (Exception e) {

			}

		}

		return result;
	}

	/**
	 * Deletes the favourite shop with this id and returns true only if a row was removed.
	 */
	public boolean deleteShopById(long id) {

		boolean result = false;

		if (m_database != null) {
			// id is a long, so the clause is numeric; for example, 42 gives "id = 42".
			String wherecondition = "id = " + id;
			long effectrow = 0;
			try {
				effectrow = m_database.delete(favorshoptablename,
						wherecondition, null);
			} catch (Exception e) {

			}

			if (effectrow >= 1) {
				result = true;
			}
		}

		return result;

	}

	/**
	 * Same contract as QueryFavorAddressCount, applied to the favourite-shop table.
	 */
	public int QueryFavorShopCount() {

		int result = 0;
		int count = -1;

		if (m_database != null) {

			Cursor cursor = m_database.query(false, favorshoptablename,
					new String[] { "COUNT(*)" }, null, null, null, null, null,
					null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
				} catch (Exception e) {

				}
			}

			try {
				if (cursor != null) {
					cursor.deactivate();
					cursor.close();
				}
			} catch (Exception e) {

			}

			result = count;

		}

		return result;
	}

	/**
	 * Finds up to 20 cached shops inside a small latitude/longitude box around the given point,
	 * attaches to each its distance from that point and appends them in query order, not sorted by
	 * distance. It returns false for a null list, a null handle, or a failure of the query or
	 * loop.
	 */
	public boolean QueryAroundShop(double latitude, double longitude,
			List<ShopVO> shoplist) {

		boolean result = false;
		if (shoplist == null) {
			return result;
		}

		if (m_database != null) {
			Cursor cursor = null;
			try {
				String selectstate = "";
				// The box half-widths come from dividing 600 by two fixed constants: about 0.00537
				// in latitude and 0.00583 in longitude. A query at latitude 30.0 therefore
				// searches from about 29.99463 to 30.00537.
				double dist = 600.0f;
				double rangelat = dist / 111712.6953125;
				double rangelon = dist / 102834.74258026089;

				// The box's edges are bound as arguments. The bounds are strict, so a shop exactly
				// on the box edge is excluded.
				selectstate = "latitude > ? AND latitude < ? AND longtitude > ? AND longtitude < ?";
				String[] selectargs = new String[] { String.valueOf(latitude - rangelat),
						String.valueOf(latitude + rangelat), String.valueOf(longitude - rangelon),
						String.valueOf(longitude + rangelon) };

				// The 20-row limit applies before any distance is computed, so when more shops
				// fall in the box, the ones returned depend on row order, not nearness.
				cursor = m_database.query(offliencachedshoptabe, null,
						selectstate, selectargs, null, null, null, "20");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ShopVO shop = new ShopVO();
						try {
							int column = cursor.getColumnIndex("name");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setName(tmp);
								}
							}

							column = cursor.getColumnIndex("address");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setAddress(tmp);
								}
							}

							column = cursor.getColumnIndex("latitude");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setLatitude(tmp);
							}

							column = cursor.getColumnIndex("longtitude");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setLongtitude(tmp);
							}

							column = cursor.getColumnIndex("id");
							if (column >= 0) {
								long tmp = cursor.getInt(column);
								shop.setId(tmp);
							}

							column = cursor.getColumnIndex("imgUrl");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setPic(tmp);
								}
							}

							column = cursor.getColumnIndex("sendstartsum");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setStartSum((int) tmp);
							}

							column = cursor.getColumnIndex("sendstartcount");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setStartAmout(tmp);
								}
							}

							column = cursor.getColumnIndex("sendstarttime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setStartTimeStr(tmp);
								}
							}

							column = cursor.getColumnIndex("sendendtime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								if (tmp != null) {
									shop.setEndTimeStr(tmp);
								}
							}			
							
							column = cursor.getColumnIndex("sendrange");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setScope((int) (tmp * 1000.0f));

							}

							column = cursor.getColumnIndex("sendfee");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setSendFee(tmp);
							}

							column = cursor.getColumnIndex("sendstartsum");
							if (column >= 0) {
								int tmp = cursor.getInt(column);
								shop.setStartSum(tmp);
							}
							
							// As in QueryFavorShop, these reads replace the values set above; the
							// final scope is the stored range cast to int.
							column = cursor.getColumnIndex("sendrange");
							if (column >= 0) {
								float tmp = cursor.getFloat(column);
								shop.setScope((int) tmp);
							}
							column = cursor.getColumnIndex("sendstartcount");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setStartAmout(tmp);
							}
							column = cursor.getColumnIndex("sendstarttime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setStartTimeStr(tmp);
							}
							column = cursor.getColumnIndex("sendendtime");
							if (column >= 0) {
								String tmp = cursor.getString(column);
								shop.setEndTimeStr(tmp);
							}
							
							// 计算距离
							double distmeter = GpsUtility.DistBetweenGPS(
									latitude,
									longitude,
									shop.latitude.floatValue(),
									shop.longtitude.floatValue());
							// The distance comes from GpsUtility.DistBetweenGPS using the query
							// point and the shop coordinates just read, and is passed to
							// setDistanceDesc as is.
							shop.setDistanceDesc(distmeter);

							shoplist.add(shop);
						} catch (Exception e) {

						}
					}
				}

				result = true;
			} catch (Exception e) {

			}

			try {
				if (cursor != null) {
					cursor.deactivate();
					cursor.close();
				}
			} catch (Exception e) {

			}

		}

		return result;

	}
}
