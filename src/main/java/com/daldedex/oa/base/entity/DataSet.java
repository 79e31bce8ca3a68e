/*
 * Wraps a JSON response holding the keys FIELD, DisplayFIELD, TextFIELD and TABLE as a
 * forward-only record cursor. The constructor parses the text once through analysisJson, which
 * fills four maps: column position to English name, English name to display name, the names whose
 * values need decoding, and row number to row object. Callers walk rows with first(), eof() and
 * next(), and read columns of the current row by position or by English name. An input of exactly
 * "{}" skips parsing, so every map stays null and the record count stays 0.
 */
package com.daldedex.oa.base.entity;

import android.util.Log;

import com.daldedex.oa.base.util.JsonTools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回的JSON数据集转换为数据集类
 * 数据集的数据从0开始计算
 */
public class DataSet {

    private static final String TAG = "DATASET";

    /**
     * Current row, 0-based. next() never bounds-checks it, so reads past the last row find no row
     * object and return an empty string.
     */
    private int mIndex = 0;
    /**
     * Set only by fill_datas, to the number of rows in TABLE.
     */
    private int count = 0;

    private String mjsonDataStr;

    private Map<String, String> eFieldName;  //字段编号和英文名称的对应;
    private Map<String, String> cFieldName;  //英文名称和中文名称的对应;
    private Map<String, JSONObject> datas;   //JSON数据各行的数据(key是0开始的行号)
    /**
     * Keys and values are both the field name; only containsKey is used.
     */
    private Map<String, String> convertFields;     //如果是汉字类型，英文名称，先转再解码
    public DataSet(String JsonDataStr) throws JSONException{
        mjsonDataStr = JsonDataStr;
        // Only this exact text is skipped. Any other text is parsed and must carry all four keys,
        // or JSONObject.get throws JSONException out of the constructor.
        if(!JsonDataStr.equals("{}")){
            JSONObject jsonObject = new JSONObject(JsonDataStr);
            analysisJson(jsonObject);
        }
    }

    /**
     * 得到记录数
     * @return 记录数
     */
    public int getRecordCount(){
        return count;
    }

    public String getJsonDataStr(){
        return mjsonDataStr;
    }

    /**
     * 移到首记录
     */
    public void first(){
        mIndex = 0;
    }

    /**
     * 判断是否到末尾
     * @return 布尔
     */
    public boolean eof(){
        boolean IsEnd = false;
        // Uses >=, so with count 0 the cursor is at the end right after first().
        if(mIndex>=count){
            IsEnd = true;
        }
        return IsEnd;
    }
    /**
     * 移到下一记录
     */
    public void next(){
        mIndex++;
    }

    /**
     * 得到字段数量
     * @return 字段数
     */
    public int getFieldCount(){
        // eFieldName is null only when the constructor received "{}".
        return eFieldName!=null?eFieldName.size():0;
    }

    /**
     * 根据字段序号得到字段英文名
     */
    public String getFieldName(int index){
        // Keys are the decimal text of the position, e.g. 2 becomes "2". An unknown position gives
        // null.
        String result = eFieldName.get(index+"");
        return result;
    }

