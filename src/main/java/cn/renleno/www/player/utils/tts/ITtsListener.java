/*
 * Callback contract for reporting speech errors, success and failure messages.
 */
package cn.renleno.www.player.utils.tts;

public interface ITtsListener {
    void showErrorMessage(String msg);
    void onSpeakSuccess();
    void onSpeakError(String msg);
}
