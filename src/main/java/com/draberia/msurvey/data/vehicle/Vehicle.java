/*
 * Static helpers for a local SQLite vehicle database whose text values are stored in an encoded
 * form. One static key and one cipher choice, either DES through DESHelper or a hash-XOR scheme,
 * are shared by every method. encrypt and decrypt return strings unchanged while no key is set;
 * otherwise they create the DES cipher on first use. Query helpers encode bind arguments with
 * getArgs before querying and decode the columns they read with getString. The rest checks that a
 * set of tables exists and looks up part names, vehicle ids and labour-hour rows.
 */
package com.draberia.msurvey.data.vehicle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.util.DESHelper;
import com.draberia.msurvey.util.Util;

import java.security.Key;

public class Vehicle {
	public static final String VEHICLE_PATH = "/msurvey/vehicle.db";
	public static final String TEMP_PATH = "/msurvey/vehicle.temp";
	public static final double BASE_REPAIR_FEE = 10;
	
	/**
	 * Cipher shared by every static helper. It stays null until setTYpe runs or until encrypt or
	 * decrypt first needs it, which then creates the DES variant.
	 */
	private static CryptFactory mCryptFactory;
	/**
	 * Raw key string. While it is null or empty, encrypt and decrypt return their input unchanged.
	 */
	private static String mKeyStr;
	/**
	 * Strategy for encoding database text. setKey must have been called before encrypt or decrypt
	 * so the key material is ready.
	 */
	private interface CryptFactory {
		String encrypt(String str);
		String decrypt(String str);
		void setKey(String key);
	}
	// XOR with the key's hash; ASCII characters are kept within 7 bits
	private static class SimpleCryptFactory implements CryptFactory {
		private String mKey;
		@Override
		public void setKey(String key) {
			this.mKey = key;
		}
		@Override
		public String decrypt(String str) {
			// Uses the same transform as encrypt; for ASCII input the masked XOR is its own
			// inverse. Example: if the hash's low 7 bits are 3, 'A' (65) encodes to 66 and 66
			// decodes back to 65. Other characters are XORed with the hash's low 16 bits through
			// the char cast.
			int hash = mKey.hashCode();
			char[] src = new char[str.length()];
			for (int i = 0; i < str.length(); i++) {
				src[i] = str.charAt(i);
				if (src[i] < 128) {
					src[i] = (char) (src[i] ^ hash);
					src[i] = (char) (src[i] & 127);
				} else {
					src[i] = (char) (src[i] ^ hash);
				}
			}
			return new String(src);
		}
		@Override
		public String encrypt(String str) {
			int hash = mKey.hashCode();
			char[] des = new char[str.length()];
			for (int i = 0; i < str.length(); i++) {
				des[i] = str.charAt(i);
				if (des[i] < 128) {
					des[i] = (char) (des[i] ^ hash);
					des[i] = (char) (des[i] & 127);
				} else {
					des[i] = (char) (des[i] ^ hash);
				}
			}
			return new String(des);
		}
	}

	private static class DesCryptFactory implements CryptFactory {
		private Key mKey;
		@Override
		public void setKey(String key) {
			// Derives the DES key object once per setKey, so each later encrypt and decrypt reuses
			// it.
			this.mKey = DESHelper.getKey(key);
		}
		@Override
		public String decrypt(String str) {
			return DESHelper.desDecrypt(str, mKey);
		}
		@Override
		public String encrypt(String str) {
			return DESHelper.desEncrypt(str, mKey);
		}
	}
		
	/**
	 * Stores the key and forwards it to a cipher that has already been chosen. If none exists yet,
	 * setTYpe or the lazy default in encrypt/decrypt picks up the stored key later, so setKey and
	 * setTYpe may be called in either order.
	 */
	public static void setKey(String key) {
		mKeyStr = key;
		if (mCryptFactory != null) {
			mCryptFactory.setKey(mKeyStr);
		}
	}

	/**
	 * Type 0 selects DES and every other value selects the hash-XOR cipher. Either way it replaces
	 * the existing cipher and hands it the current key.
	 */
	public static void setTYpe(int type) {
		if (type == 0) {
			mCryptFactory = new DesCryptFactory();
		} else {
			mCryptFactory = new SimpleCryptFactory();
		}
		mCryptFactory.setKey(mKeyStr);
	}

	private static void setDefaultCryptFactory() {
		mCryptFactory = new DesCryptFactory();
		mCryptFactory.setKey(mKeyStr);
	}
	