    /**
     * 取得指定字段的字段中文显示
     * @param  index 字段序号(0开始)
     * @return 中文
     */
    public String getFieldDisplay(int index){
        String temp = eFieldName.get(index+"");
        // Two lookups: position to English name, then English name to display name.
        String result = cFieldName.get(temp);
        return result;

    }
    /**
     * 取得指定字段的字段值
     * @param index 字段序号(0开始)
     * @return 中文
     */
    public String getFieldValue(int index){
        String temp = eFieldName.get(index+"");
        String result = getFieldValue(temp);
        return result;
    }
    /**
     * 取得指定字段的字段中文显示
     * @param eName 字段的英文名
     * @return 中文
     */
    public String getFieldDisplay(String eName){
        String result = cFieldName.get(eName);
        return result;
    }
    /**
     * 取得指定字段的字段值
     * @param eName 字段的英文名
     * @return 中文
     */
    public String getFieldValue(String eName){
        String result = "";
        String num="";
        try {
            // Linear scan over positions. If a name appears twice, the first position wins.
            for(int i=0; i<eFieldName.size(); i++)
            {
                String temp = eFieldName.get(i+"");
                if(temp.equals(eName)){
                    // Rows store values by position, not by name; a name found at position 3 reads
                    // key "F3".
                    num = "F"+i;
                    break;
                }
            }

            if(num.length()>0){
                JSONObject mJsonObject = datas.get(mIndex+"");
                // There is no row object when mIndex is at or past count.
                if(mJsonObject==null)return "";
                // getString throws JSONException if the row lacks the key. The catch below then
                // leaves result as "".
                result = mJsonObject.getString(num);
                if(isConvert(eName)){
                    try {
                        // Decoded bytes are read as UTF-8 only for names listed in TextFIELD.
                        result = new String(JsonTools.decodeStr(result), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.i(TAG, "getFieldValue异常");
                        e.printStackTrace();
                        return "";
                    }
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, "getFieldValue 异常");
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 判断指定字段是否需要转换
     */
    private boolean isConvert(String field){
        return convertFields.containsKey(field);
    }

    /**
     * 解析JSON数据
     * @throws JSONException
     */
    private void analysisJson(JSONObject mObject) throws JSONException{

        // FIELD is one dot-separated string, e.g. "A.B.C" gives positions 0, 1 and 2.
        String eFieldNameArray = mObject.get("FIELD").toString();
        fill_eFieldName(eFieldNameArray);

        // Must follow fill_eFieldName, because display names are keyed by the English names it
        // stores.
        String cFieldNameArray = mObject.get("DisplayFIELD").toString();
        fill_cFieldName(cFieldNameArray);

        String convertFieldArray = mObject.get("TextFIELD").toString();
        fill_convertFields(convertFieldArray);

        JSONArray datasArray = mObject.getJSONArray("TABLE");
        fill_datas(datasArray);
    }

    /**
     * 填充字段英文名对应关系
     */
    private void fill_eFieldName(String eFieldNameArray){
        // The dot is escaped because split takes a regex. String.split also drops trailing empty
        // pieces.
        String [] eFieldTemp = eFieldNameArray.split("\\.");
        eFieldName = new HashMap<String, String>();
        for(int i=0;i<eFieldTemp.length;i++){
            eFieldName.put(i+"", eFieldTemp[i]);
        }
    }

    /**
     * 填充字段中文名对应关系
     */
    private void fill_cFieldName(String cFieldNameArray){
        String [] cFieldTemp = cFieldNameArray.split("\\.");
        cFieldName = new HashMap<String, String>();
        for(int i=0;i<cFieldTemp.length;i++){
            // Display name i pairs with English name i, so both lists must be in the same order.
            String key = eFieldName.get(i+"");
            try {
                cFieldTemp[i] = new String(JsonTools.decodeStr(cFieldTemp[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                for(int j=i;j<cFieldTemp.length;j++){
                    cFieldName.put(key, cFieldTemp[j]);
                }
            }
            cFieldName.put(key, cFieldTemp[i]);
        }
    }

    /**
     * 填充需要转换的字段
     */
    private void fill_convertFields(String convertFieldArray){
        String [] convertFieldsTemp = convertFieldArray.split("\\.");
        convertFields = new HashMap<String, String>();
        for(String str : convertFieldsTemp){
            convertFields.put(str, str);
        }
    }

    /**
     * 填充数据
     */
    private void fill_datas(JSONArray convertFieldArray) throws JSONException{
        datas = new HashMap<String, JSONObject>();
        for(int i=0;i<convertFieldArray.length();i++){
            JSONObject mJSONoObject = (JSONObject) convertFieldArray.get(i);
            datas.put((i)+"",mJSONoObject);
        }
        // Row keys are distinct, so count equals the length of TABLE.
        count = datas.size();
    }

}
