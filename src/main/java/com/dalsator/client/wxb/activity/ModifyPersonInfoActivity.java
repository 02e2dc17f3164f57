/*
 * Shows one stored person record (the user themself when relationship is 1, otherwise a related
 * contact), lets the user switch it into an edit mode, validates the edits and sends them to the
 * server, or deletes the contact. onCreate wires the views, loads the PersonBean passed in the
 * launching intent and fills the fields in read-only mode. The top-right text toggles between
 * entering edit mode and saving. A watcher on the ID number keeps birthday and gender in step with
 * an ID that parses, and the parsed date also feeds validation and the date picker's default.
 * Replies to the update and delete requests become Messages for a Handler, which on success
 * mirrors the change into the local database through RelatedPersonDao, sets result code 1 and
 * closes the screen.
 */
package com.dalsator.client.wxb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.IdentityTypeAdapter;
import com.dalsator.client.wxb.adapter.RelationshipAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalsator.client.wxb.api.JsonParam;
import com.dalsator.client.wxb.custom.CustomProgressDialog;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.data.IdentityTypeData;
import com.dalsator.client.wxb.data.RelationshipData;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.IdcardInfoExtractor;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.dalsator.client.wxb.utils.Params;
import com.dalsator.client.wxb.utils.Utils;
import com.dalsator.client.wxb.wheelview.ScreenInfo;
import com.dalsator.client.wxb.wheelview.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改本人、联系人资料界面
 */

@SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
public class ModifyPersonInfoActivity extends BaseActivity implements
        View.OnClickListener {
    //日志标签
    private static final String TAG = ModifyPersonInfoActivity.class
            .getSimpleName();
    // Codes the AQuery callbacks put in msg.what; each handler case reads msg.obj as the toast
    // text, so every sender below sets obj.
    private static final int MODIFY_PERSON_SUCCESS = 0;  //修改联系人成功
    private static final int MODIFY_PERSON_FAILED = 1; //修改联系人失败
    private static final int DELETE_PERSON_SUCCESS = 2; //删除联系人成功
    private static final int DELETE_PERSON_FAILED = 3; //删除联系人失败
    // Shared by the update and delete requests; its case only shows a toast, so edit mode and the
    // field states stay as they were.
    private static final int LOAD_NETWORK_ERROR = 6;  //网络连接错误
    
    //personid
    private long personId;
    //设置 辅助关系
    private EditText relationship_et;
    //设置 姓名
    private EditText name_et;
    //设置 Email
    private EditText email_et;
    //设置 证件号码
    private EditText identity_id_et;
    //设置 出生日期
    private EditText birthday_et;
    //设置 手机号码
    private EditText cellphone_number_et;
    //设置 邮编
    private EditText postcode_et;  
    //设置 联系地址
    private EditText address_et;
    //设置 性别 男
    private Button sex_male_btn;
    //设置 性别 女
    private Button sex_female_btn;
    //生日确定按钮
    private Button birthday_ok_btn;
    //设置 删除本人、联系人按钮
    private Button delete_person_btn;
    //titile 本人、联系人标题
    private TextView title_text;
    //辅助关系
    private String relationshipName;
    //证件name
    private String identityTypeName;
    //sharer
    private SharedPref mSharedPref;
    //userId
    private String userId;
    //relationship
    private int relationship = -1;
    //证件 类型
    private EditText identity_type_et;
    //返回键
    private ImageButton header_back_imgbtn;
    //保存键
    private TextView right_text;
    // 姓名
    private String name;
    // Email
    private String email;
    // 证件号码
    private String identityID;
    // 性别:0-男
    private int gender = 0;
    // 手机号码
    private String cellphoneNumber;
    // 生日:格式为yyyyMMdd
    private String birthday;
    // 联系地址
    private String address;
    //邮编
    private String postcode;
   
    //person 对象
    private PersonBean personBean;
    //map 辅助关系列表数据
    private ArrayList<Map<String, Object>> relationships;
    //map 证件类型
    private ArrayList<Map<String, Object>> identityTypes;
    //证件
    private int identityType = -1;
    //进入修改资料状态
    private boolean isModifyState = false;
    // Both adapters are rebuilt each time a picker dialog opens, so these hold only the latest
    // dialog's adapter.
    private RelationshipAdapter relationshipAdapter;
    private IdentityTypeAdapter identityTypeAdapter;
    //辅助关系列表
    private ListView relationship_listv;
    //证件列表
    private ListView identityTypeListv;
    //辅助关系dialog
    private Dialog relationshipDialog;
    //证件类型dialog
    private Dialog identityTypeDialog;
    //生日picker dialog
    private Dialog birthdayDialog;
    //辅助关系标题
    private TextView dialog_title_text;
    //证件类型标题
    private TextView identity_type_title_text;
    //年
    private int year = -1;
    //月
    private int month = -1;
    //日
    private int day = -1;
    //调用WheelDialog
    private WheelMain wheelMain;
    //AndroidQuery 异步 实例 
    private AQuery aq;
    /**
     * 辅助关系布局
     */
    private LinearLayout relationship_layout;
    // The stored birthday as yyyy-MM-dd text from fengeDay, or null when that value doesn't parse
    // as yyyyMMdd; setView shows it.
    private String viewBirthday;
    //fgbirthDayYear
    private int fgbirthDayYear;
    //fgmonth
    private int fgbirthDayMonth;
    //fgday
    private int fgbirthDayDay;  
    //pivkbirthday Y M D
    private int pickBirthdayYear;
    // Month here is the 1-based calendar month, one above the month field, so changeNum can pad it
    // for the birthday strings.
    private int pickBirthdayMonth;
    private int pickBirthdayDay; 
    //身份证年月日
    private String indentityYear;
    // Two-digit strings from changeNum, e.g. 3 gives "03", used to build both forms of the
    // birthday.
    private String indentityMonth;
    private String indentityDay;
    //身份证解析出的年月日，解析失败为0
    private int intindentityYear;
    // These stay 0 unless the current ID text parses to a full date; saveRelatedPerson and
    // showDateTimePicker both test them against zero.
    private int intindentityMonth;
    private int intindentityDay;
    // The no-argument Handler binds to the looper of the thread that creates the activity, so
    // these cases run there and may touch views and call finish.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On success the edited values are copied into personBean and written to the local
                // database before the screen closes, so the local copy matches what the server
                // accepted.
                case MODIFY_PERSON_SUCCESS:
                    //modifyPersonDb
                    modifyPersonDb();
                    // Result code 1 is set on both modify and delete success; the launching screen
                    // receives it once finish runs.
                    setResult(1);
                    Toast.makeText(ModifyPersonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                    .show();
                    right_text.setText(R.string.modify);
                    isModifyState = false;
                    finish();
                    break;
                // A failed save leaves the screen in edit mode with the fields enabled, so the
                // user can correct them and save again.
                case MODIFY_PERSON_FAILED:
                    Toast.makeText(ModifyPersonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                    .show();
                    right_text.setText(R.string.save);
                    setViewEnabled(true);
                    isModifyState = true;
                    break;
                // The local row is removed only after the server has confirmed the deletion.
                case DELETE_PERSON_SUCCESS:
                   //deletePersonDb
                    deletePersonDb();
                    setResult(1);
                    Toast.makeText(ModifyPersonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                    .show();
                    finish();
                    break;
                // A failed delete only shows a toast; the record and screen stay as they were.
                case DELETE_PERSON_FAILED:
                    Toast.makeText(ModifyPersonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                   .show();
                    break;
                case LOAD_NETWORK_ERROR:
                    Toast.makeText(ModifyPersonInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                   .show();
                break;
            }
        }
    };

   
    
    // initView must run first because relationshipState, called from initData, changes views it
    // looks up; setView then reads the personBean that initData loaded, and its ID setText runs
    // the watcher added in initView.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setContentView
        setContentView(R.layout.modify_personinfo_activity);
        //aq
        aq = new AQuery(this);
        //initView
        initView();
        //initData
        initData();
        //setView
        setView();
    }

    // A recreated screen (e.g. on rotation) sets its texts back, which fires the ID watcher; the
    // birthday and gender held before are put back after it.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("birthday", birthday);
        outState.putInt("gender", gender);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The super call restores the views' texts first, which fires the ID watcher again; the
        // two assignments after it therefore override whatever the watcher wrote.
        super.onRestoreInstanceState(savedInstanceState);
        birthday = savedInstanceState.getString("birthday");
        gender = savedInstanceState.getInt("gender");
    }
 
    /**
     * 返回view
     * 设置监听
     * @方法名称: initView 
     */
    private void initView() {
        //返回view
        header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
        //设置 右上角修改/保存
        right_text = (TextView)findViewById(R.id.modify_personinfo_right_text);
        //设置 辅助关系
        relationship_et = (EditText) findViewById(R.id.relationship_et);
        //设置 name
        name_et = (EditText) findViewById(R.id.name_et);
        //设置 Emai
        email_et = (EditText)findViewById(R.id.email_et);
        //设置 姓名
        name_et = (EditText) findViewById(R.id.name_et);
        //设置 证件类型
        identity_type_et = (EditText) findViewById(R.id.identity_type_et);
        //设置 证件号码
        identity_id_et = (EditText) findViewById(R.id.identity_id_et);
        //设置 生日
        birthday_et =  (EditText) findViewById(R.id.birthday_et);
        //设置 移动电话
        cellphone_number_et = (EditText) findViewById(R.id.cellphone_number_et);
        //设置 邮编
        postcode_et = (EditText) findViewById(R.id.postcode_et);  
        //设置 联系地址
        address_et = (EditText)findViewById(R.id.address_et);
        //设置 性别 男
        sex_male_btn = (Button)findViewById(R.id.sex_male_btn);
        //设置 性别 女
        sex_female_btn = (Button)findViewById(R.id.sex_female_btn);
        //设置 头部SHOW标题
        title_text = (TextView)findViewById(R.id.modify_personinfo_title_text);
        //设置 删除联系人
        delete_person_btn = (Button) findViewById(R.id.delete_person_btn);
        //当是本人隐藏 辅助关系 layout item
        relationship_layout = (LinearLayout)findViewById(R.id.relationship_layout);
        //set
        relationship_et.setOnClickListener(this);
        // Every listener here is this activity, so all clicks arrive in onClick and are told apart
        // by view id.
        identity_type_et.setOnClickListener(this);
        header_back_imgbtn.setOnClickListener(this);
        right_text.setOnClickListener(this);
        birthday_et.setOnClickListener(this);
        sex_male_btn.setOnClickListener(this);
        sex_female_btn.setOnClickListener(this);
        delete_person_btn.setOnClickListener(this);
        //identity_id_et 获得生日 性别
        //监听输入转换
        identity_id_et.addTextChangedListener(new TextWatcher(){

            // Only afterTextChanged does any work; this and beforeTextChanged are empty but
            // required by TextWatcher.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            
            // Setting the ID text in setView also fires this, so on opening the screen the
            // birthday and gender fields are overwritten from the ID number when it parses;
            // setView then puts the stored birthday and gender back.
            public void afterTextChanged(Editable edit) {
            	//初始化
            	intindentityYear = 0;
            	// Clearing the three parsed parts before each parse means an ID that no longer
            	// parses leaves zeros, which saveRelatedPerson treats as an invalid ID for type 1
            	// and showDateTimePicker as no ID date.
            	intindentityMonth = 0;
            	intindentityDay = 0;
                String idcard = edit.toString();
                // The extractor is built from the whole text on each change, so every keystroke
                // reparses the full number.
                IdcardInfoExtractor idcardInfo = new IdcardInfoExtractor(idcard);
                int tempYear = idcardInfo.getYear();
                int tempMonth = idcardInfo.getMonth();
                int tempDay = idcardInfo.getDay();
                String tempGender = idcardInfo.getGender();
                // A zero in any of year, month or day counts as no date; a parse giving 1990, 3, 7
                // passes, while one giving 0 for the month empties the birthday text.
                if (tempYear != 0 && tempMonth != 0 && tempDay !=0) {
                	indentityYear = String.valueOf(tempYear);
                	indentityMonth = changeNum(tempMonth);
                	indentityDay = changeNum(tempDay);
                	// birthday is kept as yyyyMMdd for the request and the text as yyyy-MM-dd, so
                	// 1990, 3, 7 gives "19900307" and "1990-03-07".
                	birthday = indentityYear + indentityMonth + indentityDay;
                	birthday_et.setText(indentityYear+"-"+indentityMonth+"-"+indentityDay);
                	//given int
                	intindentityYear = tempYear;
                	intindentityMonth = tempMonth;
                	intindentityDay = tempDay;
                } else {
                	// Only the shown text is cleared; the birthday field keeps its previous value,
                	// and the empty text stops saveRelatedPerson at the birthday check until a
                	// date is picked.
                	birthday_et.setText("");
                }
                 // Gender changes only when the extractor gives 男 or 女 after trimming; null or any
                 // other value leaves gender and both button styles as they were.
                 if (tempGender != null) {
                     if (tempGender.trim().equals("男")) {
                         // Only styles change here, not visibility, so in read-only mode the
                         // hidden gender button stays hidden.
                         sex_male_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
                         sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
                         sex_male_btn.setTextColor(getResources().getColor(R.color.white));
                         sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
                         gender = 0;
                     } else if (tempGender.trim().equals("女")) {
                         sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
                         sex_female_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
                         sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
                         sex_female_btn.setTextColor(getResources().getColor(R.color.white));
                         gender = 1;
                     } 
                 }
            }
        });
    }

    /**
     * initData
     * @方法名称: initData 
     */
    private void initData() {
        // sharer
        mSharedPref = SharedPref.getInstance("sharedpref", this);
        // userId
        userId = mSharedPref.getSharePrefString("userId", "");
        //personBean
        personBean = new PersonBean();
        //get 联系人
        personBean = (PersonBean) getIntent().getExtras().get("personBean");
        //relationships
        relationships = RelationshipData.getRelationship();
        //relationship
        relationship = personBean.getRelationship();
        // In this class relationship 1 means the user's own record; the label shown in the
        // relationship field is looked up from RelationshipData by the stored code.
        relationshipName = RelationshipData.getRelationShipName(relationship);
        //identityType
        identityType = personBean.getIdentityType();
        // The stored identity code is kept in identityType and its label looked up for display;
        // saving sends the code, not the label.
        identityTypeName = IdentityTypeData.getIdentityTypeName(identityType);
        //birthday
        birthday = personBean.getBirthday();
        // Besides the display text, fengeDay fills the fgbirthDay fields, which later serve as the
        // picker's default when the ID gives no date.
        viewBirthday = fengeDay(birthday);
        //gender
        gender = personBean.getGender();
        //personId
        personId = personBean.getPersonId();
        //状态化界面
        relationshipState();
    }

    /**
     * 根据联系人类型设置显示值
     * @方法名称: relationshipState 
     */
    private void  relationshipState() {
        //当点击是自已时隐藏辅助关系布局和删除按钮
        if (relationship == 1) {
            // For the user's own record the relationship row and delete button are hidden; every
            // other code shows both.
            relationship_layout.setVisibility(View.GONE);
            delete_person_btn.setVisibility(View.GONE);
            //title
            title_text.setText(getResources().getString(R.string.person_info));
        } else {
            relationship_layout.setVisibility(View.VISIBLE);
            delete_person_btn.setVisibility(View.VISIBLE);
            //title
            title_text.setText(getResources().getString(R.string.related_person_info1));
        }
    }

    /**
     * 将yyyyMMdd格式的生日拆分为年月日，返回yyyy-MM-dd格式
     * @方法名称: fengeDay 
     */
    private String fengeDay(String tempBirthday) {
        // Stays null when parsing fails, so the caller then gets null and the fg fields keep their
        // earlier values, 0 on first use.
        String fgBirthday  = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();

        // using parse() method
        Date date;
        try {
           date = sdf.parse(tempBirthday);
           calendar.setTime(date);
           // extract the year,
           // month and date of the given date
           fgbirthDayYear = calendar.get(Calendar.YEAR);
           // Calendar.MONTH counts from 0, hence the +1; "19900307" gives 1990, 3, 7 and the
           // string "1990-03-07".
           fgbirthDayMonth = calendar.get(Calendar.MONTH) + 1;//+1
           fgbirthDayDay = calendar.get(Calendar.DATE);
           
           String tempfgbirthDayMonth = changeNum(fgbirthDayMonth);
           String tempfgbirthDayDay = changeNum(fgbirthDayDay);
          
    
           // format the date
           fgBirthday = fgbirthDayYear+"-"+tempfgbirthDayMonth+"-"+tempfgbirthDayDay;
        } catch (ParseException e) {
           // On a ParseException the trace is printed and the method falls through to return null.
           e.printStackTrace();
        }
        //return
        return fgBirthday;

    }

    /**
     * 设置view的值
     * @方法名称: setView 
     */
    private void setView() {
        //title text
        right_text.setText(R.string.modify);
        //设置 辅助关系
        relationship_et.setText(relationshipName);
        //设置 name
        name_et.setText(personBean.getName());
        //设置 Emai
        email_et.setText(personBean.getEmail());
        //设置 证件号码
        identity_id_et.setText(personBean.getIdentityID());
        //设置 生日
        birthday_et.setText(viewBirthday);
        // The shown date above is likewise set after the ID text, so read-only mode displays the
        // stored date rather than one the watcher took from the ID.
        birthday = personBean.getBirthday();
        gender = personBean.getGender();
        //设置 移动电话
        cellphone_number_et.setText(personBean.getCellphoneNumber());
        //设置 证件类型
        identity_type_et.setText(identityTypeName);
        //设置 性别
        if (gender == 0) {
            // Read-only mode shows only the stored gender's button, in the unselected style; a
            // gender other than 0 or 1 leaves both buttons untouched. The edit branch in onClick
            // makes both visible again.
            sex_male_btn.setVisibility(View.VISIBLE);
            sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
            sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
            sex_female_btn.setVisibility(View.GONE);
        } else if (gender == 1) {
            sex_female_btn.setVisibility(View.VISIBLE);
            sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
            sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
            sex_male_btn.setVisibility(View.GONE);
        }
        //设置 邮编
        postcode_et.setText(personBean.getPostcode());
        //设置 联系地址
        address_et.setText(personBean.getAddress());
        //set disabled
        setViewEnabled(false);
    }
    
    /**
     * 设置输入控件是否可用
     * @方法名称: setViewEnabled 
     */
    private void setViewEnabled(boolean enable) {
         //relationship
        relationship_et.setEnabled(enable);
        //name
        name_et.setEnabled(enable);
        //email_et
        email_et.setEnabled(enable);
        //identity_type
        identity_type_et.setEnabled(enable);
        //identityID
        identity_id_et.setEnabled(enable);
        //birthday
        birthday_et.setEnabled(enable);
        //cellphone
        cellphone_number_et.setEnabled(enable);
        //sex_male_btn
        sex_male_btn.setClickable(enable);
        //sex_female_btn
        sex_female_btn.setClickable(enable);
        //postcode_et
        postcode_et.setEnabled(enable);
        //address_et
        address_et.setEnabled(enable);
    }
    
    /**
     * 得到输入的数据
     * @方法名称: getRelatedPersonData 
     */
    private void getRelatedPersonData() {
        //name
        name = name_et.getText().toString();
        //Email
        email = email_et.getText().toString();
        //identityID
        identityID = identity_id_et.getText().toString();
        //cellphone_number
        cellphoneNumber = cellphone_number_et.getText().toString();
        //邮编
        postcode = postcode_et.getText().toString();
        //address
        address = address_et.getText().toString();
    }
    
    /**
     * 持久化到数据库 得到值
     * @方法名称: setPersonBean 
     */
    private void setPersonBean() {
        //setAddress
        personBean.setAddress(address);
        //personBean setBirthday
        personBean.setBirthday(birthday);
        //setCellphoneNumber
        personBean.setCellphoneNumber(cellphoneNumber);
        //setEmail
        personBean.setEmail(email);
        //setGender
        personBean.setGender(gender);
        //setIdentityID
        personBean.setIdentityID(identityID);
        //setIdentityType
        personBean.setIdentityType(identityType);
        //setname
        personBean.setName(name);
        //setpersonId
        personBean.setPersonId(personId);
        //setPostcode
        personBean.setPostcode(postcode);
        //setRelationship
        personBean.setRelationship(relationship);
        //setUserId
        personBean.setUserId(userId);        
}
    
    /**
     * 得到参数提交到服务器
     * @方法名称: saveRelatedPerson 
     */
    private void saveRelatedPerson() {
        //获得输入数据
        getRelatedPersonData();
      //判断输入的数据是否正确
        if (relationship == -1) { 
            // Checks run in this fixed order and the first failing one shows its toast and
            // returns, so nothing is sent until every field passes; an empty name, for example, is
            // reported before a bad email.
            Toast.makeText(this, R.string.relationship_not_select,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(name)) { //判断姓名是否为空
            Toast.makeText(this, R.string.cannot_empty_name,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(email)) { //Email是否为空
            Toast.makeText(this, R.string.cannot_empty_email,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utils.isEmail(email)) { //判断是否为电子邮箱
            Toast.makeText(this, R.string.not_email,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (identityType == -1) {
            Toast.makeText(this, R.string.identity_type_not_select,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(identityID)) {
            Toast.makeText(this, R.string.cannot_empty_identityID,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (identityType == 1 && (intindentityYear == 0 || intindentityMonth == 0 || intindentityDay ==0)) {
        	 Toast.makeText(this, R.string.identityID_error,
                     Toast.LENGTH_SHORT).show();
             return;	
        } else if (TextUtils.isEmpty(birthday_et.getText())) {
            // The shown text is checked rather than the birthday field, because the watcher
            // empties only the text when the ID stops parsing.
            Toast.makeText(this, R.string.birthday_not_select,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(cellphoneNumber)) {
            Toast.makeText(this, R.string.cannot_empty_cellphoneNumber,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utils.isPhoneNumberValid(cellphoneNumber)) {
            // The phone and postcode format rules live in Utils; only their boolean results are
            // used here.
            Toast.makeText(this, R.string.not_mobilephone,
                    Toast.LENGTH_SHORT).show();   
            return;
        } else if (TextUtils.isEmpty(postcode)) {
            Toast.makeText(this, R.string.cannot_empty_postcode,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utils.checkPost(postcode)) {
            Toast.makeText(this, R.string.not_postcode,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, R.string.cannot_empty_address,
                   Toast.LENGTH_SHORT).show();
            return;
         }
        //create 参数数据
        Map<String, Object> params = new HashMap<String, Object>();
        //url
        String url = Configuration.HTTPS_HOST + "user/contacts/updateContacts.do";
        //json
        params = JsonParam.updateContacts(userId, personId, relationship, name,
                email, identityType, identityID, gender, birthday, cellphoneNumber,postcode, address);
 
        // The callback turns the reply into one handler message: a non-200 status gives
        // LOAD_NETWORK_ERROR, a 200 reply whose body is not a JSON object or whose error code
        // differs from Params.ERROR_CODE_SUCCESS gives MODIFY_PERSON_FAILED, and anything else
        // MODIFY_PERSON_SUCCESS.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                Message msg = handler.obtainMessage();
                //网络出异常
                if (status.getCode() != 200) {
                    msg.what = LOAD_NETWORK_ERROR;
                    //判断是否没有网络
                    if (status.getCode()==AjaxStatus.NETWORK_ERROR) {
                        // AjaxStatus.NETWORK_ERROR gets a fixed no-network string; any other
                        // failing code shows AjaxStatus's own message.
                        msg.obj = getResources().getString(R.string.dialog_no_net_title);
                   } else {
                       msg.obj = status.getMessage();
                   }
                    handler.sendMessage(msg);
                //网络没有出异常
                } else {
                    JSONObject jsonObj = JsonUtils.getObject(json);
                    if (null != jsonObj) {
                        int code = JsonUtils.getErrorCode(jsonObj);
                        if (code != Params.ERROR_CODE_SUCCESS) {
                            msg.obj = getResources().getString(R.string.modify_failed);
                            msg.what = MODIFY_PERSON_FAILED;
                            handler.sendMessage(msg);
                        } else {
                            msg.obj = getResources().getString(R.string.modify_success);
                            msg.what = MODIFY_PERSON_SUCCESS;
                            // The handler runs this message later, after the lines below have
                            // already disabled the fields; its success case then finishes the
                            // screen.
                            handler.sendMessage(msg);
                            //设置不可编辑
                            setViewEnabled(false);
                            //当是本人时删除联系人按钮隐藏
                            if (relationship != 1) {
                                //修改成功才显示删除按钮
                                delete_person_btn.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        msg.obj = getResources().getString(R.string.modify_failed);
                        msg.what = MODIFY_PERSON_FAILED;
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        // The request body is declared as UTF-8 form-encoded data.
        ajaxCallback.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // 实体参数特殊处理
        Map<String, Object> contentParams = new HashMap<String, Object>();
        contentParams.put("%entity", params);
        ajaxCallback.params(contentParams);
        // The custom progress dialog shows while the request runs; because a params map is given,
        // AQuery sends it as a POST to the update URL.
        aq.progress(CustomProgressDialog.createDialog(this)).ajax(url, params,
                String.class, ajaxCallback);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.header_back_imgbtn:
                finish();
            break;
            // The same text view toggles: outside edit mode a tap only unlocks the fields, inside
            // it a tap validates and submits. Saving itself does not clear isModifyState; only the
            // handler's success case does.
            case R.id.modify_personinfo_right_text:
                if (isModifyState) {
                    saveRelatedPerson();
                } else {
                    //隐藏删除联系人
                    delete_person_btn.setVisibility(View.GONE);
                    // Delete is hidden while editing, so it can't be tapped with unsaved edits
                    // pending; the update callback shows it again on success for non-self records.
                    right_text.setText(R.string.save);
                    setViewEnabled(true);
                    if (relationship == 1) {
                        title_text.setText(getResources().getString(R.string.person_info_modify));
                    } else  {
                        //title
                        title_text.setText(getResources().getString(R.string.related_person_info_modify));
                    }
                    isModifyState = true;
                    // Unlike read-only mode, both gender buttons become visible and the current
                    // one gets the selected style, so the user can switch.
                    if (gender == 0) {
                        sex_male_btn.setVisibility(View.VISIBLE);
                        sex_female_btn.setVisibility(View.VISIBLE);
                        sex_male_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
                        sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
                        sex_male_btn.setTextColor(getResources().getColor(R.color.white));
                        sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
                    } else if (gender == 1) {
                        sex_male_btn.setVisibility(View.VISIBLE);
                        sex_female_btn.setVisibility(View.VISIBLE);
                        sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
                        sex_female_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
                        sex_female_btn.setTextColor(getResources().getColor(R.color.white));
                        sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
                    }       
                }    
            break;

            // These three fields are disabled outside edit mode, and a disabled view does not run
            // its click listener, so the pickers only open while editing.
            case R.id.relationship_et:
                showRelationshipDialog();
            break;

            case R.id.identity_type_et:
                showIdentityTypeDialog();
            break;

            case R.id.birthday_et:
                showDateTimePicker();
            break;

            // The gender buttons only change the gender field and the styles; setViewEnabled makes
            // them non-clickable outside edit mode.
            case R.id.sex_male_btn:
                gender = 0;
                sex_male_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
                sex_female_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
                sex_male_btn.setTextColor(getResources().getColor(R.color.white));
                sex_female_btn.setTextColor(getResources().getColor(R.color.title_color));
            break;

            case R.id.sex_female_btn:
                gender = 1;
                sex_male_btn.setBackgroundResource(R.drawable.shape_edittext_bg);
                sex_female_btn.setBackgroundResource(R.drawable.shape_sex_selected_btn_bg);
                sex_male_btn.setTextColor(getResources().getColor(R.color.title_color));
                sex_female_btn.setTextColor(getResources().getColor(R.color.white));
            break;

            // Deletion goes straight to the server with no confirmation step.
            case R.id.delete_person_btn:
                deletePerson();
            break;

            default:
             
            break;
        }


    }
    
    /**
     * 选择辅助关系
     * @方法名称: showRelationshipDialog 
     */
    private void showRelationshipDialog() {
        // The same dialog layout serves the relationship and identity-type pickers; only the
        // title, list data and adapter differ.
        View diaView = View.inflate(this,R.layout.relationship_dialog_layout, null);
        //relationship_listv
        relationship_listv  = (ListView) diaView.findViewById(R.id.relationship_listv);
        //dialog_title_text
        dialog_title_text = (TextView)diaView.findViewById(R.id.dialog_title_text);
        dialog_title_text.setText(R.string.relationship);
        //relationshipAdapter
        relationshipAdapter = new RelationshipAdapter(this);
        //relationships
        relationships = RelationshipData.getRelationship();
        // The list is rebuilt on each opening and the item listener indexes this same list, so a
        // tapped position matches the row shown.
        relationshipAdapter.refresh(relationships);
        relationship_listv.setAdapter(relationshipAdapter);
        //setOnItemClickListener
        relationship_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override    
            public void onItemClick(AdapterView<?> parent,View v, int position, long id) { 
                //set辅助关系        
                relationship = (Integer)relationships.get(position).get("value");
                // Each row map carries the code under "value" and the label under "nameChinese";
                // the code goes into relationship and is sent on save.
                relationship_et.setText((String)relationships.get(position).get("nameChinese"));
                //辅助关系dialog
                relationshipDialog.dismiss();
            }    
        });
        // The dialog field is assigned before show, so by the time a row can be tapped the
        // listener's dismiss call has a dialog to close.
        relationshipDialog = new Dialog(this, R.style.CustomDialogStyle);
        relationshipDialog.setContentView(diaView);
        relationshipDialog.show();
    }
    
    /**
     * 获得证件类型
     * @方法名称: showIdentityTypeDialog 
     */
    private void showIdentityTypeDialog(){
        View diaView = View.inflate(this,R.layout.relationship_dialog_layout, null);
        //identityTypeListv
        identityTypeListv  = (ListView) diaView.findViewById(R.id.relationship_listv);
        //identity_type_title_text
        identity_type_title_text = (TextView)diaView.findViewById(R.id.dialog_title_text);
        identity_type_title_text.setText(R.string.identity_type_select);
        //identityTypeAdapter
        identityTypeAdapter = new IdentityTypeAdapter(this);
        //identityTypes
        identityTypes = IdentityTypeData.getIdentityType();
        identityTypeAdapter.refresh(identityTypes);
        identityTypeListv.setAdapter(identityTypeAdapter);
        //setOnItemClickListener
        identityTypeListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override    
            public void onItemClick(AdapterView<?> parent,View v, int position, long id) { 
                //set证件类型        
                identityType = (Integer)identityTypes.get(position).get("value");
                // Here the label key is "typeChinese"; the chosen code becomes identityType, which
                // decides whether saveRelatedPerson applies the ID date check.
                identity_type_et.setText((String)identityTypes.get(position).get("typeChinese"));
                //证件类型dialog
                identityTypeDialog.dismiss();
            }
        });
        // As with the relationship picker, the field is assigned before show so the listener's
        // dismiss finds it.
        identityTypeDialog = new Dialog(this, R.style.CustomDialogStyle);
        identityTypeDialog.setContentView(diaView);
        //显示
        identityTypeDialog.show();
    }
    
    /**
     * 出生日期选择
     * @方法名称: showDateTimePicker 
     */
    private void showDateTimePicker() {

        //设置时间空间的所用布局
        LayoutInflater inflater = LayoutInflater.from(this);
        // The picker view is inflated fresh on each opening and stretched to the display width.
        final View timepickerview = inflater.inflate(R.layout.birthday_select_layout, null);
        timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview);
        // WheelMain gets the screen height from ScreenInfo before setTime is called.
        wheelMain.screenheight = screenInfo.getHeight();
            
        //默认时间为身份证中的生日，否则为已有生日
        if (intindentityYear != 0 && intindentityMonth != 0 && intindentityDay !=0) {
        	// A date parsed from the ID takes priority; month holds one less than the calendar
        	// month, so an ID date of 1990-03-07 opens the wheels at 1990, 2, 7.
        	year = intindentityYear;
        	month = intindentityMonth -1;
        	day = intindentityDay;
        } else {
            Calendar calendar = Calendar.getInstance();  
            // year is -1 only before the first confirmed pick; after that the last picked date is
            // reused across openings. Before it, the stored birthday's parts from fengeDay are
            // used, which are still 0 if that value didn't parse.
            if (year == -1) {
                year = fgbirthDayYear;
                month = fgbirthDayMonth -1;
                day=fgbirthDayDay;
            }
        }
        
        wheelMain.setTime(year, month, day); //设置默认年月日
        //实例化
        birthdayDialog = new AlertDialog.Builder(this)
        .setView(timepickerview)
        .show();
        //window
        Window window = birthdayDialog.getWindow();
        //设置在底部
        window.setGravity(Gravity.BOTTOM);
        //样式
        window.setWindowAnimations(R.style.WheelviewStyle);
        // The OK button lives inside the picker view, so it is looked up there; its listener
        // closes the dialog created above.
        birthday_ok_btn = (Button)timepickerview.findViewById(R.id.birthday_ok_btn);
        //监听
        birthday_ok_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The wheel month is lowered by one here and raised again below, so
                // pickBirthdayMonth equals wheelMain.getMonth(); picking 1990, 3, 7 stores
                // "19900307" and shows "1990-03-07".
                year = wheelMain.getYear();
                month = wheelMain.getMonth()-1;
                day = wheelMain.getDay();
               
                //赋值生日
                pickBirthdayYear = year;
                pickBirthdayMonth = month+1;
                pickBirthdayDay = day;
                String temPickBirthdayMonth = changeNum(pickBirthdayMonth);
                String temPickBirthdayDay = changeNum(pickBirthdayDay);
                // The month part is a String, so + joins the pieces as text instead of adding
                // numbers.
                birthday = pickBirthdayYear + temPickBirthdayMonth + temPickBirthdayDay;
                birthday_et.setText(pickBirthdayYear+"-"+temPickBirthdayMonth+"-"+temPickBirthdayDay);
                // Picking leaves the intindentity fields alone, so while the ID still parses the
                // next opening starts again from the ID date.
                birthdayDialog.dismiss();
            }
        });
    }
     
    /**
     * 数字转换（是否需要0）以及转换成字符串
     * @方法名称: changeNum 
     * @param number
     * @return
     */
    private String changeNum(int number) {
        // Numbers below 10 get a single leading zero: 7 gives "07", 0 gives "00", and 12 stays
        // "12".
        String tempNum;
        if (number<10) {
            tempNum = "0"+ number;
        } else {
            tempNum = String.valueOf(number);
        }
        //return
        return tempNum;
    }
    
    /**
     * 删除联系人
     * @方法名称: deletePerson 
     */
    private void deletePerson() {
        //create
        String url = Configuration.HTTPS_HOST + "user/contacts/delContacts.do";
        // JsonParam.delContacts returns the full request URL carrying userId and personId; no
        // params map is passed to the ajax call below.
        url = JsonParam.delContacts(url, userId, personId);
        aq.progress(CustomProgressDialog.createDialog(this)).ajax(url,
                String.class, new AjaxCallback<String>() {
                    // Same mapping as the update callback, but with the delete codes and texts;
                    // LOAD_NETWORK_ERROR again only shows a toast.
                    @Override
                    public void callback(String url, String json,
                            AjaxStatus status) {
                        super.callback(url, json, status);
                        // obtainMessage returns a Message already targeted at handler, so
                        // sendMessage delivers it to the cases above.
                        Message msg = handler.obtainMessage();
                        //网络出异常
                        if (status.getCode() != 200) {
                            msg.what = LOAD_NETWORK_ERROR;
                            //判断是否没有网络
                            if (status.getCode()==AjaxStatus.NETWORK_ERROR) {
                                msg.obj = getResources().getString(R.string.dialog_no_net_title);
                           } else {
                               msg.obj = status.getMessage();
                           }
                            handler.sendMessage(msg);
                        } else {
                            JSONObject jsonObj = JsonUtils.getObject(json);
                            if (null != jsonObj) {
                                int code = JsonUtils.getErrorCode(jsonObj);
                                if (code != Params.ERROR_CODE_SUCCESS) {
                                    msg.obj = getResources().getString(R.string.delete_failed);
                                    msg.what = DELETE_PERSON_FAILED;
                                    handler.sendMessage(msg);
                                } else {
                                    msg.obj = getResources().getString(R.string.delete_success);
                                    msg.what = DELETE_PERSON_SUCCESS;
                                    handler.sendMessage(msg);                       
                                }
                            } else {
                                msg.obj = getResources().getString(R.string.delete_failed);
                                msg.what = DELETE_PERSON_FAILED;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });
    }
    
    /**
     * 删除数据库联系人
     * @方法名称: deletePersonDb 
     */
    private void deletePersonDb() {
        // The local row is removed by personId, passed as a String.
        RelatedPersonDao.getInstance(getApplicationContext()).deleteRelatedPerson(String.valueOf(personId));            
    }
    
    /**
     * 修改数据库联系人
     * @方法名称: modifyPersonDb 
     */
    private void modifyPersonDb() {
        //setbean
        setPersonBean();
        //updateRow
        RelatedPersonDao.getInstance(getApplicationContext()).updateRelatedPerson(personBean);
    }
}
