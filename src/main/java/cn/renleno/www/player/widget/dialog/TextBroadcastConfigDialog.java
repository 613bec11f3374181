/*
 * Collects broadcast text, turns it into an MP3 file and hands that file to the caller. On confirm
 * the text goes to TextToFileHelper, which must finish init with code 0 before textToFile writes a
 * WAV. When the WAV is complete, Mp3Encoder converts it to MP3 while a progress overlay shows the
 * percentage and offers cancel. Only a finished encode reaches IConfigResultCallback. Every close
 * path goes through the overridden dismiss, which saves the typed text for the next opening.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.lame.EncodeConfig;
import cn.renleno.www.lame.Mp3Encoder;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.utils.preferences.hospital.PlayerInfoPreferences;
import cn.renleno.www.player.utils.tts.TextToFileHelper;

public class TextBroadcastConfigDialog extends BaseDialog {
    final static String TAG = TextBroadcastConfigDialog.class.getSimpleName();

    TextView mEditContent;
    TextView mTvCancel;
    TextView mTvConfirm;

    ViewStub mVsProgressTip;

    ViewGroup viewGroup;

    IConfigResultCallback iConfigResultCallback;

    public TextBroadcastConfigDialog(Context context, IConfigResultCallback callback) {
        super(context, R.style.dialogstyle1);
        this.iConfigResultCallback = callback;
        init();
    }

    private void init() {


        viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_text_broadcast_config_layout, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // 70% of screen width by 80% of screen height, e.g. 756 by 1536 px on a 1080 by 1920
        // screen.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.7f);
        layoutParams.height = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.8f);
        viewGroup.setLayoutParams(layoutParams);


        mEditContent = (TextView) viewGroup.findViewById(R.id.edit_content);
        mTvCancel = viewGroup.findViewById(R.id.tv_cancel);
        mTvConfirm = viewGroup.findViewById(R.id.tv_confirm);
        mVsProgressTip = (ViewStub) viewGroup.findViewById(R.id.vs_progress_tip);

        mTvCancel.setOnClickListener(v -> dismiss());
        mTvConfirm.setOnClickListener(v -> {
            String content = mEditContent.getText().toString();
            // Empty text skips all conversion and just closes, which also stores the empty text as
            // the cache.
            if (!TextUtils.isEmpty(content)) {

                // Back presses and outside taps no longer close the dialog once conversion starts.
                setCancelable(false);
                // Making the ViewStub visible inflates its layout the first time, so the progress
                // views looked up below exist only after this line; the inflated layout is then
                // made clickable so it consumes taps instead of passing them to views beneath it.
                mVsProgressTip.setVisibility(View.VISIBLE);

                ((LinearLayout) viewGroup.findViewById(R.id.llayout_progress_tip)).setClickable(true);
                TextView progressTip = viewGroup.findViewById(R.id.tv_progress_tip);
                progressTip.setText(String.format("正在预处理：%d", 0) + "%");

                // Init reports a code: any non-zero code shows a toast and hides the progress
                // overlay, while zero moves on to writing the WAV.
                TextToFileHelper.getInstance().init(code -> {
                    if (code != 0) {
                        System.out.println("初始化失败,错误码：" + code);
                        Toast.makeText(DataProvider.getInstance().getAppContext(), R.string.init_tts_fail_and_check_xunfei_apk, Toast.LENGTH_SHORT).show();
                        mVsProgressTip.setVisibility(View.GONE);
                    } else {
                        // Both files use fixed names in the external storage root, so each
                        // broadcast overwrites the previous WAV and MP3.
                        String wavAudioPath = Environment.getExternalStorageDirectory() + "/textToAudio.wav";
                        TextToFileHelper.getInstance().textToFile(content, wavAudioPath, new TextToFileHelper.ITextToFileCallback() {
                            @Override
                            public void complete() {

                                //将生成的wav音频转为mp3
                                String mp3AudioPath = Environment.getExternalStorageDirectory() + "/textToAudio.mp3";

                                // 16000 Hz in and out with one output channel, so the sample rate
                                // is unchanged; the bitrate value is 16 * 8 * 1024 = 131072 and
                                // quality is 0.
                                EncodeConfig encodeConfig = new EncodeConfig();
                                encodeConfig.setInSamplerate(16000);
                                encodeConfig.setOutSamplerate(16000);
                                encodeConfig.setOutChannel(1);
                                encodeConfig.setOutBitrate(16 * 8 * 1024);
                                encodeConfig.setQuality(0);

                                Mp3Encoder mp3Encoder = new Mp3Encoder();
                                mp3Encoder.startMp3Encoder(encodeConfig, wavAudioPath, mp3AudioPath, new Mp3Encoder.IEncodeCallback() {
                                    // Each report re-shows the overlay, sets the percentage (e.g.
                                    // 42 gives a label ending in 42%) and re-binds the cancel link
                                    // to stop this encoder.
                                    @Override
                                    public void progressChange(int progress) {
                                        Log.e(TAG, "progressChange " + progress + "%");
                                        mVsProgressTip.setVisibility(View.VISIBLE);
                                        TextView progressTip = viewGroup.findViewById(R.id.tv_progress_tip);
                                        progressTip.setText(String.format("正在预处理：%d", progress) + "%");


                                        TextView tvCancelEncode = viewGroup.findViewById(R.id.tv_cancel_encode);
                                        tvCancelEncode.setOnClickListener(v1 -> {
                                            mp3Encoder.stop();
                                        });
                                    }

                                    // On success the TTS helper is released and the dialog closed
                                    // before the caller gets an AudioBean pointing at the MP3
                                    // path.
                                    @Override
                                    public void complete() {
                                        TextToFileHelper.getInstance().release();
                                        dismiss();
                                        if (iConfigResultCallback != null) {
                                            BroadcastAudio.AudioBean audioBean = new BroadcastAudio.AudioBean("文字广播进行中", mp3AudioPath);
                                            iConfigResultCallback.onResult(audioBean);
                                        }
                                    }

                                    // Failure and cancel both release the TTS helper, show a toast
                                    // and close without calling the callback.
                                    @Override
                                    public void fail() {
                                        TextToFileHelper.getInstance().release();
                                        ToastUtil.showToast(DataProvider.getInstance().getAppContext(), "文字广播失败");
                                        dismiss();
                                    }

                                    @Override
                                    public void cancel() {
                                        TextToFileHelper.getInstance().release();
                                        ToastUtil.showToast(DataProvider.getInstance().getAppContext(), "已取消文字广播");
                                        dismiss();
                                    }
                                });

                            }

                            // If writing the WAV fails, the overlay is hidden and the dialog stays
                            // open with the text intact.
                            @Override
                            public void fail() {
                                Toast.makeText(DataProvider.getInstance().getAppContext(), R.string.text_broadcast_fail_and_check_xunfei_apk, Toast.LENGTH_SHORT).show();
                                mVsProgressTip.setVisibility(View.GONE);
                            }
                        });
                    }

                });


            } else {
                dismiss();
            }
        });


        // Restores the text saved by the last dismiss.
        mEditContent.setText(PlayerInfoPreferences.loadTextBroadcastTextCache());
    }

    /**
     * Back presses and every close path end here, so the text is saved after cancel, success,
     * failure or an empty confirm.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        //关闭时保存当前输入的文字
        PlayerInfoPreferences.setTextBroadcastTextCache(mEditContent.getText().toString());
    }


    /**
     * Called once per successful conversion with the title and MP3 path.
     */
    public interface IConfigResultCallback {
        void onResult(BroadcastAudio.AudioBean audioBean);
    }
}
