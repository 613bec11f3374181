// Replaces com.iflytek.cloud.SpeechSynthesizer (iFlytek MSC cloud speech SDK, not served). The
// work is handed to the framework's android.speech.tts.TextToSpeech: startSpeaking speaks,
// synthesizeToUri writes the audio file, and the iFlytek parameters that have a TextToSpeech
// counterpart (speed, pitch, volume, stream_type) are applied. Callbacks arrive on the main thread,
// as with iFlytek.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each call gets its own utterance id, and that id maps to its listener until TextToSpeech reports
 * done or an error; then onCompleted is posted and the entry is removed. A call that TextToSpeech
 * refuses returns ERROR_ENGINE_CALL_FAIL, and its listener is never called. Only onSpeakBegin and
 * onCompleted ever fire here, while iFlytek also reports buffer and speaking progress.
 */
public class SpeechSynthesizer {

    /** iFlytek's default for speed, pitch and volume (range 0..100). */
    private static final float DEFAULT_LEVEL = 50f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, SynthesizerListener> listeners = new ConcurrentHashMap<>();
    private final AtomicInteger nextUtterance = new AtomicInteger();
    private final TextToSpeech tts;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (initListener != null) {
                            initListener.onInit(status == TextToSpeech.SUCCESS
                                    ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL);
                        }
                    }
                });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener listener = listeners.get(utteranceId);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String utteranceId) {
                finish(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(utteranceId, new SpeechError(ErrorCode.ERROR_ENGINE_CALL_FAIL, "TextToSpeech error"));
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                finish(utteranceId, new SpeechError(ErrorCode.ERROR_ENGINE_CALL_FAIL,
                        "TextToSpeech error " + errorCode));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** Sets one parameter; PARAMS with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        synchronized (parameters) {
            if (SpeechConstant.PARAMS.equals(key) && value == null) {
                parameters.clear();
            } else if (value == null) {
                parameters.remove(key);
            } else {
                parameters.put(key, value);
            }
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        String id = register(listener);
        applyLevels();
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params(), id);
        return checked(result, id);
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        String id = register(listener);
        applyLevels();
        int result = tts.synthesizeToFile(text, params(), new File(uri), id);
        return checked(result, id);
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public boolean destroy() {
        listeners.clear();
        tts.shutdown();
        return true;
    }

    private String register(SynthesizerListener listener) {
        String id = "utterance-" + nextUtterance.incrementAndGet();
        if (listener != null) {
            listeners.put(id, listener);
        }
        return id;
    }

    private int checked(int result, String id) {
        if (result == TextToSpeech.SUCCESS) {
            return ErrorCode.SUCCESS;
        }
        listeners.remove(id);
        return ErrorCode.ERROR_ENGINE_CALL_FAIL;
    }

    private void finish(String utteranceId, final SpeechError error) {
        final SynthesizerListener listener = listeners.remove(utteranceId);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(error);
                }
            });
        }
    }

    /** iFlytek's speed and pitch 0..100 (50 = normal) become TextToSpeech factors (1.0 = normal). */
    private void applyLevels() {
        tts.setSpeechRate(level("speed") / DEFAULT_LEVEL);
        tts.setPitch(level("pitch") / DEFAULT_LEVEL);
    }

    private Bundle params() {
        Bundle bundle = new Bundle();
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, level("volume") / 100f);
        String stream;
        synchronized (parameters) {
            stream = parameters.get("stream_type");
        }
        if (stream != null) {
            try {
                bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.parseInt(stream));
            } catch (NumberFormatException ignored) {
            }
        }
        return bundle;
    }

    /**
     * An unset speed or pitch gives 50, so rate and pitch are 1.0, and an unset volume gives 100,
     * so volume is 1.0. A set value is floored at 1, so speed "0", which iFlytek accepts, gives
     * rate 0.02 here, and "100" gives 2.0.
     */
    private float level(String key) {
        String value;
        synchronized (parameters) {
            value = parameters.get(key);
        }
        if (value == null) {
            return "volume".equals(key) ? 100f : DEFAULT_LEVEL;
        }
        try {
            return Math.max(1f, Float.parseFloat(value));
        } catch (NumberFormatException e) {
            return DEFAULT_LEVEL;
        }
    }
}
