/*
 * Turns typed text into an MP3 for broadcasting. On confirm it starts the TTS engine, synthesises
 * the text into a WAV file, and encodes that WAV to MP3 with LAME. It then hands
 * IConfigResultCallback an AudioBean that points at the MP3. Each step starts from the previous
 * step's callback. A progress overlay inflated from a ViewStub shows encoding progress and offers
 * a cancel button. The typed text is saved to shared preferences on every dismiss and loaded back
 * in init, so it survives closing and reopening the dialog.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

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
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.ToastUtils;
import cn.renleno.www.playercomponents.util.Utils;

import com.renleno.mutilspeaker.tts.TextToFileHelper;

public class TextBroadcastConfigDialog extends BaseDialog {
    private static final String TAG = TextBroadcastConfigDialog.class.getSimpleName();
    TextView mEditContent;
    TextView mTvCancel;
    TextView mTvConfirm;
    ViewStub mVsProgressTip;
    /**
     * The root view is kept as a field because the callbacks look up overlay views through it
     * after the stub has inflated.
     */
    ViewGroup viewGroup;
    private IConfigResultCallback iConfigResultCallback;

    public TextBroadcastConfigDialog(Context context, IConfigResultCallback iConfigResultCallback) {
        super(context, R.style.dialogstyle1);
        this.iConfigResultCallback = iConfigResultCallback;
        init();
    }


    private void init() {
        viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_text_broadcast_config_layout, null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.width = (int) (Utils.getScreenWidth(getContext()) * 0.7f);
        // For example, a 1920 x 1080 screen gives a dialog of 1344 x 864 px.
        layoutParams.height = (int) (Utils.getScreenHeight(getContext()) * 0.8f);
        viewGroup.setLayoutParams(layoutParams);
        mEditContent = viewGroup.findViewById(R.id.edit_content);
        mTvCancel = viewGroup.findViewById(R.id.tv_cancel);
        mTvConfirm = viewGroup.findViewById(R.id.tv_confirm);
        mVsProgressTip = viewGroup.findViewById(R.id.vs_progress_tip);

        mTvCancel.setOnClickListener(v -> {
            dismiss();
        });
        mTvConfirm.setOnClickListener(v -> {
            String content = mEditContent.getText().toString();
            // Empty text skips all processing and just closes the dialog. Through the dismiss
            // override, this also stores the empty string as the cached text.
            if (!TextUtils.isEmpty(content)) {
                // Keeps the back key and outside touches from closing the dialog while synthesis
                // and encoding run.
                setCancelable(false);
                // The first visibility change inflates the stub, so the overlay views looked up
                // below exist only after this line.
                mVsProgressTip.setVisibility(View.VISIBLE);
                LinearLayout llayout_progress_tip = viewGroup.findViewById(R.id.llayout_progress_tip);
                // Making the overlay clickable lets it consume taps, so the buttons underneath
                // cannot be pressed during processing.
                llayout_progress_tip.setClickable(true);
                TextView tv_progress_tip = viewGroup.findViewById(R.id.tv_progress_tip);
                // The percent sign is appended outside String.format so it needs no escaping in
                // the format string. The label shows 0 until the encoder reports progress.
                tv_progress_tip.setText(String.format("正在预处理：%d", 0) + "%");
                // A result code of 0 means the engine started. Any other code logs the code, shows
                // a toast and hides the overlay, leaving the dialog open.
                TextToFileHelper.getInstance().init((code) -> {
                    if (code != 0) {
                        System.out.println("初始化失败,错误码：" + code);
                        Toast.makeText(DataProviderUtil.getInstance().getAppContext(), R.string.init_tts_fail_and_check_xunfei_apk, Toast.LENGTH_SHORT).show();
                        mVsProgressTip.setVisibility(View.GONE);
                    } else {
                        // A fixed file at the external storage root, overwritten on each run; the
                        // MP3 path below works the same way.
                        String path = Environment.getExternalStorageDirectory() + "/textToAudio.wav";
                        TextToFileHelper.getInstance().textToFile(content, path, new TextToFileHelper.ITextToFileCallback() {
                            @Override
                            public void complete() {
                                //wav转mp3
                                String mp3Path = Environment.getExternalStorageDirectory() + "/textToAudio.mp3";
                                // Encodes at 16000 Hz in and out with one output channel, at a
                                // bitrate of 128 * 1024 = 131072.
                                EncodeConfig encodeConfig = new EncodeConfig();
                                //设置采样率
                                encodeConfig.setInSamplerate(16000);
                                //动态设置LAME的参数
                                encodeConfig.setOutSamplerate(16000);
                                encodeConfig.setOutChannel(1);
                                encodeConfig.setOutBitrate(128 * 1024);
                                encodeConfig.setQuality(0);
                                Mp3Encoder mp3Encoder = new Mp3Encoder();
                                mp3Encoder.startMp3Encoder(
                                        encodeConfig,
                                        path,
                                        mp3Path,
                                        new Mp3Encoder.IEncodeCallback() {
                                            @Override
                                            public void progressChange(int progress) {
                                                // Each report, for example 42, redraws the label as
                                                // 42% and binds the cancel button again to stop this
                                                // encoder.
                                                Log.e(TAG, "progressChange " + progress + "%");
                                                mVsProgressTip.setVisibility(View.VISIBLE);
                                                TextView tv_progress_tip = viewGroup.findViewById(R.id.tv_progress_tip);
                                                tv_progress_tip.setText(String.format("正在预处理：%d", progress) + "%");
                                                TextView tv_cancel_encode = viewGroup.findViewById(R.id.tv_cancel_encode);
                                                tv_cancel_encode.setOnClickListener(v -> {
                                                    mp3Encoder.stop();
                                                });
                                            }

                                            @Override
                                            public void complete() {
                                                // Success, failure and cancel each release the TTS
                                                // engine and dismiss. Only success builds the
                                                // AudioBean with a fixed title and the MP3 path and
                                                // passes it on.
                                                TextToFileHelper.getInstance().release();
                                                dismiss();
                                                if (iConfigResultCallback != null) {
                                                    BroadcastAudio.AudioBean audioBean = new BroadcastAudio.AudioBean("文字广播进行中", mp3Path);
                                                    iConfigResultCallback.onResult(audioBean);
                                                }
                                            }

                                            @Override
                                            public void fail() {
                                                TextToFileHelper.getInstance().release();
                                                ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext(), "文字广播失败");
                                                dismiss();
                                            }

                                            @Override
                                            public void cancel() {
                                                TextToFileHelper.getInstance().release();
                                                ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext(), "已取消文字广播");
                                                dismiss();
                                            }
                                        }
                                );
                            }

                            @Override
                            public void fail() {
                                // A synthesis failure shows a toast and hides the overlay, but the
                                // dialog stays open.
                                Toast.makeText(DataProviderUtil.getInstance().getAppContext(), R.string.text_broadcast_fail_and_check_xunfei_apk, Toast.LENGTH_SHORT).show();
                                mVsProgressTip.setVisibility(View.GONE);
                            }
                        });

                    }

                });

            } else {
                dismiss();
            }

        });
        String textCache = SharedPreferencesHelper.getString("text_broadcast", "text_broadcast_text_cache", "");
        mEditContent.setText(textCache);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        String text = mEditContent.getText().toString();
        SharedPreferencesHelper.putString("text_broadcast", "text_broadcast_text_cache", text);
    }

    /**
     * Called only after encoding succeeds, with the AudioBean that holds the MP3 path.
     */
    public interface IConfigResultCallback {
        void onResult(BroadcastAudio.AudioBean output);
    }
}
