/*
 * Builds the dialog's content in code as a white vertical panel: a title, a ward line, a bed line
 * that takes the free height, and a close button that only dismisses. The window is shown centred
 * as a square sized by the px500 dimension. The text views exist only after onCreate, and the
 * dialog runs onCreate on its first show(), so initRoomData must come after show() or it
 * dereferences null fields.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.player.R;
import cn.renleno.www.player.helper.hospital.YhdjHelper;

/**
 * 房间查询对话框：显示病区、房间名和房间内的床位，关闭按钮关闭。
 * 内容在代码中生成；initRoomData 在 show() 之后调用。
 */
public class RoomQueryDialog extends BaseDialog {

	private final Context context;
	private TextView tvTitle;
	private TextView tvWard;
	private TextView tvBeds;

	public RoomQueryDialog(Context context) {
		super(context, R.style.dialogstyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is one twenty-fifth of the px500 size on every side, for example 20 px if that
		// dimension resolves to 500 px.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.px500) / 25;
		root.setPadding(padding, padding, padding, padding);

		tvTitle = new TextView(context);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(24);
		tvTitle.setGravity(Gravity.CENTER);
		root.addView(tvTitle);

		tvWard = new TextView(context);
		tvWard.setTextColor(Color.DKGRAY);
		tvWard.setTextSize(20);
		root.addView(tvWard);

		tvBeds = new TextView(context);
		tvBeds.setTextColor(Color.DKGRAY);
		tvBeds.setTextSize(20);
		// Height 0 with weight 1 makes the bed list take all height left over by the other rows,
		// which keeps the close button at the bottom of the square.
		LinearLayout.LayoutParams bedsParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		root.addView(tvBeds, bedsParams);

		Button btnClose = new Button(context);
		btnClose.setText("关闭");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(btnClose);

		setContentView(root);
	}

	@Override
	public void show() {
		super.show();
		// Runs on every show(), so the centred square size is reapplied each time the dialog
		// opens.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = context.getResources().getDimensionPixelSize(R.dimen.px500);
		params.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
		getWindow().setAttributes(params);
	}

	/**
	 * ward 为本机所在病区，可为 null
	 */
	public void initRoomData(RoomMac roomMac, String ward) {
		tvTitle.setText(YhdjHelper.dealRoomName(roomMac.getRoom()));
		// A null or empty ward leaves the line blank instead of showing a bare label.
		tvWard.setText(TextUtils.isEmpty(ward) ? "" : "病区: " + ward);
		// Null beds still show the label, just with nothing after it.
		tvBeds.setText("床位: " + (roomMac.getBeds() != null ? roomMac.getBeds() : ""));
	}
}