	/**
	 * Opens the vehicle database read-write under the SD path. Any failure is swallowed and null
	 * is returned, so callers must check for null.
	 */
	public static SQLiteDatabase openDb() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Util.getSDPath() + VEHICLE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		} catch(Exception e) {}
		return db;
	}
	
	public static String encrypt(String str) {
		if (!TextUtils.isEmpty(mKeyStr)) {
			if (mCryptFactory == null) {
				setDefaultCryptFactory();
			}
			str = mCryptFactory.encrypt(str);
		}
		return str;
	}

	public static String decrypt(String str) {
		if (!TextUtils.isEmpty(mKeyStr)) {
			if (mCryptFactory == null) {
				setDefaultCryptFactory();
			}
			str = mCryptFactory.decrypt(str);
		}
		return str;
	}


	/**
	 * Returns true only when each listed table exists. It stops at the first missing table, prints
	 * its name and returns false.
	 */
	public static boolean hasSmallData(SQLiteDatabase db) {
		boolean ret = true;
		String[] smallDataTables = new String[] {
				"pb_RepairStdItemSmall",
				"pb_SeriesGradeDictSmall",
				"pb_SeriesGradeRelationSmall",
				"pb_RepairLocalHourGrade",
				"pb_ManHourRatioFact",
				"pb_ManHourRatioorg",
				"pb_RepairFactTypeDict",
				"pb_ManHourStateCz",
				"pb_RepairLocalHourVehicle",
				"pb_FitsAssemblyRelationSmall",
				"pb_FitsPaintRelationSmall",
				"pb_AssemblyDependRelationSmall",
				"pb_ManHourRatioorgadjust",
				"pb_ManHourRatioLock",
		};
		for (String table : smallDataTables) {
			if (!Util.hasTable(db, table)) {
				ret = false;
				System.out.println("no tabel:" + table);
				break;
			}
		}
		return ret;
	}

	/**
	 * partId is encoded through getArgs so it matches the stored form. The name is returned as
	 * read, without decrypt, and is empty when no row matches; the cursor is closed in finally
	 * even if reading throws.
	 */
	public static String getPartName(SQLiteDatabase db, String partId) {
        String ret = "";
        String sql = "SELECT partname FROM pb_standardpart WHERE partid=? LIMIT 1";
        String[] selectionArgs = new String[]{partId};
        selectionArgs = getArgs(selectionArgs);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

	public static String getArgs(String args) {
        if (args == null) {
            throw new NullPointerException("arg can't be null");
        }
        String ret = Vehicle.encrypt(args);
        return ret;
    }

    /**
     * Encodes each bind argument through encrypt into a new array, leaving the caller's array
     * untouched. An empty array yields an empty array and a null array throws.
     */
    public static String[] getArgs(String[] args) {
        if (args == null) {
            throw new NullPointerException("arg can't be null");
        }
        String[] ret = new String[args.length];
        for (int i=0; i<ret.length; i++) {
            ret[i] = Vehicle.encrypt(args[i]);
        }
        return ret;
    }

	/**
	 * Works like getArgs except that the last element passes through unencoded. For example {id,
	 * code, "5"} becomes {enc(id), enc(code), "5"}, and a single-element array comes back as is.
	 */
	public static String[] getArgss(String[] args) {
        if (args == null) {
            throw new NullPointerException("arg can't be null");
        }
        String[] ret = new String[args.length];
        for (int i = 0; i < ret.length; i++) {
            if(i==ret.length-1){
                ret[i] = args[i];
            }else {
                ret[i] = Vehicle.encrypt(args[i]);
            }
        }
        return ret;
    }


    /**
     * Reads a column and decodes it with decrypt; this is the read-side counterpart of getArgs.
     */
    public static String getString(Cursor cursor, int index) {
        String ret = cursor.getString(index);
        return Vehicle.decrypt(ret);
    }


    /**
     * modelCode is bound as given rather than through getArgs, while typeid is decoded through
     * getString. Returns an empty string when no row matches.
     */
    public static String getVehicleId(SQLiteDatabase db, String modelCode) {
        String[] selectionArgs = new String[]{modelCode};
        String[] cols = new String[] {"typeid"};
        String ret = "";
        Cursor c = db.query("pb_vehicletype", cols, "vehiclecode=?", selectionArgs, null, null, null);
        try {
            if (c.moveToFirst()) {
                ret = Vehicle.getString(c, 0);
            }
        } finally {
            c.close();
        }
        return ret;
    }

    public static double[] searchPrice(String partId) {
        double[] result = new double[]{0, 0, 0};
        return result;
    }


    /**
     * Encodes repairId, mGradId and VehGroupID through getArgs and binds them, in that order, to
     * the three placeholders. sqlType 1 reads the grade table; 2 and 3 read different hour columns
     * of the vehicle table. Returns id,hour pairs joined by commas, e.g. rows (A, 1.5) and (B,
     * 2.0) give "A,1.5,B,2.0"; no rows give an empty string.
     */
    public static String setLevel(SQLiteDatabase Db, int sqlType, String VehGroupID, String repairId, String mGradId) {
    	String sql_type = null;
    	if(sqlType == 1){
    		sql_type = "SELECT RepairLocalHour,RepairGradeID  FROM pb_RepairLocalHourGrade WHERE repairId=? "
    				+ " AND companyId=? AND vehGradeId=?";
    	}else if(sqlType == 2){
    		sql_type = "SELECT RepairLocalHour4s,RepairGradeID  FROM pb_RepairLocalHourVehicle WHERE repairId=? "
    				+ " AND companyId=? AND vehGroupId=?";
    	}else if(sqlType == 3){
    		sql_type = "SELECT RepairLocalHoursc,RepairGradeID  FROM pb_RepairLocalHourVehicle WHERE repairId=? "
    				+ " AND companyId=? AND vehGroupId=?";
    	}
        String[] selectionArgs = new String[]{repairId, mGradId, VehGroupID};
        selectionArgs = Vehicle.getArgs(selectionArgs);
        Cursor gradeCursor = Db.rawQuery(sql_type, selectionArgs);
    	String[] repairGrades = new String[]{""};
        String levels = "";
        StringBuffer repairGrade = null;
        if(repairGrade == null){
        	repairGrade = new StringBuffer();
        }
        if(gradeCursor.getCount() > 0){
        	repairGrades = new String[gradeCursor.getCount()];
        	repairGrade.setLength(0);
        	for (int j = 0; j < repairGrades.length; j++) {
        		gradeCursor.moveToPosition(j);
        		// The grade id is stored encoded and is decoded here, while the hour in column 0
        		// is read as a plain double.
        		String repairrankid = Vehicle.getString(gradeCursor, 1);
        		double localhour = gradeCursor.getDouble(0);
        		repairGrades[j] = Dic.repairGrade.get(repairrankid);
        	
        		repairGrade.append(repairrankid);
        		repairGrade.append(",");
        		repairGrade.append(localhour);
        		
        		// Skipping the separator after the last pair leaves no trailing comma.
        		if(j != repairGrades.length - 1){
        			repairGrade.append(",");
    			}
        	}
        	levels = repairGrade.toString();
        }
        
     	gradeCursor.close();
        return levels;
    }

    /**
     * isSc chooses table and column: 1 reads repairlocalhour from the grade table matched on
     * vehGradeId, while 2 reads the 4s column and 3 the Sc column of the vehicle table matched on
     * vehGroupId. mProvince binds to companyId. Returns the first row's value, or 0 when nothing
     * matches.
     */
    public static double getScHourFromVehicle(SQLiteDatabase db, String mProvince, String VehGroupID, String repairid, int isSc) {
    	String[] selectionArgs = new String[]{repairid,mProvince,VehGroupID};
    	selectionArgs = Vehicle.getArgs(selectionArgs);
    	String mTable = "pb_RepairLocalHourVehicle";
    	double ret = 0;
        Cursor c = null;
        if(isSc == 1){
        	String[] cols = new String[] {"repairlocalhour"};
        	mTable = "pb_RepairLocalHourGrade";
        	c = db.query(mTable, cols, "repairid=? and companyId=? and vehGradeId=?", selectionArgs, null, null, null);
        }else if(isSc == 2){
        	String[] cols = new String[] {"repairLocalHour4s"};
        	c = db.query(mTable, cols, "repairid=? and companyId=? and vehGroupId=?", selectionArgs, null, null, null);
        }else if(isSc == 3){
        	String[] cols = new String[] {"repairLocalHourSc"};
        	c = db.query(mTable, cols, "repairid=? and companyId=? and vehGroupId=?", selectionArgs, null, null, null);
        }
        try {
            if (c.moveToFirst()) {
                ret = c.getDouble(0);
            }
        } finally {
            c.close();
        }
        return ret;
    }
    
}
