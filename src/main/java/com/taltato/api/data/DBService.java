/*
 * Wraps two SQLite databases kept in the app's external database folder. The first is a lookup
 * database unpacked from a zip in assets and held in the public static sqLiteDatabase. The second
 * is a local cache database that holds the mobile activity table. init must run before any query:
 * it unpacks the main database if the file is missing, opens it, then opens or creates the cache.
 * The query methods run SQL on the main database, map cursor rows into model objects and close the
 * cursor before returning. The mobile activity methods insert, list and clear rows in the cache
 * under a table name the caller passes.
 */
package com.taltato.api.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.AccountType;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.data.model.FacePhotoType;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.data.model.GoodsTypeInfo;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.data.model.RegisterConfig;
import com.taltato.api.data.model.TransactionRule;
import com.taltato.api.util.TaltaToUtil;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Both database handles are static, so every instance shares them; reopening through one instance
 * closes the handle that every other instance is using.
 */
public class DBService {

    // 移动活动表
    public static final String MOBILE_ACTIVITY_TABLE_NAME = "mobile_activity_table";

    /** 数据库名字. */
    public static final String DATABASE_NAME = "miku_live.db";

    /** 压缩包名字. */
    public static final String DATABASE_NAME_zip = "miku_live.zip";

    /** 本地数据缓存库. */
    public static final String DATABASE_NAME_LOACLITY = "miku_mc_loaclity.db";

    public static final String VERSION_UPDATE_INFO = "android_live_update_info.xml";

    /** 帐号类型表单. */
    public static final String ACCOUNTTYPE_TABLE_NAME = "AccountType";

    /**
     * Run once by createCacheDatabase, only while the cache file's user version is still 0; its
     * column names match the ACTIONCODE, URL, OPENWAY and IMAGEURL keys used for inserts and
     * queries.
     */
    public static final String CREATE_MOBILE_ACTIVITY_TABLE_NAME = "CREATE TABLE "
        + MOBILE_ACTIVITY_TABLE_NAME
        + " (actioncode TEXT ,  url INTEGER, openWay TEXT,IMAGEURL TEXT)";

    /** 帐号类型唯一标识. */
    public static final String ACCOUNTTYPE_UUID = "uuid";

    /** 帐号类型码. */
    public static final String ACCOUNTTYPE_TYPECODE = "typeCode";

    /** 帐号类型名称. */
    public static final String ACCOUNTTYPE_TYPENAME = "typeName";

    /** 帐号类型描述. */
    public static final String ACCOUNTTYPE_TYPEDESC = "typeDesc";

    /** 帐号ICON. */
    public static final String ACCOUNTTYPE_TYPEICO = "typeIco";

    /** 帐号级别排序. */
    public static final String ACCOUNTTYPE_LEVELORDER = "levelOrder";

    /** 帐号类型排序. */
    public static final String ACCOUNTTYPE_SHOWORDER = "showOrder";

    /**
     * Used only to open the zipped database from the app's assets when the main database file is
     * missing.
     */
    private Context context;

    /**
     * Reassigned by init and openDatabase; every query method reads this field directly, so a
     * query that runs before init has no handle to use.
     */
    public static SQLiteDatabase sqLiteDatabase;

    // 缓存数据库
    private static SQLiteDatabase cacheSqliteDatabse;
    
    /**
     * These column keys are shared by insertMobileActivity and queryMobileActivity. IMAGEURL maps
     * to the IMAGEURL column of the create statement, because SQLite matches column names without
     * regard to case.
     */
    public static final String ACTIONCODE = "actioncode";

    public static final String URL = "url";

    public static final String OPENWAY = "openWay";

    public static final String IMAGEURL = "imageUrl";

