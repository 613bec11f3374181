/*
 * Presents a full-width keypad for typing a door code and opens the door when the code matches.
 * Digit, star and hash keys append to a buffer that is mirrored into the edit field. Delete
 * removes the last character and back dismisses. OK first requires a configured door controller,
 * then compares the buffer with the password stored in the "player" shared preferences and calls
 * OpenDoorManger on a match. Callers can share one dialog per Context through getInstance, and
 * every show() starts with an empty code.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.manager.hospital.OpenDoorManger;
import cn.renleno.www.player.utils.UnitUtil;
import cn.renleno.www.player.utils.preferences.hospital.OpenDoorPreferences;

public class DoorCodDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    /**
     * Time in milliseconds of the last accepted click. It starts at construction, so clicks within
     * the first 50 ms are also ignored.
     */
    private long btnTag=System.currentTimeMillis();
    /**
     * Shared instance handed out by getInstance, bound to the Context it was built with.
     */
    private static DoorCodDialog instance;
    /**
     * The typed code. It is created in view() during onCreate and cleared on every show() and
     * after each OK that reaches the password check.
     */
    private StringBuffer stringBuffer;
    /**
     * Debounce window in milliseconds between accepted clicks.
     */
    private static final int BTN_TAG = 50;
    /**
     * Gates the door opening: a correct code opens the door only when this is non-null.
     */
    private IDataProvider iDataProvider;
    private EditText ed_pass;

    public DoorCodDialog(@android.support.annotation.NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.alert_dialog);
        this.context=context;
        // Back cancels the dialog, but touching outside it does not.
        this.setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    public DoorCodDialog(@android.support.annotation.NonNull Context context) {
        this(context,0);
    }
    /**
     * Lazily created single instance. It is created again when a different Context is passed.
     * It is synchronized so that two threads cannot create two instances.
     */
    public synchronized static DoorCodDialog getInstance(Context context){
        // Reference comparison, so any other Context object, even one for the same screen, gets a
        // new dialog.
        if (instance == null || instance.context != context){
            instance = new DoorCodDialog(context);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.door_cod_dialog);
        this.view();
    }

    private void view() {

        LinearLayout ll = (LinearLayout)findViewById(R.id.ll);
        ed_pass =(EditText) findViewById(R.id.ed_pass);
        Button button_1 =(Button) findViewById(R.id.button_1);
        Button button_2=(Button) findViewById(R.id.button_2);
        Button button_3 =(Button) findViewById(R.id.button_3);
        Button button_4 =(Button) findViewById(R.id.button_4);
        Button button_5 =(Button) findViewById(R.id.button_5);
        Button button_6 =(Button) findViewById(R.id.button_6);
        Button button_7 =(Button) findViewById(R.id.button_7);
        Button button_8 =(Button) findViewById(R.id.button_8);
        Button button_9 =(Button) findViewById(R.id.button_9);
        Button button_0 =(Button) findViewById(R.id.button_0);
        Button button_11 =(Button) findViewById(R.id.button_11);
        Button button_12 =(Button) findViewById(R.id.button_12);
        Button button_back =(Button) findViewById(R.id.button_back);
        Button button_del =(Button) findViewById(R.id.button_del);
        Button button_ok =(Button) findViewById(R.id.button_ok);

        // Every key shares the single onClick handler, which tells keys apart by view id.
        button_1.setOnClickListener(this);
        button_2.setOnClickListener(this);
        button_3.setOnClickListener(this);
        button_4.setOnClickListener(this);
        button_5.setOnClickListener(this);
        button_6.setOnClickListener(this);
        button_7.setOnClickListener(this);
        button_8.setOnClickListener(this);
        button_9.setOnClickListener(this);
        button_0.setOnClickListener(this);
        button_11.setOnClickListener(this);
        button_12.setOnClickListener(this);
        button_back.setOnClickListener(this);
        button_del.setOnClickListener(this);
        button_ok.setOnClickListener(this);//确定键
        stringBuffer = new StringBuffer();//初始化
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率

        int weight = d.widthPixels; // 屏幕宽度（像素）
        // The panel spans the full screen width in pixels and is 500 dp tall, converted to pixels
        // by UnitUtil so it scales with density.
        FrameLayout.LayoutParams linearParams =new FrameLayout.LayoutParams(weight, UnitUtil.dpToPx(context, 500.0F));
        ll.setLayoutParams(linearParams);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first display, so the buffer and ed_pass exist before they
        // are cleared. Clearing here makes a reused shared instance open empty.
        super.show();

        if (stringBuffer!=null&&stringBuffer.length()>0){
            stringBuffer.delete(0,stringBuffer.length());
        }
        ed_pass.setText("");
    }

    @Override
    public void onClick(View view) {
        // Clicks are debounced against the last accepted one. Example: accepted at 1000 ms, a
        // click at 1030 is dropped (30 ≤ 50), and one at 1060 is accepted (60 > 50).
        if (System.currentTimeMillis()-btnTag> BTN_TAG){
            btnTag=System.currentTimeMillis();
            if (view.getId() ==R.id.button_1){
                stringBuffer.append("1");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_2){
                stringBuffer.append("2");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_3){
                stringBuffer.append("3");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_4){
                stringBuffer.append("4");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_5){
                stringBuffer.append("5");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_6){
                stringBuffer.append("6");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_7){
                stringBuffer.append("7");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_8){
                stringBuffer.append("8");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_9){
                stringBuffer.append("9");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_0){
                stringBuffer.append("0");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_11){
                stringBuffer.append("*");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_12){
                stringBuffer.append("#");
                setTelephoneTextNumber(stringBuffer);
            }else if (view.getId() ==R.id.button_back){
                dismiss();
            }else if (view.getId() ==R.id.button_del){//删除
                if(stringBuffer!=null&&stringBuffer.length()>0) {
                    stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                    setTelephoneTextNumber(stringBuffer);
                }
            }else if (view.getId() ==R.id.button_ok){//确定键
                // The controller check comes before the password check. With no controller set,
                // the dialog shows a toast and closes, and the typed code stays until the next
                // show().
                String control = OpenDoorPreferences.getControl(context);
                if (TextUtils.isEmpty(control)){
                    Toast.makeText(context, "请先设置门禁控制器！！", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                // Pressing OK with nothing typed does nothing.
                if(stringBuffer!=null&&stringBuffer.length()>0) {
                    // Only the stored value is trimmed. A stored " 2580 " becomes "2580" and
                    // matches typed 2580, but typed input is compared exactly.
                    if (getPassWord().trim().equals(stringBuffer.toString())) {//易混点，转换成String类型，才可以进行比较
                        // With no data provider set, a correct code does nothing: the code stays
                        // and the dialog stays open.
                        if (iDataProvider!=null) {
                            if (stringBuffer != null && stringBuffer.length() > 0) {
                                // Input is cleared before opening the door and dismissing, so the
                                // shared instance holds no code afterwards.
                                stringBuffer.delete(0, stringBuffer.length());//清空数据
                            }
                            ed_pass.setText("");
                            OpenDoorManger.getInstance().openDoor();
                            dismiss();
                        }
                    } else {
                        // A wrong code shows a toast and wipes the input so the user starts over.
                        Toast.makeText(context, "密码错误！！", Toast.LENGTH_SHORT).show();
                        if (stringBuffer != null && stringBuffer.length() > 0) {
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                        ed_pass.setText("");
                    }
                }
            }
        }
    }

    public void setIDataProvider(IDataProvider iDataProvider){

        this.iDataProvider=iDataProvider;
    }

    private String getPassWord(){
        // Reads the key passwordstring2 from the private "player" preferences, using a built-in
        // default when the key has never been written.
        SharedPreferences use=context.getSharedPreferences("player", Context.MODE_PRIVATE);
        String passwordstring =use.getString("passwordstring2", "123456");
        return passwordstring;
    }

    private void setTelephoneTextNumber(StringBuffer inputnumber) {
        if (stringBuffer != null) {
            // Shows the buffer's current contents; every caller passes the stringBuffer field.
            ed_pass.setText(inputnumber);
        }
    }

}
