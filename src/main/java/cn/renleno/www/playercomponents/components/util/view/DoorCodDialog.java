/*
 * A keypad dialog that collects a door code and asks OpenDoorManger to open the door when the code
 * matches a stored password. getInstance keeps one dialog per Context. onCreate binds fifteen
 * buttons to onClick and sizes the panel. show clears any earlier entry each time the dialog
 * appears. Every key press goes through onClick, which edits the shared StringBuffer and mirrors
 * it into ed_pass through setTelephoneTextNumber. The OK key also needs a saved controller value
 * and a provider set through setIDataProvider before it opens the door.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.manager.OpenDoorManger;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.Utils;

public class DoorCodDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between two accepted clicks, compared against btnTag in onClick.
     */
    private static final int BTN_TAG = 50;
    private EditText ed_pass;
    private StringBuffer stringBuffer;
    private static DoorCodDialog instance = null;
    /**
     * Time of the last accepted click. It starts at construction, so a click within 50 ms of
     * creating the dialog is dropped.
     */
    private long btnTag = System.currentTimeMillis();

    private IDataProvider iDataProvider;
    private Context context;

    /**
     * The theme argument is not used; the dialog always uses R.style.alert_dialog. It can be
     * cancelled with back but not by touching outside.
     */
    public DoorCodDialog(@NonNull Context context, int theme) {
        super(context, R.style.alert_dialog);
        this.context = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }
    public DoorCodDialog(@NonNull Context context) {
        this(context,0);
    }
    /**
     * Returns the cached dialog only when it was built with the very same Context object; any
     * other Context replaces the cache with a new dialog.
     */
    public static synchronized DoorCodDialog getInstance(Context context) {
        if (instance == null || instance.context != context){
            instance = new DoorCodDialog(context);
        }
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.door_cod_dialog);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        ed_pass = (EditText) findViewById(R.id.ed_pass);

        Button button_1 = (Button) findViewById(R.id.button_1);
        Button button_2 = (Button) findViewById(R.id.button_2);
        Button button_3 = (Button) findViewById(R.id.button_3);
        Button button_4 = (Button) findViewById(R.id.button_4);
        Button button_5 = (Button) findViewById(R.id.button_5);
        Button button_6 = (Button) findViewById(R.id.button_6);
        Button button_7 = (Button) findViewById(R.id.button_7);
        Button button_8 = (Button) findViewById(R.id.button_8);
        Button button_9 = (Button) findViewById(R.id.button_9);
        Button button_0 = (Button) findViewById(R.id.button_0);
        Button button_11 = (Button) findViewById(R.id.button_11);
        Button button_12 = (Button) findViewById(R.id.button_12);
        Button button_back = (Button) findViewById(R.id.button_back);
        Button button_del = (Button) findViewById(R.id.button_del);
        Button button_ok = (Button) findViewById(R.id.button_ok);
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
        button_ok.setOnClickListener(this);
        // The buffer is created in onCreate, so the key handlers and show rely on onCreate having
        // run first.
        stringBuffer = new StringBuffer();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The keypad panel is set to the full screen width and a height of 500 dp converted to
        // pixels.
        ll.setLayoutParams(new FrameLayout.LayoutParams(width, Utils.dip2px(context, 500.0F)));
    }

    @Override
    public void show() {
        // On its first call, Dialog.show runs onCreate, so ed_pass and stringBuffer exist by the
        // time the clearing below runs.
        super.show();
        if (stringBuffer != null && stringBuffer.length() > 0) {
            stringBuffer.delete(0,stringBuffer.length());
        }
        ed_pass.setText("");
    }

    @Override
    public void onClick(View v) {
        // ignore clicks that follow the previous one too quickly
        if (System.currentTimeMillis() - btnTag > BTN_TAG) {
            btnTag = System.currentTimeMillis();
            if (v.getId() == R.id.button_1) {
                stringBuffer.append("1");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_2) {
                stringBuffer.append("2");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_3) {
                stringBuffer.append("3");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_4) {
                stringBuffer.append("4");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_5) {
                stringBuffer.append("5");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_6) {
                stringBuffer.append("6");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_7) {
                stringBuffer.append("7");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_8) {
                stringBuffer.append("8");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_9) {
                stringBuffer.append("9");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_0) {
                stringBuffer.append("0");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_11) {
                // The two extra keys append the '*' and '#' characters to the code, just as the
                // digit keys append digits.
                stringBuffer.append("*");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_12) {
                stringBuffer.append("#");
                setTelephoneTextNumber(stringBuffer);
            } else if (v.getId() == R.id.button_back) {
                dismiss();
            } else if (v.getId() == R.id.button_del) {
                // Removes the last character only. On an empty buffer nothing happens and the
                // field is left as it is.
                if (stringBuffer != null && stringBuffer.length() > 0) {
                    stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                    setTelephoneTextNumber(stringBuffer);
                }
            } else if (v.getId() == R.id.button_ok) {
                // Without a saved controller value, OK shows a toast, closes the dialog and
                // ignores whatever was typed.
                String control = SharedPreferencesHelper.getControl(context);
                if (TextUtils.isEmpty(control)) {
                    Toast.makeText(context, "请先设置门禁控制器！！", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                // Pressing OK with nothing typed does nothing and leaves the dialog open.
                if (stringBuffer != null && stringBuffer.length() > 0) {
                    // The stored password is trimmed but the typed code is not, and the two are
                    // compared as exact strings.
                    if (getPassWord().trim().equals(stringBuffer.toString())) {
                        // A correct code opens the door only when a provider has been set. With no
                        // provider the press does nothing, and the code stays in the field.
                        if (iDataProvider != null) {
                            if (stringBuffer != null && stringBuffer.length() > 0) {
                                stringBuffer.delete(0,stringBuffer.length());
                            }
                            ed_pass.setText("");
                            OpenDoorManger.getInstance().openDoor();
                            dismiss();
                        }
                    } else {
                        // A wrong code shows an error toast and clears the entry so the user can
                        // start again; the dialog stays open.
                        Toast.makeText(context, "密码错误！！", Toast.LENGTH_SHORT).show();
                        if (stringBuffer != null && stringBuffer.length() > 0) {
                            stringBuffer.delete(0,stringBuffer.length());
                        }
                        ed_pass.setText("");
                    }
                }
            }
        }
    }
    public void setIDataProvider(IDataProvider iDataProvider) {
        this.iDataProvider = iDataProvider;
    }
    /**
     * Reads the password from the "player" preferences file and falls back to a fixed default when
     * no value has been stored.
     */
    private String getPassWord() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("player", Context.MODE_PRIVATE);
        return sharedPreferences.getString("passwordstring2", "123456");
    }
    /**
     * Copies the buffer into the input field. The null check is on the field stringBuffer, not on
     * the argument s.
     */
    private void setTelephoneTextNumber(StringBuffer s) {
        if (stringBuffer != null) {
            ed_pass.setText(s);
        }
    }
}