    /**
     * Steps run in order: restore the file if missing, replace any open handle, then open the
     * cache. Calling init again gives fresh handles for both databases.
     */
    public void init() {

        FileManager fileManager = CLMApplication.clmApplication.getFileManager();
        File file = new File(fileManager.getExternalDatabase().getAbsolutePath() + "/" + DATABASE_NAME);

        if (!file.exists()) { // 判断数据库是否存在
            Log.i("DBService.class", "Database not exist,need copy Database to SDcard!");
            copyDatabaseToSDcard();
        }

        // Closes the previous shared handle first, so a repeated init does not leave the old
        // connection open when the field is overwritten.
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
        // With CREATE_IF_NECESSARY, a file that is still absent gives a new empty database instead
        // of an error; the first query against it then fails on its missing tables.
        sqLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
            SQLiteDatabase.CREATE_IF_NECESSARY);

        // 创建缓存数据库
        createCacheDatabase();
    }

    /**
     * 解压创建数据库
     * 
     */
    private void copyDatabaseToSDcard() {
        try {
            // Path inside the assets folder; the archive is read from the APK, not from storage.
            String dbpath = "miku_live/" + DATABASE_NAME_zip;

            // 获取 assets数据库压缩文件的流
            InputStream is = context.getAssets().open(dbpath);

            FileManager fileManager = CLMApplication.clmApplication.getFileManager();

            // 拷贝数据库压缩文件
            TaltaToUtil.copyFile(is, fileManager.getExternalDatabase().getAbsolutePath(), DATABASE_NAME_zip);

            TaltaToUtil.unzip(fileManager.getExternalDatabase().getAbsolutePath() + "/" + DATABASE_NAME_zip, fileManager
                .getExternalDatabase().getAbsolutePath());
            Log.i("DBService.class", "Database not exist,copy Database to SDcard Success!");
        } catch (Exception e) {
            // Any failure in copy or unzip becomes an unchecked exception, so init stops here
            // instead of going on to open the database.
            throw new RuntimeException("Failed to open the database,closing it." + e.getMessage());
        }
    }

    /**
     * 创建缓存数据库
     */
    public void createCacheDatabase() {
        FileManager fileManager = CLMApplication.clmApplication.getFileManager();
        // The cache lives beside the main database but in its own file, so replacing the main file
        // leaves cached activities untouched.
        File file = new File(fileManager.getExternalDatabase().getAbsolutePath() + "/" + DATABASE_NAME_LOACLITY);

        try {
            if (cacheSqliteDatabse != null && cacheSqliteDatabse.isOpen()) {
                cacheSqliteDatabse.close();
            }

            cacheSqliteDatabse = SQLiteDatabase.openOrCreateDatabase(file, null);
            Log.i("DBService.class", "open or create cacheSqliteDatabse Success!");

            // A newly created SQLite file reports user version 0. On the first open the table is
            // created and the version is set to 1, so later opens skip this block. Any later
            // schema change would need a new version number checked here.
            if (cacheSqliteDatabse.getVersion() == 0) {

                // 创建移动活动表
                cacheSqliteDatabse.execSQL(CREATE_MOBILE_ACTIVITY_TABLE_NAME);
                cacheSqliteDatabse.setVersion(1);

                Log.i("DBService.class", "update cacheSqliteDatabse Success!");
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to open cacheSqliteDatabse,closing it." + e.getMessage());
        }

    }

    public void clearCacheDatabase() {
    }

    /**
     * Unlike init, this never restores or creates the file: it reopens read-write only when the
     * file already exists. If the open fails, the error is only printed and the field keeps the
     * handle closed just above.
     */
    public void openDatabase() {
        FileManager fileManager = CLMApplication.clmApplication.getFileManager();
        File file = new File(fileManager.getExternalDatabase().getAbsolutePath() + "/" + DATABASE_NAME);

        if (file.exists()) { // 判断数据库是否存在
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
            try {
                sqLiteDatabase =
                    SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the shared main handle for every instance; init or openDatabase must run again before
     * the next query.
     */
    public void closeDatabase() {
        sqLiteDatabase.close();
    }

    public DBService(Context context) { // 通过构造函数获得context
        this.context = context;
    }

    /**
     * 查询帐号类型.
     * 
     * @param uuid 帐号类型ID
     * @return 帐号类型
     */
    public AccountType queryAccountType(String uuid) {

        // The uuid is bound as a parameter. Only the first matching row is read, and the method
        // returns null when nothing matches.
        String sql = "select distinct * from " + ACCOUNTTYPE_TABLE_NAME + " A   where A." + ACCOUNTTYPE_UUID
            + " = ? ";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(uuid)});
        AccountType accountType = null;
        if (cursor.moveToNext()) {
            accountType = new AccountType();
            // The uuid column is read as a blob and decoded as UTF-8, unlike the other columns,
            // which are read as text and int.
            byte[] uuidBytes = cursor.getBlob(cursor.getColumnIndex(ACCOUNTTYPE_UUID));
            String uuidText = null;
            try {
                uuidText = new String(uuidBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            accountType.setUuid(uuidText);
            accountType.setTypeCode(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPECODE)));
            accountType.setTypeName(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPENAME)));
            accountType.setTypeDesc(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPEDESC)));
            accountType.setTypeIco(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPEICO)));
            accountType.setLevelOrder(cursor.getInt(cursor.getColumnIndex(ACCOUNTTYPE_LEVELORDER)));
            accountType.setShowOrder(cursor.getInt(cursor.getColumnIndex(ACCOUNTTYPE_SHOWORDER)));
        }
        cursor.close();
        return accountType;
    }

    /**
     * 根据typecode查询帐号类型.
     * 
     * @param typeCode 帐号类型code
     * @return 帐号类型
     */
    public AccountType queryAccountTypeUuid(String typeCode) {

        // Mapping is the same as queryAccountType, but keyed by typeCode. queryFaceInfo relies on
        // this method to find the uuid for 'member_tourist'.
        String sql = "select distinct * from " + ACCOUNTTYPE_TABLE_NAME + " A where A." + ACCOUNTTYPE_TYPECODE
            + " = ? ";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(typeCode)});
        AccountType accountType = null;
        if (cursor.moveToNext()) {
            accountType = new AccountType();
            byte[] uuidBytes = cursor.getBlob(cursor.getColumnIndex(ACCOUNTTYPE_UUID));
            String uuidText = null;
            try {
                uuidText = new String(uuidBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            accountType.setUuid(uuidText);
            accountType.setTypeCode(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPECODE)));
            accountType.setTypeName(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPENAME)));
            accountType.setTypeDesc(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPEDESC)));
            accountType.setTypeIco(cursor.getString(cursor.getColumnIndex(ACCOUNTTYPE_TYPEICO)));
            accountType.setLevelOrder(cursor.getInt(cursor.getColumnIndex(ACCOUNTTYPE_LEVELORDER)));
            accountType.setShowOrder(cursor.getInt(cursor.getColumnIndex(ACCOUNTTYPE_SHOWORDER)));
        }
        cursor.close();
        return accountType;
    }

    /**
     * 查询当前注册未注销的注册配置信息
     * 
     * @param num 当前注册次数.
     * @return 注册配置信息
     */
    public RegisterConfig queryRegisterConfig(int num) {
        // num is joined into the SQL as an int rather than bound. The fixed taskSystem and
        // configStaus literals limit the match, and only the first matching row is used.
        String sql =
            "SELECT registerConfiguuid " + ",configTime " + " ,configGoods " + ",goodsCount FROM RegisterConfig where "
                + "" + "configTime=" + num + " and taskSystem='5' and configStaus='1'";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        RegisterConfig registerConfig = null;
        if (cursor.moveToNext()) {
            registerConfig = new RegisterConfig();
            registerConfig.setConfigGoods(cursor.getString(cursor.getColumnIndex("configGoods")));
            registerConfig.setConfigTime(cursor.getString(cursor.getColumnIndex("configTime")));
            registerConfig.setGoodsCount(cursor.getString(cursor.getColumnIndex("goodsCount")));
            registerConfig.setRegisterConfiguuid(cursor.getString(cursor.getColumnIndex("registerConfiguuid")));
        }
        cursor.close();
        return registerConfig;
    }

    /**
     * 根据goodcode查询商品属性信息.
     * 
     * @return 商品信息
     */
    public GoodsInfo queryGoodInfoByGoodsCode(String goodCode) {
        GoodsInfo goodsInfo = null;

        String sql = "select * from GoodsInfo where goodsCode=?";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(goodCode)});

        // Fills the object by reflection. For each declared field whose type can hold a String, it
        // reads the column with the same name as the field. Example: a String field goodsName is
        // filled from column goodsName. Fields of other types, and fields with no matching column
        // (index -1), keep their default values.
        Field[] fields = GoodsInfo.class.getDeclaredFields();
        if (cursor.moveToNext()) {
            goodsInfo = new GoodsInfo();
            for (int i = 0; i < fields.length; i++) {

                Class<?> classType = fields[i].getType(); // 获得属性的类型
                if (classType.isAssignableFrom(String.class)) {
                    try {
                        fields[i].setAccessible(true); // 允许修改反射属性

                        if (-1 != cursor.getColumnIndex(fields[i].getName())) {
                            fields[i].set(goodsInfo, cursor.getString(cursor.getColumnIndex(fields[i].getName())));
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        cursor.close();
        return goodsInfo;
    }

    /**
     * 根据goodcode查询商品信息.
     * 
     * @return 商品信息
     */
    public GoodsInfo queryOnlyGoodInfoByGoodsCode(String goodCode) {
        GoodsInfo goodsInfo = null;
        // Only goods that have a rule with status '1' and a transactionTypeuuid matching
        // 'harvest_gifts_%' are returned; any other good gives null. The *1.0 forces real division
        // for the price. Example: count 30 and rate 50 give 30*50.0/100 = 15.0, returned as text
        // through getString.
        String sql =
            "select distinct goodsCode,goodsName,goodsDispayPhoto,(consumptionGoosCount*(consumptionGoosRait*1.0)/100) as goodsprice from GoodsInfo "
                + "inner join TransactionRule on GoodsInfo.goodsCode=TransactionRule.transactionGoodsuuid and TransactionRule."
                + "transactionTypeuuid like 'harvest_gifts_%' and TransactionRule.status='1' where GoodsInfo."
                + "goodsCode" + " =?";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(goodCode)});

        if (cursor.moveToNext()) {
            goodsInfo = new GoodsInfo();
            goodsInfo.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodsCode")));
            goodsInfo.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
            goodsInfo.setGoodsDispayPhoto(cursor.getString(cursor.getColumnIndex("goodsDispayPhoto")));
            goodsInfo.setGoodsprice(cursor.getString(cursor.getColumnIndex("goodsprice")));
        }
        cursor.close();
        return goodsInfo;
    }

    /**
     * 查询所有的礼物和它的价格.
     * 
     * @return 礼物
     */
    public List<GoodsInfo> queryAllGift() {
        GoodsInfo goodsInfo;
        // Same join and price formula as queryOnlyGoodInfoByGoodsCode, but over a fixed list of
        // codes, sorted by the computed price from low to high. distinct folds together rows that
        // are identical across several matching rules.
        String sql =
            "select distinct goodsCode,goodsName,goodsDispayPhoto,(consumptionGoosCount*(consumptionGoosRait*1.0)/100) as goodsprice from GoodsInfo "
                + "inner join TransactionRule on GoodsInfo.goodsCode=TransactionRule.transactionGoodsuuid and TransactionRule."
                + "transactionTypeuuid like 'harvest_gifts_%' and TransactionRule.status='1' where GoodsInfo.goodsCode"
                + " in ('1','11','1206','1207','1513','1529','1549','1600','1601','17','2','27','31','7777','40','5'"
                + ",'6','8888','1536') order by goodsprice asc";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        List<GoodsInfo> goodsInfoList = new ArrayList<GoodsInfo>();
        while (cursor.moveToNext()) {
            goodsInfo = new GoodsInfo();
            goodsInfo.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodsCode")));
            goodsInfo.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
            goodsInfo.setGoodsDispayPhoto(cursor.getString(cursor.getColumnIndex("goodsDispayPhoto")));
            goodsInfo.setGoodsprice(cursor.getString(cursor.getColumnIndex("goodsprice")));
            goodsInfoList.add(goodsInfo);
        }
        cursor.close();
        return goodsInfoList;
    }

    /**
     * 手机礼物类别.
     * 
     * @return 手机礼物类别
     */
    public List<GoodsTypeInfo> queryGoodsType() {

        GoodsTypeInfo goodsTypeInfo;
        // Returns the child types of the row whose goodsTypeCode is 'gifts', leaving out the child
        // whose code is '10'. If no 'gifts' row exists, the subquery is NULL and the list comes
        // back empty.
        String sql =
            "select uuid,goodsTypename,goodsTypeDesc from GoodsTypeInfo where GoodsTypeInfo.parentuuid=(select uuid from "
                + "GoodsTypeInfo where goodsTypeCode='gifts') and GoodsTypeInfo.goodsTypeCode<>'10'";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        List<GoodsTypeInfo> goodsTypeInfoliList = new ArrayList<GoodsTypeInfo>();
        while (cursor.moveToNext()) {
            goodsTypeInfo = new GoodsTypeInfo();
            goodsTypeInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            goodsTypeInfo.setGoodsTypename(cursor.getString(cursor.getColumnIndex("goodsTypename")));
            goodsTypeInfo.setGoodsTypeDesc(cursor.getString(cursor.getColumnIndex("goodsTypeDesc")));
            goodsTypeInfoliList.add(goodsTypeInfo);
        }
        cursor.close();
        return goodsTypeInfoliList;

    }

    /**
     * 查询礼物.
     * 
     * @param goodUuid 礼物类别uuid
     * @return 礼物列表
     */
    public List<GoodsInfo> queryGoods(String goodUuid) {

        GoodsInfo goodsInfo;
        // Returns the mobile display and send photos instead of goodsDispayPhoto. Rows are limited
        // to isMobile='1' goods of the given type uuid that have an active harvest_gifts rule,
        // ordered by the computed price.
        String sql =
            "select goodsCode,goodsName,mobileGoodsDispayPhoto,mobileGoodsSendPhoto,(consumptionGoosCount*(consumptionGoosRait*1.0)/100) as goodsprice from GoodsInfo inner join TransactionRule on GoodsInfo.goodsCode=TransactionRule.transactionGoodsuuid and TransactionRule.transactionTypeuuid like 'harvest_gifts_%' and TransactionRule.status='1' where GoodsInfo.goodsTypeuuid=?"
                + " and isMobile='1' order by goodsprice asc";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(goodUuid)});
        List<GoodsInfo> goodsInfoList = new ArrayList<GoodsInfo>();
        while (cursor.moveToNext()) {
            goodsInfo = new GoodsInfo();
            goodsInfo.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodsCode")));
            goodsInfo.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
            goodsInfo.setMobileGoodsDispayPhoto(cursor.getString(cursor.getColumnIndex("mobileGoodsDispayPhoto")));
            goodsInfo.setMobileGoodsSendPhoto(cursor.getString(cursor.getColumnIndex("mobileGoodsSendPhoto")));
            goodsInfo.setGoodsprice(cursor.getString(cursor.getColumnIndex("goodsprice")));
            goodsInfoList.add(goodsInfo);
        }
        cursor.close();
        return goodsInfoList;

    }

    /**
     * 查询表情类型.
     * 
     * @return 表情类型
     */
    public List<FacePhotoType> queryFacePhotoType() {
        FacePhotoType facePhotoType;
        // Only top-level types, marked by parentuuid '-1', are listed, in FaceTypeOrder order.
        String sql =
            "select uuid,FaceTypeCode,FaceTypeName from FacePhotoType where parentuuid='-1' order by FaceTypeOrder asc";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        List<FacePhotoType> facePhotoTypeliList = new ArrayList<FacePhotoType>();
        while (cursor.moveToNext()) {
            facePhotoType = new FacePhotoType();
            facePhotoType.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            facePhotoType.setFaceTypeName(cursor.getString(cursor.getColumnIndex("faceTypeName")));
            facePhotoType.setFaceTypeCode(cursor.getString(cursor.getColumnIndex("faceTypeCode")));
            facePhotoTypeliList.add(facePhotoType);
        }
        cursor.close();
        return facePhotoTypeliList;
    }

    /**
     * 查询表情信息.
     * 
     * @param facePhotoType 表情类型
     * @param typeCode 用户类型
     * @return 表情信息
     */
    public List<FacePhotoInfo> queryFaceInfo(String typeCode, FacePhotoType facePhotoType) {
        FacePhotoInfo facePhotoInfo;
        String sql =
            "\tselect faceCode,faceName,faceText,mobileFaceImage from FacePhotoInfo where FacePhotoInfo."
                + "faceTypeuuid=? and isMobile='1'";
        // The type's uuid is trimmed before binding, so stray spaces stored on the model object do
        // not stop the match.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {facePhotoType.getUuid().trim()});
        List<FacePhotoInfo> facePhotoInfoliList = new ArrayList<FacePhotoInfo>();
        while (cursor.moveToNext()) {
            facePhotoInfo = new FacePhotoInfo();
            facePhotoInfo.setFaceCode(cursor.getString(cursor.getColumnIndex("faceCode")));
            facePhotoInfo.setFaceName(cursor.getString(cursor.getColumnIndex("faceName")));
            facePhotoInfo.setFaceText(cursor.getString(cursor.getColumnIndex("faceText")));
            facePhotoInfo.setFaceImage(cursor.getString(cursor.getColumnIndex("mobileFaceImage")));
            // Sets the VIP flag for each face: every face of type 'general' gets "1". For other
            // types, it gets "0" when typeCode equals the trimmed uuid of the 'member_tourist'
            // account type, and "1" otherwise. The account type lookup runs again for every row.
            if (facePhotoType.getFaceTypeCode().equals("general")) {
                facePhotoInfo.setFaceIsVip("1");
            } else {
                if (typeCode.equals(queryAccountTypeUuid("member_tourist").getUuid().trim())) {
                    facePhotoInfo.setFaceIsVip("0");
                } else {
                    facePhotoInfo.setFaceIsVip("1");
                }
            }
            facePhotoInfoliList.add(facePhotoInfo);
        }
        cursor.close();
        return facePhotoInfoliList;
    }

    /**
     * 查询指定表情.
     * 
     * @param faceText 表情文本
     * @return 表情信息
     */
    public FacePhotoInfo queryChooseFace(String faceText) {
        FacePhotoInfo facePhotoInfo = null;
        // Matches on faceText exactly. Because the loop overwrites the same variable, the last
        // matching row is returned, or null when none match.
        String sql =
            "select faceCode,faceName,faceText,mobileFaceImage from FacePhotoInfo where faceText=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(faceText)});

        while (cursor.moveToNext()) {
            facePhotoInfo = new FacePhotoInfo();
            facePhotoInfo.setFaceCode(cursor.getString(cursor.getColumnIndex("faceCode")));
            facePhotoInfo.setFaceName(cursor.getString(cursor.getColumnIndex("faceName")));
            facePhotoInfo.setFaceText(cursor.getString(cursor.getColumnIndex("faceText")));
            facePhotoInfo.setFaceImage(cursor.getString(cursor.getColumnIndex("mobileFaceImage")));

        }
        cursor.close();
        return facePhotoInfo;
    }

    /**
     * 查询所有表情.
     * 
     * @return 表情信息
     */
    public List<FacePhotoInfo> queryAllFace() {
        FacePhotoInfo facePhotoInfo;
        // Unlike queryFaceInfo, this reads faceImage rather than mobileFaceImage, sets no VIP
        // flag, and covers only faces whose type code is 'general'.
        String sql =
            "select faceCode,faceName,faceText ,faceImage from FacePhotoInfo inner join FacePhotoType on FacePhotoInfo"
                + ".faceTypeuuid=FacePhotoType.uuid and FacePhotoType.FaceTypeCode='general'";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        List<FacePhotoInfo> facePhotoInfoliList = new ArrayList<FacePhotoInfo>();
        while (cursor.moveToNext()) {
            facePhotoInfo = new FacePhotoInfo();
            facePhotoInfo.setFaceCode(cursor.getString(cursor.getColumnIndex("faceCode")));
            facePhotoInfo.setFaceName(cursor.getString(cursor.getColumnIndex("faceName")));
            facePhotoInfo.setFaceText(cursor.getString(cursor.getColumnIndex("faceText")));
            facePhotoInfo.setFaceImage(cursor.getString(cursor.getColumnIndex("faceImage")));
            facePhotoInfoliList.add(facePhotoInfo);
        }
        cursor.close();
        return facePhotoInfoliList;

    }

    /**
     * 查询交易规则价格.
     * 
     * @param vipNumber 交易规则编码
     * @return 交易规则信息
     */
    public TransactionRule queryTransactionRulePrice(String vipNumber) {
        TransactionRule transactionRule = null;
        // There is no *1.0 factor here, so integer columns give an integer quotient: count 10 and
        // rate 33 give 330/100 = 3. When several rules match, the last row read is returned.
        String sql =
            "\tselect transactionGoodsuuid as goodsCode , (consumptionGoosCount*consumptionGoosRait/100) as price from "
                + "TransactionRule where transactionTypeuuid = 'buy_site_alipay_vip' and ruelType = '1' and "
                + "transactionGoodsuuid = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(vipNumber)});
        while (cursor.moveToNext()) {
            transactionRule = new TransactionRule();
            transactionRule.setGoodsCode(cursor.getString(cursor.getColumnIndex("goodsCode")));
            transactionRule.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        }
        cursor.close();
        return transactionRule;
    }

    /**
     * 插入移动活动
     * 
     * @param mobileActivity 移动活动
     * @param workTableName 表名
     */
    public void insertMobileActivity(MobileActivity mobileActivity, String workTableName) {
        // Writes to the cache database, not the main one. MOBILE_ACTIVITY_TABLE_NAME is the only
        // table createCacheDatabase creates.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACTIONCODE, mobileActivity.getActioncode());
        contentValues.put(IMAGEURL, mobileActivity.getImageUrl());
        contentValues.put(OPENWAY, mobileActivity.getOpenWay());
        contentValues.put(URL, mobileActivity.getUrl());
        cacheSqliteDatabse.insert(workTableName, null, contentValues);
    }

    /**
     * 查询表中全部移动活动
     * 
     * @param start 未使用
     * @param end 未使用
     * @param workTableName 表名
     */
    public List<MobileActivity> queryMobileActivity(int start, int end, String workTableName) {

        // The order of this array fixes the cursor indexes 0 to 3 read below: actioncode,
        // imageUrl, openWay, url.
        String[] columns = {ACTIONCODE, IMAGEURL, OPENWAY, URL};

        // No selection, order or limit is given, so all rows of the table come back in SQLite's
        // storage order.
        Cursor cursor = cacheSqliteDatabse.query(workTableName, columns, null, null, null, null, null);

        List<MobileActivity> mobileActivityList = new ArrayList<MobileActivity>();
        while (cursor.moveToNext()) {
            MobileActivity mobileActivity = new MobileActivity();
            mobileActivity.setActioncode(cursor.getString(0));
            mobileActivity.setImageUrl(cursor.getString(1));
            mobileActivity.setOpenWay(cursor.getString(2));
            mobileActivity.setUrl(cursor.getString(3));
            mobileActivityList.add(mobileActivity);
        }
        cursor.close();

        return mobileActivityList;
    }

    /**
     * 清空表
     * 
     * @param workTableName 表名
     */
    public void clearMobileActivityTable(String workTableName) {
        // A null where clause deletes every row, but the table itself stays in place for later
        // inserts.
        cacheSqliteDatabse.delete(workTableName, null, null);
    }

}
